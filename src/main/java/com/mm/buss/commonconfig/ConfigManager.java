package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

/**
 * Reads configurations from logged-in devices.
 */
public class ConfigManager
{
	private static final int WAIT_TIME = 5000;

	private static ConfigManager mManager;

	public static synchronized ConfigManager instance()
	{
		if (mManager == null)
		{
			mManager = new ConfigManager();
		}
		return mManager;
	}

	/**
	 * Reads configuration in.nCommand of channel in.nChannelID into out.outData[0]; false when the
	 * device does not answer.
	 */
	public boolean getDevConfig(long handle, IN_GetDevConfig in, OUT_GetDevConfig out)
	{
		return INetSDK.GetDevConfig(handle, in.nCommand, in.nChannelID, out.outData[0], WAIT_TIME);
	}
}
