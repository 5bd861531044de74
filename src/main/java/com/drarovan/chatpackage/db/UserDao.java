/*
 * Stores chat contacts in the users table of a local SQLite database, one row per username.
 * saveContactList replaces the whole table inside one transaction, and getContactList reads every
 * row back into a map keyed by username. Each method opens the database through the helper and
 * closes it before returning.
 */
package com.drarovan.chatpackage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarovan.chatpackage.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人表
 */
public class UserDao {
	public static final String TABLE_NAME = "users";
	private SQLiteOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new SQLiteOpenHelper(context, "xiake_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The primary key on username is what lets replace below overwrite a duplicate
				// instead of adding a second row.
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 保存联系人列表，替换原来的
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Runs inside the transaction, so if any insert throws, endTransaction without
			// setTransactionSuccessful rolls back and the old rows stay.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("avatar", user.getAvatar());
				// Two users with the same username leave only the later one.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 读保存的联系人列表，按username
	 */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT username, nick, avatar FROM " + TABLE_NAME, null);
		// An empty table yields an empty map.
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(0));
			user.setNick(cursor.getString(1));
			user.setAvatar(cursor.getString(2));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		db.close();
		return users;
	}
}
