// Stand-in for the device SDK (written for this project, no network): the logins of the app's devices,
// by device id, with their use counts and the listeners told of them.
package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SimulatedDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginManager
{
	private static class Login
	{
		SimulatedDevice device;
		LoginHandle handle;
		int uses;
	}

	private static LoginManager mManager;
	private final List<ILoginListener> mListeners = new ArrayList<ILoginListener>();
	private final Map<String, Login> mLogins = new LinkedHashMap<String, Login>();

	public static synchronized LoginManager instance()
	{
		if (mManager == null)
		{
			mManager = new LoginManager();
		}
		return mManager;
	}

	public synchronized void attachListener(ILoginListener listener)
	{
		mListeners.add(listener);
	}

	/**
	 * Logs the device in for deviceId (user and password already checked). A device already logged in
	 * for that id gives its handle again; a first real login is put to every listener.
	 */
	public synchronized LoginHandle login(String deviceId, SimulatedDevice device)
	{
		Login login = mLogins.get(deviceId);
		if (login != null && login.device == device && INetSDK.IsLoggedIn(login.handle.handle))
		{
			login.uses++;
			return copy(login.handle);
		}
		logout(deviceId);

		LoginHandle out = new LoginHandle();
		out.handle = INetSDK.LoginDevice(device);
		out.channelNumber = device.channels;
		out.deviceId = deviceId;
		LoginInfo in = new LoginInfo();
		in.deviceId = deviceId;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		for (ILoginListener listener : new ArrayList<ILoginListener>(mListeners))
		{
			if (!listener.onDeviceRealLogin(in, out, time))
			{
				INetSDK.Logout(out.handle);
				out.handle = 0;
				return out;
			}
		}
		login = new Login();
		login.device = device;
		login.handle = out;
		login.uses = 1;
		mLogins.put(deviceId, login);
		return copy(out);
	}

	/** Ends one caller's use of the device's login; the last use ends the login. */
	public synchronized void release(String deviceId)
	{
		Login login = mLogins.get(deviceId);
		if (login != null && --login.uses <= 0)
		{
			logout(deviceId);
		}
	}

	public synchronized void logout(String deviceId)
	{
		Login login = mLogins.get(deviceId);
		if (login == null)
		{
			return;
		}
		for (ILoginListener listener : new ArrayList<ILoginListener>(mListeners))
		{
			listener.onBeforeLogout(String.valueOf(login.handle.handle));
		}
		mLogins.remove(deviceId);
		INetSDK.Logout(login.handle.handle);
	}

	public synchronized void logoutAllDevice()
	{
		for (String deviceId : new ArrayList<String>(mLogins.keySet()))
		{
			logout(deviceId);
		}
	}

	private static LoginHandle copy(LoginHandle from)
	{
		LoginHandle to = new LoginHandle();
		to.handle = from.handle;
		to.errorCode = from.errorCode;
		to.channelNumber = from.channelNumber;
		to.deviceId = from.deviceId;
		to.dvrType = from.dvrType;
		return to;
	}
}
