package com.mm.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app database. A new file gets the tables as they were before schema version 100 and
 * the built-in demo device; PhoneDBVersionManager then brings every file up to date.
 */
public class DBHelper {

	public static final String DB_NAME = "gdmss.db";

	private static DBHelper dbHelper;

	private SQLiteDatabase db;

	public static synchronized DBHelper instance() {
		if (dbHelper == null) {
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	public synchronized void open(Context context) {
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// A file without the devices table is new; an older file keeps its tables and rows.
		if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = ? AND name = ?",
				new String[] { "table", Device.TAB_NAME }) == 0) {
			createTables(db);
		}
		PhoneDBVersionManager.instance().upgradeDatabase(db, context);
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	private void createTables(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE devices(id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT, ip TEXT, port TEXT, "
					+ "uid TEXT, username TEXT, password TEXT, channelcount INTEGER)");
			db.execSQL("CREATE TABLE channels(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, num INTEGER, name TEXT)");
			db.execSQL("CREATE TABLE pushs(id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, did INTEGER, uid TEXT, "
					+ "type TEXT, time INTEGER)");
			db.execSQL("CREATE TABLE alarmchannel(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, num INTEGER, "
					+ "name TEXT, state INTEGER)");
			db.execSQL("CREATE TABLE groups(id INTEGER PRIMARY KEY AUTOINCREMENT, channelMap TEXT)");
			// The demo device at its old address; the 105 step moves it.
			db.execSQL("INSERT INTO devices(id, devicename, ip, port, uid, username, password, channelcount) "
					+ "VALUES(?,?,?,?,?,?,?,?)", new Object[] { 1, "Demo", "203.0.113.10", "37777", "", "admin",
					"admin", 0 });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
