// Stand-in for the device SDK (written for this project, no network): the sessions opened on the
// simulated devices, by handle, and the queries, configuration and push calls made through them.
// An unknown handle answers false; the wait times are not used.
package com.company.NetSDK;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class INetSDK
{
	private static final Map<Long, SimulatedDevice> mSessions = new HashMap<Long, SimulatedDevice>();
	private static long mLastHandle = 0;

	/** Opens a session on the device: a new non-zero handle. */
	public static synchronized long LoginDevice(SimulatedDevice device)
	{
		mSessions.put(++mLastHandle, device);
		return mLastHandle;
	}

	public static synchronized boolean Logout(long lLoginID)
	{
		return mSessions.remove(lLoginID) != null;
	}

	public static synchronized boolean IsLoggedIn(long lLoginID)
	{
		return mSessions.containsKey(lLoginID);
	}

	/** Ends every session. */
	public static synchronized void Cleanup()
	{
		mSessions.clear();
	}

	/** Type 15: the device type and software version. */
	public static synchronized boolean QueryDevState(long lLoginID, int nType, Object out, int waittime)
	{
		SimulatedDevice dev = mSessions.get(lLoginID);
		if (dev == null || nType != 15 || !(out instanceof SDKDEV_VERSION_INFO))
		{
			return false;
		}
		SDKDEV_VERSION_INFO info = (SDKDEV_VERSION_INFO) out;
		putString(info.szDevType, dev.devType);
		putString(info.szSoftWareVersion, dev.version);
		return true;
	}

	/** Type 257: whether the device plays several channels in one stream (a device of more than one channel). */
	public static synchronized boolean QuerySystemInfo(long lLoginID, int nType, Object out, int waittime)
	{
		SimulatedDevice dev = mSessions.get(lLoginID);
		if (dev == null || nType != 257 || !(out instanceof SDK_MULTIPLAY_EN))
		{
			return false;
		}
		((SDK_MULTIPLAY_EN) out).nEnable = dev.channels > 1 ? 1 : 0;
		return true;
	}

	/** Command 1: the device's system attributes, whatever the channel. */
	public static synchronized boolean GetDevConfig(long lLoginID, int nCommand, int nChannelID, Object out, int waittime)
	{
		SimulatedDevice dev = mSessions.get(lLoginID);
		if (dev == null || nCommand != 1 || !(out instanceof SDKDEV_SYSTEM_ATTR_CFG))
		{
			return false;
		}
		((SDKDEV_SYSTEM_ATTR_CFG) out).byDevType = (byte) dev.systemType;
		return true;
	}

	/** Keeps this registration's subscription on the device, in place of an earlier one. */
	public static synchronized boolean SetPushSubscription(long lLoginID, String registrationId, String appId, long period,
			Map<String, ? extends List<Integer>> events, String uid, String name)
	{
		SimulatedDevice dev = mSessions.get(lLoginID);
		if (dev == null || !dev.push)
		{
			return false;
		}
		SimulatedDevice.Subscription sub = new SimulatedDevice.Subscription();
		sub.appId = appId;
		sub.period = period;
		sub.events = new LinkedHashMap<String, List<Integer>>();
		for (Map.Entry<String, ? extends List<Integer>> e : events.entrySet())
		{
			sub.events.put(e.getKey(), e.getValue() == null ? null : new ArrayList<Integer>(e.getValue()));
		}
		sub.uid = uid;
		sub.name = name;
		dev.subscriptions.put(registrationId, sub);
		return true;
	}

	public static synchronized boolean RemovePushSubscription(long lLoginID, String registrationId)
	{
		SimulatedDevice dev = mSessions.get(lLoginID);
		if (dev == null || !dev.push)
		{
			return false;
		}
		dev.subscriptions.remove(registrationId);
		return true;
	}

	private static void putString(byte[] dst, String text)
	{
		byte[] src = text.getBytes(Charset.forName("UTF-8"));
		int n = Math.min(src.length, dst.length - 1);
		System.arraycopy(src, 0, dst, 0, n);
		Arrays.fill(dst, n, dst.length, (byte) 0);
	}
}
