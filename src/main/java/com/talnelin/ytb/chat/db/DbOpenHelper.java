/*
 * Opens a SQLite file named after the stored uid plus "_chat.db", so each account gets its own
 * chat tables: users and new_friends_msgs, created at version 1.
 */
package com.talnelin.ytb.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnelin.ytb.util.Common;

/**
 * 聊天本地数据库，每个登录用户一个
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context) {
		super(context, Common.getUserInfo(context).getString("uid", "") + "_chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, nick TEXT)");
		// AUTOINCREMENT ids rise with each insert, which gives the newest-first order that
		// InviteMessgeDao reads.
		db.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
