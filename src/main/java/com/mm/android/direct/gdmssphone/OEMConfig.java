/*
 * Reads the Sender_ID and EnableVTO entries from OEMMoudle's settings on each call; either is null
 * when the settings file lacks that key.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.buss.oem.OEMMoudle;

/**
 * The push settings of the OEM settings file.
 */
public class OEMConfig {
	private static OEMConfig mConfig;

	public static synchronized OEMConfig instance() {
		if (mConfig == null) {
			mConfig = new OEMConfig();
		}
		return mConfig;
	}

	public String getSender_ID() {
		return OEMMoudle.instance().getProperty("Sender_ID");
	}

	public String getEnableVTO() {
		return OEMMoudle.instance().getProperty("EnableVTO");
	}
}
