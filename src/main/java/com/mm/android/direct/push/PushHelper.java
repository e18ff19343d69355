package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.NetSDK.INetSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends a device the alarm push subscription of this phone's registration id.
 */
public class PushHelper {
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PUSHUPDATE = "push_update";

	private static PushHelper mHelper;

	public static synchronized PushHelper instance() {
		if (mHelper == null) {
			mHelper = new PushHelper();
		}
		return mHelper;
	}

	/**
	 * map: event type to the channel numbers it is pushed for (null for a storage type); the
	 * subscription lasts period milliseconds. Returns whether the device took it.
	 */
	public boolean startPushAlarm(long handle, String regId, long period, HashMap<String, ArrayList<Integer>> map, String uid, String name) {
		return INetSDK.SetPushSubscription(handle, regId, null, period, map, uid, name);
	}

	/**
	 * As startPushAlarm, naming the app that the pushes go to (a direct VTO).
	 */
	public boolean startPushAlarmCfg(long handle, String regId, String appId, long period, HashMap<String, ArrayList<Integer>> map, String uid, String name) {
		return INetSDK.SetPushSubscription(handle, regId, appId, period, map, uid, name);
	}

	public boolean stopPushAlarm(long handle, String regId) {
		return INetSDK.RemovePushSubscription(handle, regId);
	}

	/**
	 * What a direct VTO pushes: the call-not-answered event on channel 0.
	 */
	public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> channels = new ArrayList<Integer>();
		channels.add(0);
		map.put("CallNoAnswered", channels);
		return map;
	}

	/**
	 * Adds the device ids to the set kept in the preferences under "push_update".
	 */
	public void updateRePushDeviceID(Context context, ArrayList<Integer> ids) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		Set<String> set = new HashSet<String>(prefs.getStringSet(PUSHUPDATE, new HashSet<String>()));
		for (Integer id : ids) {
			set.add(String.valueOf(id));
		}
		prefs.edit().putStringSet(PUSHUPDATE, set).commit();
	}
}
