/*
 * Drives LoginModule against the simulated devices and the database under Robolectric, and checks
 * what a login leaves behind: the handle, the text of its error, the stored channel count, the
 * channel rows and the door-station flag. Device 1 is the demo row that a fresh install creates.
 * The other tests add their own rows through addDevice and read them back by id. Logins are held
 * in singletons that outlive a test, so the @Before step logs everything out first, and a listener
 * attached in a test is detached in a finally block.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

	/**
	 * The error code that a refused login is expected to carry. The test only compares it as a
	 * number and through its message.
	 */
	private static final int REFUSED = -2147483569;

	@Before
	public void logOutEarlierLogins() {
		// Logins held by an earlier test live on in the singletons, so clearing them makes the
		// first getLoginHandle of each test a fresh login.
		LoginModule.instance().logOutAll();
	}

	/**
	 * Inserts a device row straight into the devices table, named after its address, on port
	 * 37777, with no channels and the CCTV type. It then returns the last device that
	 * getAllDevices lists, so it relies on the new row coming last.
	 */
	private static Device addDevice(String ip, String user, String password, int deviceType) {
		DBHelper.instance().getDB().execSQL(
				"INSERT INTO devices(devicename, ip, port, uid, username, password, channelcount, devicetype, type) VALUES(?,?,?,?,?,?,?,?,?)",
				new Object[] { ip, ip, "37777", "", user, password, 0, deviceType, Device.TYPE_CCTV });
		List<Device> all = DeviceManager.instance().getAllDevices();
		return all.get(all.size() - 1);
	}

	/**
	 * Resolves a message resource, so the expected error texts come from the same strings that
	 * ErrorHelper is checked against.
	 */
	private static String message(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void loginCreatesChannelsAndSetsCount() {
		LoginHandle handle = LoginModule.instance().getLoginHandle(DeviceManager.instance().getDeviceByID(1));

		// A successful login gives a non-zero handle and stores the channel count and channel
		// rows, named with two digits: channel 1 becomes Channel 01.
		assertNotEquals(0, handle.handle);
		assertEquals(4, handle.channelNumber);
		assertEquals(4, DeviceManager.instance().getDeviceByID(1).getChannelCount());
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(1);
		assertEquals(4, channels.size());
		assertEquals("Channel 01", channels.get(0).getName());
		assertEquals("Channel 04", channels.get(3).getName());
		// The demo device has no door-station channel, so its flag stays false.
		assertFalse(DeviceManager.instance().getDeviceByID(1).isHasVTO());
	}

	@Test
	public void wrongLoginsGiveHandleZeroAndTheirMessage() {
		Context context = RuntimeEnvironment.getApplication();
		Device demo = DeviceManager.instance().getDeviceByID(1);
		demo.setPassWord("wrong");
		LoginHandle handle = LoginModule.instance().getLoginHandle(demo);
		assertEquals(0, handle.handle);
		assertEquals(message(R.string.login_error_password), ErrorHelper.getError(handle.errorCode, context));
		// A failed login does not write the changed password back: the stored row keeps its own.
		assertEquals("PASSWORD_PLACEHOLDER", DeviceManager.instance().getDeviceByID(1).getPassWord());

		demo.setPassWord("PASSWORD_PLACEHOLDER");
		// Only the user name is wrong now, so the expected message is the unknown-user one.
		demo.setUserName("nobody");
		handle = LoginModule.instance().getLoginHandle(demo);
		assertEquals(message(R.string.login_error_user), ErrorHelper.getError(handle.errorCode, context));

		// A device reached by address must match its port as well, so the same address on another
		// port is not found at all.
		demo.setPort("37778");
		handle = LoginModule.instance().getLoginHandle(demo);
		assertEquals(0, handle.handle);
		assertEquals(message(R.string.login_error_no_device), ErrorHelper.getError(handle.errorCode, context));
		// No login in this test succeeded, so device 1 still has no channel rows.
		assertEquals(0, ChannelManager.instance().getChannelsByDid(1).size());
	}

	@Test
	public void p2pLoginFindsTheDeviceBySerial() {
		// For a P2P device, the serial goes into the ip column.
		Device device = addDevice("SN0123456789", "admin", "admin123", Device.DEV_TYPE_P2P_OVERSEAS);

		LoginHandle handle = LoginModule.instance().getLoginHandle(device);

		assertNotEquals(0, handle.handle);
		Device stored = DeviceManager.instance().getDeviceByID(device.getId());
		// This device reports two channels, and they are stored both as the count and as rows.
		assertEquals(2, stored.getChannelCount());
		// the relay answers under the China server's name (both names are one here)
		assertEquals(Device.DEV_TYPE_P2P_CHINA, stored.getDeviceType());
		assertEquals(2, ChannelManager.instance().getChannelsByDid(device.getId()).size());
	}

	@Test
	public void filterRefusesDevicesAndFlagsDoorStation() {
		Context context = RuntimeEnvironment.getApplication();
		// system type 26, then a version without the OEM identifier
		for (String ip : new String[] { "203.0.113.40", "203.0.113.50" }) {
			// Both addresses accept the credentials but are refused after login: the handle is 0,
			// the error is REFUSED, and no channel count is stored.
			Device device = addDevice(ip, "admin", "admin123", Device.DEV_TYPE_IP);
			LoginHandle handle = LoginModule.instance().getLoginHandle(device);
			assertEquals(ip, 0, handle.handle);
			assertEquals(ip, REFUSED, handle.errorCode);
			assertEquals(message(R.string.login_error_refused), ErrorHelper.getError(handle.errorCode, context));
			assertEquals(ip, 0, DeviceManager.instance().getDeviceByID(device.getId()).getChannelCount());
		}

		// This address logs in and comes back as a door station, with a single channel flagged VTO
		// and the device marked as having one.
		Device door = addDevice("203.0.113.30", "admin", "admin123", Device.DEV_TYPE_IP);
		assertNotEquals(0, LoginModule.instance().getLoginHandle(door).handle);
		assertTrue(DeviceManager.instance().getDeviceByID(door.getId()).isHasVTO());
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(door.getId());
		assertEquals(1, channels.size());
		assertTrue(channels.get(0).isVTO());
	}

	@Test
	public void accountListsAreParsedAndWrongAccountIsNegative() {
		List<Device> list = new ArrayList<Device>();
		// getDeviceListByAccount appends to the list it is given and returns how many entries it
		// added. The third argument is 0 here and 1 below, and each entry takes it as its device
		// type.
		assertEquals(2, LoginModule.instance().getDeviceListByAccount("p2pdemo", "p2pdemo123", 0, list));
		assertEquals("SN0123456789", list.get(0).getIp());
		assertEquals("37777", list.get(0).getPort());
		assertEquals(0, list.get(0).getDeviceType());
		assertEquals("203.0.113.20", list.get(1).getIp());

		// The list is not cleared between calls, so the DDNS device lands at index 2.
		assertEquals(1, LoginModule.instance().getDeviceListByAccount("ddnsdemo", "ddnsdemo123", 1, list));
		assertEquals("cam.ddns-b.example", list.get(2).getIp());
		assertEquals(1, list.get(2).getDeviceType());

		// A failing call returns a negative number and adds nothing, so the list still holds three
		// entries at the end.
		assertTrue(LoginModule.instance().getDeviceListByAccount("p2pdemo", "wrong", 0, list) < 0);
		// the P2P account is not on the DDNS host
		assertTrue(LoginModule.instance().getDeviceListByAccount("p2pdemo", "p2pdemo123", 1, list) < 0);
		assertEquals(3, list.size());
	}

	@Test
	public void logOutTellsAttachedListener() {
		final List<String> loggedOut = new ArrayList<String>();
		ILoginStateChangeListener listener = new ILoginStateChangeListener() {
			public void onBeforeLogout(String handle) {
				loggedOut.add(handle);
			}

			public void onDisconnect(String handle, int disConnectType, String disConnectTime) {
			}
		};
		LoginHandle handle = LoginModule.instance().getLoginHandle(DeviceManager.instance().getDeviceByID(1));
		// The listener is attached after the login, so it only sees the logout.
		LoginModule.instance().attachLoginStateChangeListener(listener);
		try {
			LoginModule.instance().logOut(1);
			// The second logOut finds no login held for device 1, so the listener is told only
			// once, with the handle as a decimal string.
			LoginModule.instance().logOut(1);
		} finally {
			// Detaching in finally keeps a failing call from leaving the listener attached for
			// later tests.
			LoginModule.instance().detachLoginStateChangeListener(listener);
		}
		assertEquals(1, loggedOut.size());
		assertEquals(String.valueOf(handle.handle), loggedOut.get(0));
	}
}
