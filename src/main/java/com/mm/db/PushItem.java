package com.mm.db;

/**
 * One row of the "pushs" table: an alarm type pushed for a channel of a device.
 */
public class PushItem {

	int channelId;

	int deviceId;

	String uid;

	String type;

	int pushType;

	long time;

	public PushItem(int channelId, int deviceId, String uid, String type, int pushType, long time) {
		this.channelId = channelId;
		this.deviceId = deviceId;
		this.uid = uid;
		this.type = type;
		this.pushType = pushType;
		this.time = time;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getType() {
		return type;
	}

	public int getPushType() {
		return pushType;
	}
}
