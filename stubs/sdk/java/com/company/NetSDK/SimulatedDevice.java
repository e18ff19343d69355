// Stand-in for the device SDK (written for this project, no network): one simulated device, as listed
// in simulated_devices.txt on the class path; also the accounts of the simulated account servers.
package com.company.NetSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimulatedDevice
{
	public static class Subscription
	{
		public String appId;
		public long period;
		public Map<String, List<Integer>> events;
		public String uid;
		public String name;
	}

	private static final Map<String, SimulatedDevice> mDevices = new LinkedHashMap<String, SimulatedDevice>();
	// "server|account" -> { password, device keys }
	private static final Map<String, String[]> mAccounts = new HashMap<String, String[]>();

	public final String key;
	public final int port;
	public final String user;
	public final String password;
	public final int channels;
	public final String devType;
	public final String version;
	public final int systemType;
	public final boolean push;
	/** the P2P server that serves this device, or null for a device reached by its address */
	public final String p2pServer;
	/** push subscriptions by registration id */
	public final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();

	static
	{
		InputStream in = SimulatedDevice.class.getClassLoader().getResourceAsStream("simulated_devices.txt");
		if (in != null)
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] f = line.trim().split("\\|", -1);
					if (f[0].equals("device") && f.length == 11)
					{
						SimulatedDevice dev = new SimulatedDevice(f);
						mDevices.put(dev.key, dev);
					}
					else if (f[0].equals("account") && f.length == 5)
					{
						mAccounts.put(f[1] + "|" + f[2], new String[]{f[3], f[4]});
					}
				}
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private SimulatedDevice(String[] f)
	{
		key = f[1];
		port = Integer.parseInt(f[2]);
		user = f[3];
		password = f[4];
		channels = Integer.parseInt(f[5]);
		devType = f[6];
		version = f[7];
		systemType = Integer.parseInt(f[8]);
		push = f[9].equals("yes");
		p2pServer = f[10].length() == 0 ? null : f[10];
	}

	/** The device with this address, DDNS name or P2P serial, or null. */
	public static SimulatedDevice find(String key)
	{
		return key == null ? null : mDevices.get(key);
	}

	/** The devices of an account on an account server, or null for a wrong account or password. */
	public static List<SimulatedDevice> accountDevices(String server, String account, String password)
	{
		String[] entry = mAccounts.get(server + "|" + account);
		if (entry == null || !entry[0].equals(password))
		{
			return null;
		}
		List<SimulatedDevice> list = new ArrayList<SimulatedDevice>();
		for (String key : entry[1].split(","))
		{
			if (find(key) != null)
			{
				list.add(find(key));
			}
		}
		return list;
	}
}
