/*
 * Handles device login as a lazily created singleton; creating it registers it with LoginManager
 * as login listener and adds two P2P relay servers to the name service. When a real login
 * completes for a device that is not a door device, it screens the device by type code and
 * software version. A screened-out device is refused with an error code; otherwise its stored
 * channel names and VTO flag are refreshed. The class also builds login descriptors by connection
 * type, resolves device handles and account device lists through the name service, and relays
 * logout and disconnect events to attached listeners.
 */
package com.mm.buss.login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginModule implements ILoginListener
{
	private static final String DAHUAURL = "ddns-a.example";
	private static final String QUICKURL = "ddns-b.example";
	private static final String P2PURL = "p2p-portal.example";
	private static final int P2P_PORT = 8800;
	
	private static final String P2P_SERVER_OVERSEAS = "p2p-relay.example";
	private static final String P2PURL_OVERSEAS = "p2p-portal.example";
	private static final String P2P_SERVER_CHINA = "p2p-relay.example";
	private static final String P2P_SERVER_PASSWORD = "YOUR_P2P_SERVER_PASSWORD";
	
	private static LoginModule mModule;
	/**
	 * Callbacks reach these listeners in the order they were attached. A listener added twice is
	 * notified twice, and detach removes one occurrence.
	 */
	private ArrayList<ILoginStateChangeListener> mListeners;

	private LoginModule()
	{
		LoginManager.instance().attachListener(this);

		mListeners = new ArrayList<ILoginStateChangeListener>();

		// Both relay servers share one password and port, and the China entry is added first.
		INameSolution.instance().AddP2PInfo(P2P_SERVER_CHINA, P2P_SERVER_PASSWORD, P2PURL, P2P_PORT);
		INameSolution.instance().AddP2PInfo(P2P_SERVER_OVERSEAS, P2P_SERVER_PASSWORD, P2PURL_OVERSEAS, P2P_PORT);
	}

	/**
	 * Returns true when the device must be refused, and fills buf with the device type text that
	 * onDeviceRealLogin passes to updateChannelInfo. If the version query fails, nothing is
	 * appended and the device is accepted.
	 */
	public static boolean filtrateDevice(LoginHandle handle, StringBuffer buf)
	{
		boolean isFiltrate = false;
		boolean result = false;
		String identifier = OEMMoudle.instance().getIdentifier();
		SDKDEV_VERSION_INFO v = new SDKDEV_VERSION_INFO();
		if (INetSDK.QueryDevState(handle.handle, 15, v, 5000))
		{
			buf.append(StringUtility.byteArray2String(v.szDevType));
			IN_GetDevConfig in = new IN_GetDevConfig();
			in.nCommand = 1;
			in.nChannelID = 0;
			OUT_GetDevConfig out = new OUT_GetDevConfig();
			out.outData = new Object[1];
			out.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
			if (!ConfigManager.instance().getDevConfig(handle.handle, in, out))
			{
				// the device type is read even if the query fails
			}
			
			byte dvrType = ((SDKDEV_SYSTEM_ATTR_CFG)out.outData[0]).byDevType;
			// Only these two type codes are recorded on the handle; other codes leave
			// handle.dvrType unchanged.
			if (dvrType == 31 || dvrType == 46)
			{
				handle.dvrType = dvrType;
			}
			
			// for these device types the software version must contain the OEM identifier
			switch (dvrType) 
			{
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 25:
			case 27:
			case 28:
			case 31:
			case 32:
			case 42:
			case 43:
			case 46:
			{
				String localVer = StringUtility.byteArray2String(v.szSoftWareVersion);
				// Only a case-insensitive "true" turns this check on; then a version string
				// lacking the OEM identifier refuses the device. With the check off, these types
				// pass.
				if(Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier()))
				{
					result = !localVer.contains(identifier);
				}
			}
			break;
			case 26:
			{
			// Type 26 is refused whatever its version; type codes not listed are accepted.
			result = true;
			}
			break;
			default:
			break;
			}
			isFiltrate = result;
		}
		return isFiltrate;
	}
	
	public static LoginModule instance()
	{
		// Creation happens on the first call, and with it the listener registration and P2P setup.
		if (mModule == null)
		{
			mModule = new LoginModule();
		}

		return mModule;
	}

	private void updateChannelInfo(LoginHandle loginHandle, String tag)
	{
		// tag is the device type text gathered by filtrateDevice, and any occurrence of VTO in it
		// sets isVTO to 1.
		int isVTO = 0;

		if (tag.contains("VTO"))
		{
			isVTO = 1;
		}

		int channelNum = loginHandle.channelNumber;
		if (channelNum > 0)
		{
			String[] channelNames = new String[channelNum];

			for (int i = 0; i < channelNames.length; i++)
			{
				// Locale.US keeps the digits Western. Channel 1 becomes "<default name> 01" and
				// channel 12 "<default name> 12", while channel 100 keeps all three digits.
				channelNames[i] = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), (i + 1));
			}

			Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginHandle.deviceId));
			if (device != null)
			{
				// Stored names are rewritten only when the channel count changed, so names kept
				// for an unchanged count stay as they are.
				if (device.getChannelCount() != channelNum)
				{
					ChannelManager.instance().updateChannelNames(Integer.valueOf(loginHandle.deviceId), channelNames);
				}

				// The VTO flag is written only for single-channel devices, both to the device and
				// to its channel 0.
				if (channelNum == 1)
				{
					DeviceManager.instance().updateDeviceAboutVTO(isVTO, Integer.valueOf(loginHandle.deviceId));
					ChannelManager.instance().updateChannelVTO(isVTO, Integer.valueOf(loginHandle.deviceId), 0);
				}
			}
		}
	}

	private void updatePreviewChannel(LoginHandle handle)
	{
		Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
		if (device != null)
		{
            SDK_MULTIPLAY_EN multi = new SDK_MULTIPLAY_EN();
            if (INetSDK.QuerySystemInfo(handle.handle,
                    257, multi, 5000))
            {
                if (multi.nEnable > 0)
                {
                }
            }
		}
	}

	@Override
	public boolean onDeviceRealLogin(LoginInfo loginIn, LoginHandle loginOut,String loginTime)
	{
		// Returning false makes the login fail with the error code set below. deviceId must be
		// numeric text, or Integer.valueOf throws.
		boolean flag = true;
		Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginIn.deviceId));

		// Door devices (TYPE_DOOR) skip both the filter and the channel updates.
		if ((device != null) && (device.getType() == Device.TYPE_DOOR))
		{
			return true;
		}
	
		StringBuffer buffer = new StringBuffer();
		if (filtrateDevice(loginOut, buffer))
		{		
			flag = false;
			loginOut.errorCode = ErrorHelper.ERROR_DEVICE_REFUSED;
		}
		else
		{
            // Reached only for accepted devices, and reuses the type text that filtrateDevice
            // wrote into buffer.
            updateChannelInfo(loginOut, buffer.toString());
            updatePreviewChannel(loginOut);
		}

		return flag;
	}

	public void attachLoginStateChangeListener(ILoginStateChangeListener listener)
	{
		mListeners.add(listener);
	}

	public void detachLoginStateChangeListener(ILoginStateChangeListener listener)
	{
		mListeners.remove(listener);
	}

	/**
	 * 通过账号获取设备列表
	 * @param account
	 * @param passwd
	 */
	public int getDeviceListByAccount(String account, String passwd, int source, List<Device> list) 
	{
		String url = null;
		// Both P2P sources and any unknown source use the P2P portal; only the two DDNS sources
		// get their own host.
		switch (source) {
		case Device.DEV_TYPE_P2P_OVERSEAS: {
				url = P2PURL;
		}
		break;
		case Device.DEV_TYPE_QUICK_DDNS:
			url = QUICKURL;
			break;
		case Device.DEV_TYPE_DH_DDNS:
			url = DAHUAURL;
			break;
		case Device.DEV_TYPE_P2P_CHINA: {
			url = P2PURL;
		}
		break;
		default:
			url = P2PURL;
			break;
		}

		String listStr = INameSolution.instance().GetDeviceList(account, passwd, url);
		// The parser fills list, and its return value is passed back unchanged.
		return DeviceListParse.instance().parseListStr(listStr, list, source);
	}

	public LoginHandle getLoginHandle(Device dev)
	{
		DeviceLoginInfo loginInfo = getLoginInfo(dev);

		// Zero-filled buffer of 256 chars into which GetDeviceHandle writes the device key.
		char[] deviceKey = new char[256];
		LoginHandle loginOutParam = INameSolution.instance().GetDeviceHandle(loginInfo, deviceKey);
		// A zero handle means no login: the stored device is left untouched and the handle is
		// still returned.
		if (loginOutParam.handle != 0)
		{
            // The returned key, without its NUL padding, is compared with the two P2P server names
            // to set device type 4 (China) or 0 (overseas). Any other key leaves the type as it was.
            String tmpDeviceKey = new String(deviceKey).trim();
            Device tmpDevice = DeviceManager.instance().getDeviceByID(dev.getId());
            if (tmpDevice != null)
            {
                // Copies the caller's fields onto the stored record, so edits carried by dev but
                // not yet saved are saved here.
                tmpDevice.setDeviceName(dev.getDeviceName());
                tmpDevice.setIp(dev.getIp());
                tmpDevice.setPort(dev.getPort());
                tmpDevice.setUserName(dev.getUserName());
                tmpDevice.setPassWord(dev.getPassWord());
                tmpDevice.setPreviewType(dev.getPreviewType());
                tmpDevice.setPlaybackType(dev.getPlaybackType());
                if (P2P_SERVER_CHINA.equals(tmpDeviceKey))
                {
                	tmpDevice.setDeviceType(Device.DEV_TYPE_P2P_CHINA);
                }
                else if(P2P_SERVER_OVERSEAS.equals(tmpDeviceKey))
                {
                	tmpDevice.setDeviceType(Device.DEV_TYPE_P2P_OVERSEAS);
                }
                DeviceManager.instance().updateDevice(tmpDevice);
                // Re-registered with login info built from the saved record, so a changed P2P type
                // takes effect in the name service.
                INameSolution.instance().updatePreLoginDevice(
                        getLoginInfo(tmpDevice));
            }
        }
		return loginOutParam;
	}
	

	public DeviceLoginInfo getLoginInfo(Device device) {
		DeviceLoginInfo loginInfo = new DeviceLoginInfo();
		loginInfo.deviceID = String.valueOf(device.getId());
		loginInfo.user = device.getUserName();
		loginInfo.passWord = device.getPassWord();
		loginInfo.port = Integer.valueOf(device.getPort());
		// P2P devices get LoginDeviceType 0, with the IP field passed as deviceSequence and both
		// relay servers listed. Both DDNS kinds get 1 and plain IP gets 2, with the IP field used
		// as the domain. An unknown type leaves LoginDeviceType at its default.
		switch (device.getDeviceType()) {
		case Device.DEV_TYPE_P2P_OVERSEAS: {
			loginInfo.LoginDeviceType = 0;
			loginInfo.deviceSequence = device.getIp();
			loginInfo.p2pServer= new String[]{P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS};
			loginInfo.domain=P2PURL;
		}
		break;
		case Device.DEV_TYPE_QUICK_DDNS:
		case Device.DEV_TYPE_DH_DDNS:
			loginInfo.LoginDeviceType = 1;
			loginInfo.domain= device.getIp();
			break;
		case Device.DEV_TYPE_IP:
			loginInfo.LoginDeviceType = 2;
			loginInfo.domain= device.getIp();
			break;
		case Device.DEV_TYPE_P2P_CHINA: {
			loginInfo.LoginDeviceType = 0;
			loginInfo.deviceSequence = device.getIp();
			loginInfo.p2pServer= new String[]{P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS};
			loginInfo.domain=P2PURL;
		}
		break;
		default:
			break;
		}
		return loginInfo;
	}
	
	public LoginParam getLoginParam(int channelId)
	{
		// Finds the device owning this channel id and builds its parameters from that device.
		Device dev = DeviceManager.instance().getDeviceByChannelID(channelId);
		return getLoginParam(dev);
	}

	/**
	 * 对不同类型的设备生成相应的Login请求包
	 * 
	 * @param dev
	 * @return
	 */
	public LoginParam getLoginParam(Device dev)
	{
		LoginParam loginInfo = new LoginParam();
		loginInfo.deviceID = String.valueOf(dev.getId());
		loginInfo.user = dev.getUserName();
		loginInfo.passWord = dev.getPassWord();
		loginInfo.port = Integer.valueOf(dev.getPort());

		// Same mapping as getLoginInfo, except that P2P devices get no domain here.
		switch (dev.getDeviceType())
		{
		case Device.DEV_TYPE_P2P_OVERSEAS:
		{
			loginInfo.loginType = 0;
			loginInfo.deviceSequence = dev.getIp();
			loginInfo.p2pServer = new String[]{P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS};
		}
		break;
		case Device.DEV_TYPE_QUICK_DDNS:
		case Device.DEV_TYPE_DH_DDNS:
			loginInfo.loginType = 1;
			loginInfo.domain = dev.getIp();
			break;
		case Device.DEV_TYPE_IP:
			loginInfo.loginType = 2;
			loginInfo.domain = dev.getIp();
			break;
		case Device.DEV_TYPE_P2P_CHINA:
			loginInfo.loginType = 0;
			loginInfo.deviceSequence = dev.getIp();
			loginInfo.p2pServer = new String[]{P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS};
			break;
		default:
			break;
		}

		return loginInfo;
	}

	public void logOut(int deviceId)
	{
		// LoginManager identifies devices by their id as a decimal string.
		LoginManager.instance().logout(String.valueOf(deviceId));
	}

	public void logOutAll()
	{
		LoginManager.instance().logoutAllDevice();
	}

	@Override
	public void onBeforeLogout(String handle)
	{
		// Null entries are skipped, so they do not stop the remaining listeners from being
		// notified.
		for (ILoginStateChangeListener listener : mListeners)
		{
			if (listener != null)
			{
				listener.onBeforeLogout(handle);
			}
		}
	}

	@Override
	public void onDisConnect(String handle, int disConnectType,String disConnectTime)
	{
		for (ILoginStateChangeListener listener : mListeners)
		{
			if (listener != null)
			{
				listener.onDisconnect(handle, disConnectType,disConnectTime);
			}
		}
	}
}
