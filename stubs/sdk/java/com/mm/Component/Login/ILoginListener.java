// Stand-in for the device SDK (written for this project, no network): told of logins and logouts.
package com.mm.Component.Login;

public interface ILoginListener
{
	/** A device's first real login; false ends it, with the errorCode set in loginOut. */
	boolean onDeviceRealLogin(LoginInfo loginIn, LoginHandle loginOut, String loginTime);

	void onBeforeLogout(String handle);

	void onDisConnect(String handle, int disConnectType, String disConnectTime);
}
