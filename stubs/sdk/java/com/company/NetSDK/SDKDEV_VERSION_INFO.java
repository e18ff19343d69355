// Stand-in for the device SDK (written for this project, no network): a device's type and software
// version, as zero-ended bytes.
package com.company.NetSDK;

public class SDKDEV_VERSION_INFO
{
	public byte[] szDevType = new byte[64];
	public byte[] szSoftWareVersion = new byte[64];
}
