/*
 * Keeps one shared instance that maps rows of the devices table to Device objects. Every read goes
 * through queryDevices, ordered by id, and writes go through updateDevice or updateDeviceAboutVTO.
 * The database comes from DBHelper on each call, so DBHelper.open must have run first.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "devices" table.
 */
public class DeviceManager {

	private static DeviceManager deviceManager;

	public static synchronized DeviceManager instance() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		return deviceManager;
	}

	/**
	 * It is read on each call rather than cached, so a database reopened by DBHelper.open is
	 * picked up.
	 */
	private SQLiteDatabase getDB() {
		return DBHelper.instance().getDB();
	}

	/**
	 * Returns null when no device has that id.
	 */
	public Device getDeviceByID(int id) {
		List<Device> devices = queryDevices(Device.COL_ID + " = ?", new String[] { String.valueOf(id) });
		return devices.isEmpty() ? null : devices.get(0);
	}

	/**
	 * Returns the device that owns the channel, or null.
	 */
	public Device getDeviceByChannelID(int channelId) {
		// The subquery finds the channel's did. A missing channel gives NULL, which matches no id,
		// so the list is empty and null comes back.
		List<Device> devices = queryDevices(Device.COL_ID + " = (SELECT did FROM channels WHERE id = ?)",
				new String[] { String.valueOf(channelId) });
		return devices.isEmpty() ? null : devices.get(0);
	}

	public List<Device> getAllDevices() {
		return queryDevices(null, null);
	}

	/**
	 * Every column but id is written from the object, so fields left unset on the Device overwrite
	 * stored values. An id that matches no row changes nothing.
	 */
	public void updateDevice(Device device) {
		ContentValues values = new ContentValues();
		values.put(Device.COL_DEV_NAME, device.getDeviceName());
		values.put(Device.COL_IP, device.getIp());
		values.put(Device.COL_PORT, device.getPort());
		values.put(Device.COL_UDID, device.getUid());
		values.put(Device.COL_USERNAME, device.getUserName());
		values.put(Device.COL_PASSWORD, device.getPassWord());
		values.put(Device.COL_CHN_COUNT, device.getChannelCount());
		values.put(Device.COL_HAS_VTO, device.isHasVTO() ? 1 : 0);
		values.put(Device.COL_PREVIEW_TYPE, device.getPreviewType());
		values.put(Device.COL_PLAYBACK_TYPE, device.getPlaybackType());
		values.put(Device.COL_DEV_TYPE, device.getDeviceType());
		values.put(Device.COL_IS_PREVIEW, device.isSupportPreview() ? 1 : 0);
		values.put(Device.COL_TYPE, device.getType());
		getDB().update(Device.TAB_NAME, values, Device.COL_ID + " = ?", new String[] { String.valueOf(device.getId()) });
	}

	/**
	 * Sets only the has-VTO column and leaves the rest of the row as it is.
	 */
	public void updateDeviceAboutVTO(int isVTO, int did) {
		ContentValues values = new ContentValues();
		values.put(Device.COL_HAS_VTO, isVTO);
		getDB().update(Device.TAB_NAME, values, Device.COL_ID + " = ?", new String[] { String.valueOf(did) });
	}

	private List<Device> queryDevices(String selection, String[] selectionArgs) {
		List<Device> devices = new ArrayList<Device>();
		// Null columns select every column, and rows come back ordered by id.
		Cursor cursor = getDB().query(Device.TAB_NAME, null, selection, selectionArgs, null, null, Device.COL_ID);
		try {
			while (cursor.moveToNext()) {
				// Columns are found by name, so their order in the table does not matter. Each
				// must exist, though: getColumnIndex gives -1 for a missing name, and reading
				// index -1 throws.
				Device device = new Device(cursor.getInt(cursor.getColumnIndex(Device.COL_TYPE)),
						cursor.getString(cursor.getColumnIndex(Device.COL_DEV_NAME)),
						cursor.getString(cursor.getColumnIndex(Device.COL_IP)),
						cursor.getString(cursor.getColumnIndex(Device.COL_PORT)),
						cursor.getString(cursor.getColumnIndex(Device.COL_USERNAME)),
						cursor.getString(cursor.getColumnIndex(Device.COL_PASSWORD)),
						cursor.getInt(cursor.getColumnIndex(Device.COL_CHN_COUNT)),
						cursor.getString(cursor.getColumnIndex(Device.COL_UDID)),
						cursor.getInt(cursor.getColumnIndex(Device.COL_PREVIEW_TYPE)),
						cursor.getInt(cursor.getColumnIndex(Device.COL_PLAYBACK_TYPE)));
				// The id, device type, VTO flag and preview flag are not constructor arguments, so
				// they are set afterwards; both flags read 1 as true and any other value as false.
				device.setId(cursor.getInt(cursor.getColumnIndex(Device.COL_ID)));
				device.setDeviceType(cursor.getInt(cursor.getColumnIndex(Device.COL_DEV_TYPE)));
				device.setHasVTO(cursor.getInt(cursor.getColumnIndex(Device.COL_HAS_VTO)) == 1);
				device.setSupportPreview(cursor.getInt(cursor.getColumnIndex(Device.COL_IS_PREVIEW)) == 1);
				devices.add(device);
			}
		} finally {
			// The cursor is closed in finally, so an exception while reading rows does not leak
			// it.
			cursor.close();
		}
		return devices;
	}
}
