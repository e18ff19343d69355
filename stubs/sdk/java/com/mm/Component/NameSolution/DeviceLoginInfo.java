// Stand-in for the device SDK (written for this project, no network): how to reach and log in to a device.
package com.mm.Component.NameSolution;

public class DeviceLoginInfo
{
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	/** 0 P2P (by deviceSequence through p2pServer), 1 DDNS, 2 IP (by domain) */
	public int LoginDeviceType;
	public String deviceSequence;
	public String[] p2pServer;
	public String domain;
}
