// Stand-in for the device SDK (written for this project, no network): finds the simulated devices by P2P
// serial, DDNS name or address, logs in to them through LoginManager, and answers the account servers'
// device lists.
package com.mm.Component.NameSolution;

import com.company.NetSDK.SimulatedDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class INameSolution
{
	private static INameSolution mInstance;
	// registered P2P servers: name -> { password, url, port }
	private final Map<String, String[]> mP2PServers = new LinkedHashMap<String, String[]>();
	// the devices kept for logging in again, by device id
	private final Map<String, DeviceLoginInfo> mPreLoginDevices = new LinkedHashMap<String, DeviceLoginInfo>();

	public static synchronized INameSolution instance()
	{
		if (mInstance == null)
		{
			mInstance = new INameSolution();
		}
		return mInstance;
	}

	public synchronized void AddP2PInfo(String server, String password, String url, int port)
	{
		mP2PServers.put(server, new String[]{password, url, String.valueOf(port)});
	}

	/**
	 * The account's devices on the server at url, one a line: name;address or serial;port. Null for a
	 * wrong account or password.
	 */
	public String GetDeviceList(String account, String password, String url)
	{
		List<SimulatedDevice> devices = SimulatedDevice.accountDevices(url, account, password);
		if (devices == null)
		{
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (SimulatedDevice dev : devices)
		{
			text.append(dev.devType).append(';').append(dev.key).append(';').append(dev.port).append('\n');
		}
		return text.toString();
	}

	/**
	 * Finds the device, by its P2P serial through a registered server that serves it (whose name goes into
	 * deviceKey), else by domain and port, checks user and password and logs in. Handle 0 on failure.
	 */
	public LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] deviceKey)
	{
		SimulatedDevice dev = null;
		if (info.LoginDeviceType == 0 && info.p2pServer != null)
		{
			SimulatedDevice found = SimulatedDevice.find(info.deviceSequence);
			for (String server : info.p2pServer)
			{
				if (found != null && server.equals(found.p2pServer) && isRegistered(server))
				{
					dev = found;
					server.getChars(0, Math.min(server.length(), deviceKey.length), deviceKey, 0);
					break;
				}
			}
		}
		if (dev == null)
		{
			SimulatedDevice found = SimulatedDevice.find(info.domain);
			if (found != null && found.p2pServer == null && found.port == info.port)
			{
				dev = found;
			}
		}

		LoginHandle out = new LoginHandle();
		if (dev == null)
		{
			out.errorCode = 3;
		}
		else if (!dev.user.equals(info.user))
		{
			out.errorCode = 2;
		}
		else if (!dev.password.equals(info.passWord))
		{
			out.errorCode = 1;
		}
		else
		{
			out = LoginManager.instance().login(info.deviceID, dev);
		}
		return out;
	}

	public synchronized void updatePreLoginDevice(DeviceLoginInfo info)
	{
		mPreLoginDevices.put(info.deviceID, info);
	}

	public synchronized void stopPreLoginService()
	{
		mPreLoginDevices.clear();
	}

	private synchronized boolean isRegistered(String server)
	{
		return mP2PServers.containsKey(server);
	}
}
