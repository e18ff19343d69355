// Stand-in for the device SDK (written for this project, no network): a device's login request.
package com.mm.Api;

public class LoginParam
{
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	/** 0 P2P, 1 DDNS, 2 IP */
	public int loginType;
	public String deviceSequence;
	public String[] p2pServer;
	public String domain;
}
