// Stand-in for the device SDK (written for this project, no network): a device's system attributes.
package com.company.NetSDK;

public class SDKDEV_SYSTEM_ATTR_CFG
{
	/** the device's system type number */
	public byte byDevType;
}
