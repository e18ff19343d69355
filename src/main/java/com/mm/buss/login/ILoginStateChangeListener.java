package com.mm.buss.login;

/**
 * Told by LoginModule when a device login is about to end or has been cut off.
 */
public interface ILoginStateChangeListener
{
	void onBeforeLogout(String handle);

	void onDisconnect(String handle, int disConnectType, String disConnectTime);
}
