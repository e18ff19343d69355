/*
 * Holds one device record: column names for the devices table, a field for each of those columns,
 * and a getter and setter for most fields. The column names match the columns that
 * PhoneDBVersionManager adds with ALTER TABLE, so a record can carry every upgraded column.
 * Channels hang off the device in a list, kept apart from the stored channelCount.
 */
package com.mm.db;

import java.util.ArrayList;

public class Device {

	public static final String TAB_NAME = "devices";

	public static final String COL_ID = "id";

	public static final String COL_TYPE = "type";

	public static final String COL_DEV_NAME = "devicename";

	public static final String COL_IP = "ip";

	public static final String COL_PORT = "port";

	public static final String COL_UDID = "uid";

	public static final String COL_USERNAME = "username";

	public static final String COL_PASSWORD = "password";

	public static final String COL_CHN_COUNT = "channelcount";
	
	public static final String COL_HAS_VTO = "hasVTO";
	
	public final static String COL_PREVIEW_TYPE = "previewType";

	public final static String COL_PLAYBACK_TYPE = "playbackType";
	
	public static final String COL_DEV_TYPE = "devicetype";

	public static final String COL_IS_PREVIEW = "isSupportPreview";

	private int id;

	private int type;

	private String deviceName;

	private String ip;

	/**
	 * Kept as text, so it is compared as a string; the version 105 upgrade matches it against
	 * "37777".
	 */
	private String port;

	private String uid;

	private String userName;

	private String passWord;

	/**
	 * Not tied to channelList: setting it neither grows nor trims the list.
	 */
	private int channelCount;

	private boolean hasVTO;
	
	private int previewType;

	private int playbackType;

	/**
	 * Only the ten-argument constructor creates this list and there is no setter, so after the
	 * no-argument constructor getChannelList returns null.
	 */
	private ArrayList<Channel> channelList;

	private int deviceType;

	private boolean isSupportPreview;

	/**
	 * Codes of the kind stored in the devicetype column; the version 103 upgrade gives existing
	 * rows 3, which is DEV_TYPE_IP.
	 */
	public static final int DEV_TYPE_P2P_OVERSEAS=0;//p2p境外
	public static final int DEV_TYPE_QUICK_DDNS=1;// 快速ip
	public static final int DEV_TYPE_DH_DDNS=2;// dhddns
	public static final int DEV_TYPE_IP=3;// ip
	public static final int DEV_TYPE_P2P_CHINA=4;//p2p境内
	public static final int DEV_TYPE_SMART_CONFIG=5;//智能配置

	/**
	 * Codes of the kind stored in the type column; the version 104 upgrade gives existing rows 0,
	 * which is TYPE_CCTV.
	 */
	public static final int TYPE_CCTV = 0;
	public static final int TYPE_DOOR = 1;
	public Device() {

	}

	/**
	 * Leaves id, deviceType, hasVTO and isSupportPreview at 0 or false. aCnt only sets
	 * channelCount; the channel list starts empty rather than holding aCnt entries.
	 */
	public Device(int aType, String aName, String aIP, String aPort, String aUser, String aPass, int aCnt, String aUID,
			int aPreviewType, int aPlaybackType) {
		type = aType;
		deviceName = aName;
		ip = aIP;
		port = aPort;
		userName = aUser;
		passWord = aPass;
		uid = aUID;
		previewType = aPreviewType;
		playbackType = aPlaybackType;
		channelCount = aCnt;
		channelList = new ArrayList<Channel>();
	}

	public int getChannelCount() {
		return channelCount;
	}

	/**
	 * Returns the field itself, not a copy, so adding to or removing from the result changes this
	 * device's list.
	 */
	public ArrayList<Channel> getChannelList() {
		return channelList;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getPassWord() {
		return passWord;
	}

	public int getPlaybackType() {
		return playbackType;
	}

	public String getPort() {
		return port;
	}

	public int getPreviewType() {
		return previewType;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setPlaybackType(int playbackType) {
		this.playbackType = playbackType;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isHasVTO() {
		return hasVTO;
	}

	public void setHasVTO(boolean hasVTO) {
		this.hasVTO = hasVTO;
	}
	
	// Preview support is always reported as disabled
	public boolean isSupportPreview() {
		return false;
	}
	
	public void setSupportPreview(boolean supportPreview) {
		isSupportPreview = false;
	}
}
