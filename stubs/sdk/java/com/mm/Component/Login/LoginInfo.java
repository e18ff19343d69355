// Stand-in for the device SDK (written for this project, no network): the login that is being made.
package com.mm.Component.Login;

public class LoginInfo
{
	public String deviceId;
}
