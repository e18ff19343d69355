package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps which door messages have been read, by message key, in the app's private preferences.
 */
public class DoorMessageManager {
	public static final String PREFERENCE = "door_message_read";

	private static DoorMessageManager mManager;

	public static synchronized DoorMessageManager instance() {
		if (mManager == null) {
			mManager = new DoorMessageManager();
		}
		return mManager;
	}

	public void readMessageByKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, true).commit();
	}
}
