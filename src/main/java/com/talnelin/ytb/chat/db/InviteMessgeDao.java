/*
 * Stores received friend invitations in the per-user chat database, one row per sender. It reads
 * them back as InviteMessage objects that carry only the sender. Each call opens and closes its
 * own connection.
 */
package com.talnelin.ytb.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnelin.ytb.chat.domian.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的好友邀请
 */
public class InviteMessgeDao {
	private DbOpenHelper helper;

	public InviteMessgeDao(Context context) {
		helper = new DbOpenHelper(context);
	}

	/**
	 * Keeps only the newest invitation of each sender.
	 */
	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting before inserting gives a resent invitation a new, higher id, so that sender
		// moves to the top of getMessagesList.
		db.execSQL("DELETE FROM new_friends_msgs WHERE username = ?", new Object[] { message.getFrom() });
		db.execSQL("INSERT INTO new_friends_msgs (username) VALUES (?)", new Object[] { message.getFrom() });
		db.close();
	}

	/**
	 * The newest first.
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT username FROM new_friends_msgs ORDER BY id DESC", null);
		while (cursor.moveToNext()) {
			// Only setFrom is filled from the row; the table stores nothing else about the
			// invitation.
			InviteMessage msg = new InviteMessage();
			msg.setFrom(cursor.getString(0));
			msgs.add(msg);
		}
		cursor.close();
		db.close();
		return msgs;
	}
}
