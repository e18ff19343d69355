package com.mm.buss.login;

import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device list that an account server answers: one device a line, "name;address or
 * serial;port".
 */
public class DeviceListParse
{
	private static DeviceListParse mParse;

	public static synchronized DeviceListParse instance()
	{
		if (mParse == null)
		{
			mParse = new DeviceListParse();
		}
		return mParse;
	}

	/**
	 * Adds the listed devices, with deviceType source, to list and returns their count; a negative
	 * value (and nothing added) for a null, empty or malformed answer.
	 */
	public int parseListStr(String str, List<Device> list, int source)
	{
		if (str == null || str.trim().length() == 0)
		{
			return -1;
		}
		List<Device> devices = new ArrayList<Device>();
		for (String line : str.trim().split("\n"))
		{
			String[] fields = line.trim().split(";", -1);
			if (fields.length != 3 || fields[1].length() == 0 || !fields[2].matches("\\d+"))
			{
				return -1;
			}
			Device device = new Device();
			device.setDeviceName(fields[0]);
			device.setIp(fields[1]);
			device.setPort(fields[2]);
			device.setDeviceType(source);
			devices.add(device);
		}
		list.addAll(devices);
		return devices.size();
	}
}
