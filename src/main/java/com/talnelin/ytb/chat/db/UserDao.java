/*
 * Writes the contact list into the users table of the per-user chat database, replacing what was
 * there.
 */
package com.talnelin.ytb.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talnelin.ytb.chat.util.User;

import java.util.List;

/**
 * 联系人存储
 */
public class UserDao {
	private DbOpenHelper helper;

	public UserDao(Context context) {
		helper = new DbOpenHelper(context);
	}

	/**
	 * Replaces the stored contacts with the given ones.
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and all the inserts commit together at endTransaction, because
		// setTransactionSuccessful is reached only after every insert.
		db.beginTransaction();
		db.delete("users", null, null);
		for (User user : contactList) {
			// INSERT OR REPLACE keeps one row per username, so if the list repeats a username, the
			// last entry's nick is kept.
			db.execSQL("INSERT OR REPLACE INTO users (username, nick) VALUES (?, ?)",
					new Object[] { user.getUsername(), user.getNick() });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
