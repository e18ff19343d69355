package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "channels" table, the video channels of the devices.
 */
public class ChannelManager {

	private static ChannelManager channelManager;

	public static synchronized ChannelManager instance() {
		if (channelManager == null) {
			channelManager = new ChannelManager();
		}
		return channelManager;
	}

	private SQLiteDatabase getDB() {
		return DBHelper.instance().getDB();
	}

	/**
	 * The device's channels ordered by num.
	 */
	public List<Channel> getChannelsByDid(int did) {
		List<Channel> channels = new ArrayList<Channel>();
		Cursor cursor = getDB().rawQuery("SELECT id, did, num, name, isVTO FROM channels WHERE did = ? ORDER BY num",
				new String[] { String.valueOf(did) });
		try {
			while (cursor.moveToNext()) {
				channels.add(new Channel(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
						cursor.getInt(4) == 1));
			}
		} finally {
			cursor.close();
		}
		return channels;
	}

	/**
	 * The video channels; alarm outputs are kept in the alarmchannel table.
	 */
	public List<Channel> getNormalChannelsByDid(int did) {
		return getChannelsByDid(did);
	}

	/**
	 * Leaves the device with names.length channels numbered 0 to n-1 and named in that order. Rows
	 * whose num stays keep their id, so the push records that point at them stay valid.
	 */
	public void updateChannelNames(int did, String[] names) {
		SQLiteDatabase db = getDB();
		String sDid = String.valueOf(did);
		db.beginTransaction();
		try {
			db.delete("channels", "did = ? AND num >= ?", new String[] { sDid, String.valueOf(names.length) });
			for (int i = 0; i < names.length; i++) {
				ContentValues values = new ContentValues();
				values.put("name", names[i]);
				if (db.update("channels", values, "did = ? AND num = ?", new String[] { sDid, String.valueOf(i) }) == 0) {
					values.put("did", did);
					values.put("num", i);
					db.insert("channels", null, values);
				}
			}
			ContentValues count = new ContentValues();
			count.put(Device.COL_CHN_COUNT, names.length);
			db.update(Device.TAB_NAME, count, Device.COL_ID + " = ?", new String[] { sDid });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateChannelVTO(int isVTO, int did, int num) {
		ContentValues values = new ContentValues();
		values.put("isVTO", isVTO);
		getDB().update("channels", values, "did = ? AND num = ?", new String[] { String.valueOf(did), String.valueOf(num) });
	}
}
