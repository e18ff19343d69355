/*
 * Wraps the pushs table in the database that DBHelper holds, behind one lazily created singleton.
 * It reads a device's rows ordered by id and counts them to tell whether the device has any. It
 * can also delete all of a device's rows or insert one row per PushItem. Each query and delete
 * filters on the did column, with the device id bound as a string argument.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "pushs" table, the alarm types pushed for each device.
 */
public class PushManager {

	private static PushManager pushManager;

	/**
	 * Synchronized so that two threads calling this first at the same moment cannot each build an
	 * instance.
	 */
	public static synchronized PushManager instance() {
		if (pushManager == null) {
			pushManager = new PushManager();
		}
		return pushManager;
	}

	/**
	 * Looked up on every call, so each method works on whatever database DBHelper returns at that
	 * moment.
	 */
	private SQLiteDatabase getDB() {
		return DBHelper.instance().getDB();
	}

	/**
	 * Returns an ArrayList, which callers cast to.
	 */
	public List<PushItem> getPushItemsByDid(int did) {
		ArrayList<PushItem> items = new ArrayList<PushItem>();
		// The column order here fixes the cursor indexes 0 to 5 read below.
		Cursor cursor = getDB().rawQuery("SELECT cid, did, uid, type, pushtype, time FROM pushs WHERE did = ? ORDER BY id",
				new String[] { String.valueOf(did) });
		try {
			while (cursor.moveToNext()) {
				items.add(new PushItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
						cursor.getInt(4), cursor.getLong(5)));
			}
		} finally {
			// Closed in finally, so a read that throws still releases the cursor.
			cursor.close();
		}
		return items;
	}

	/**
	 * True when the device has at least one push record.
	 */
	public boolean isDeviceSubscribed(int did) {
		return DatabaseUtils.queryNumEntries(getDB(), "pushs", "did = ?", new String[] { String.valueOf(did) }) > 0;
	}

	public void delPushByDeviceId(int did) {
		getDB().delete("pushs", "did = ?", new String[] { String.valueOf(did) });
	}

	public void insertPushItem(PushItem item) {
		ContentValues values = new ContentValues();
		values.put("cid", item.channelId);
		values.put("did", item.deviceId);
		values.put("uid", item.uid);
		values.put("type", item.type);
		values.put("pushtype", item.pushType);
		values.put("time", item.time);
		getDB().insert("pushs", null, values);
	}
}
