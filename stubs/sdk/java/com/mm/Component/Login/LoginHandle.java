// Stand-in for the device SDK (written for this project, no network): the answer to a login.
package com.mm.Component.Login;

public class LoginHandle
{
	/** the session's handle; 0 when the login failed */
	public long handle;
	/** why the login failed: 1 wrong password, 2 unknown user, 3 device not found, or a listener's code */
	public int errorCode;
	public int channelNumber;
	public String deviceId;
	public int dvrType;
}
