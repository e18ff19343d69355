// Stand-in for the device SDK (written for this project, no network): whether a device plays several
// channels in one stream.
package com.company.NetSDK;

public class SDK_MULTIPLAY_EN
{
	public int nEnable;
}
