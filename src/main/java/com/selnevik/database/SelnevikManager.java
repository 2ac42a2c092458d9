package com.selnevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The camera client's database. It keeps the user's camera accounts in Account's table, so the
 * device list is known again after a restart, before the cloud answers.
 */
public class SelnevikManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "selnevik.db";
	private static final int DB_VERSION = 1;
	private static AccountManager accountManager;

	private SelnevikManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Account.ACCOUNT_TABLE_NAME + " ("
				+ Account._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Account.GID + " TEXT UNIQUE, "
				+ Account.USERNAME + " TEXT, "
				+ Account.PASSWD + " TEXT, "
				+ Account.SELECTED + " INTEGER, "
				+ Account.ATTRIBUTE + " TEXT, "
				+ Account.POSITION + " INTEGER, "
				+ Account.MODEL + " TEXT, "
				+ Account.NICKNAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The one AccountManager of the app, filled from the table on first use. Adding, updating,
	 * removing and clearing accounts through it also writes the table.
	 */
	public static synchronized AccountManager getAccountManager(Context context) {
		if (accountManager == null) {
			accountManager = new StoredAccountManager(context.getApplicationContext(),
					new SelnevikManager(context.getApplicationContext()));
		}
		return accountManager;
	}

	private static class StoredAccountManager extends AccountManager {
		private final SelnevikManager db;

		StoredAccountManager(Context context, SelnevikManager db) {
			super(context);
			this.db = db;
			Cursor c = db.getReadableDatabase().query(Account.ACCOUNT_TABLE_NAME, null, null,
					null, null, null, Account.POSITION);
			try {
				while (c.moveToNext()) {
					Account ac = new Account(c.getString(c.getColumnIndexOrThrow(Account.USERNAME)),
							c.getString(c.getColumnIndexOrThrow(Account.PASSWD)));
					ac.setGid(c.getString(c.getColumnIndexOrThrow(Account.GID)));
					ac.setSelected(c.getInt(c.getColumnIndexOrThrow(Account.SELECTED)));
					ac.setAttribute(c.getString(c.getColumnIndexOrThrow(Account.ATTRIBUTE)));
					ac.setPosition(c.getInt(c.getColumnIndexOrThrow(Account.POSITION)));
					ac.setModel(c.getString(c.getColumnIndexOrThrow(Account.MODEL)));
					ac.setNickName(c.getString(c.getColumnIndexOrThrow(Account.NICKNAME)));
					super.addAccount(ac);
				}
			} finally {
				c.close();
			}
		}

		private void save(Account ac) {
			ContentValues values = new ContentValues();
			values.put(Account.GID, ac.getGid());
			values.put(Account.USERNAME, ac.getUsername());
			values.put(Account.PASSWD, ac.getPasswd());
			values.put(Account.SELECTED, ac.getSelected());
			values.put(Account.ATTRIBUTE, ac.getAttribute());
			values.put(Account.POSITION, ac.getPosition());
			values.put(Account.MODEL, ac.getModel());
			values.put(Account.NICKNAME, ac.getNickName());
			db.getWritableDatabase().insertWithOnConflict(Account.ACCOUNT_TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		}

		@Override
		public synchronized void addAccount(Account mAccount) {
			super.addAccount(mAccount);
			save(mAccount);
		}

		@Override
		public synchronized void updateAccount(String gid, Account ac) {
			super.updateAccount(gid, ac);
			save(ac);
		}

		@Override
		public synchronized void removeAccount(Account mAccount) {
			super.removeAccount(mAccount);
			db.getWritableDatabase().delete(Account.ACCOUNT_TABLE_NAME, Account.GID + " = ?",
					new String[] { mAccount.getGid() });
		}

		@Override
		public synchronized void clearAccountList() {
			super.clearAccountList();
			db.getWritableDatabase().delete(Account.ACCOUNT_TABLE_NAME, null, null);
		}

		@Override
		public synchronized void clear() {
			super.clear();
			db.getWritableDatabase().delete(Account.ACCOUNT_TABLE_NAME, null, null);
		}
	}
}
