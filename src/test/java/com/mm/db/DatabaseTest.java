/*
 * Checks DBHelper's schema on a new install and its step-by-step upgrade of a file in the layout
 * used before version 100, then the channel and push managers built on that database. To test an
 * upgrade, oldFile replaces the helper's file with the old tables, and the test fills it, closes
 * it and calls DBHelper.open, which must bring it to version 105. A step that throws must leave
 * the file at the version before that step. The channel and push tests write under device 1, the
 * demo row that a new install creates.
 */
package com.mm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void newInstallEndsAt105WithDemoDeviceMoved() {
		// A fresh database opens straight at version 105 with one device row, the demo, which has
		// no channels until a login adds them.
		assertEquals(105, DBHelper.instance().getDB().getVersion());
		Device demo = DeviceManager.instance().getDeviceByID(1);
		assertEquals("Demo", demo.getDeviceName());
		assertEquals("203.0.113.20", demo.getIp());
		assertEquals("37777", demo.getPort());
		assertEquals("guest", demo.getUserName());
		assertEquals("PASSWORD_PLACEHOLDER", demo.getPassWord());
		assertEquals(Device.DEV_TYPE_IP, demo.getDeviceType());
		assertEquals(0, demo.getChannelCount());
		assertEquals(1, DeviceManager.instance().getAllDevices().size());
	}

	/** A file with the tables as they were before version 100. */
	private static SQLiteDatabase oldFile(Context context) {
		// Closes the helper's open database before deleting its file, then recreates the file by
		// hand with only the old columns. No version is set, so SQLite reports 0 unless the caller
		// sets one. The caller must close the returned handle before DBHelper.open reads the file.
		DBHelper.instance().getDB().close();
		context.deleteDatabase(DBHelper.DB_NAME);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DB_NAME), null);
		old.execSQL("CREATE TABLE devices(id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT, ip TEXT, port TEXT, uid TEXT, "
				+ "username TEXT, password TEXT, channelcount INTEGER)");
		old.execSQL("CREATE TABLE channels(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, num INTEGER, name TEXT)");
		old.execSQL("CREATE TABLE pushs(id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, did INTEGER, uid TEXT, type TEXT, time INTEGER)");
		old.execSQL("CREATE TABLE alarmchannel(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, num INTEGER, name TEXT, state INTEGER)");
		old.execSQL("CREATE TABLE groups(id INTEGER PRIMARY KEY AUTOINCREMENT, channelMap TEXT)");
		return old;
	}

	@Test
	public void oldFileIsBroughtUpByTheSteps() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = oldFile(context);
		old.execSQL("INSERT INTO devices(devicename, ip, port, uid, username, password, channelcount) VALUES(?,?,?,?,?,?,?)",
				new Object[] { "Home", "home.example", "37777", "", "admin", "pw", 0 });
		old.execSQL("INSERT INTO pushs(cid, did, uid, type, time) VALUES(?,?,?,?,?)", new Object[] { 5, 1, "", "VideoMotion", 9 });
		old.execSQL("INSERT INTO groups(channelMap) VALUES(?)", new Object[] { "a&1,b&2" });
		old.close();

		// Reopening the file runs every upgrade step from version 0 up to 105.
		DBHelper.instance().open(context);
		SQLiteDatabase db = DBHelper.instance().getDB();
		assertEquals(105, db.getVersion());
		// The old push row, which had no push type, reads back with push type 0.
		assertEquals(0, PushManager.instance().getPushItemsByDid(1).get(0).getPushType());
		// The upgrade creates 20 alarm channel rows for device 1, although the old file held none.
		assertEquals(20, DatabaseUtils.queryNumEntries(db, "alarmchannel", "did = ?", new String[] { "1" }));
		// Each group map entry loses its &number part, so a&1,b&2 becomes a,b.
		assertEquals("a,b", DatabaseUtils.stringForQuery(db, "SELECT channelMap FROM groups", null));
		Device home = DeviceManager.instance().getDeviceByID(1);
		assertEquals("home.example", home.getIp());
		assertEquals("pw", home.getPassWord());
		// The old device keeps its address and password and gains preview type 1, playback type 2,
		// the CCTV type and no door-station flag.
		assertEquals(1, home.getPreviewType());
		assertEquals(2, home.getPlaybackType());
		assertEquals(Device.TYPE_CCTV, home.getType());
		assertFalse(home.isHasVTO());
	}

	@Test
	public void aFailedStepStopsTheUpgradeAtTheVersionBeforeIt() {
		Context context = RuntimeEnvironment.getApplication();
		// the version of the file, and what makes the next step fail
		Object[][] cases = { { 0, "ALTER TABLE devices ADD hasVTO INTEGER" }, { 100, "ALTER TABLE pushs ADD pushtype INTEGER" },
				{ 102, "INSERT INTO groups(channelMap) VALUES(NULL)" } };
		// Each case rebuilds the old file, runs a statement that breaks the next step, sets the
		// given version and closes the file.
		for (Object[] c : cases) {
			SQLiteDatabase old = oldFile(context);
			old.execSQL((String) c[1]);
			old.setVersion((Integer) c[0]);
			old.close();
			try {
				DBHelper.instance().open(context);
				// fail throws an AssertionError, which is not a RuntimeException, so it passes the
				// catch and ends the test if open returns normally.
				fail("step after " + c[0] + " failed silently");
			} catch (RuntimeException expected) {
			}
			// The helper still has the file open, and a failed step must not advance it past the
			// version set before opening.
			assertEquals(c[0], DBHelper.instance().getDB().getVersion());
		}
	}

	@Test
	public void updateChannelNamesKeepsSurvivingIdsAndSetsCount() {
		ChannelManager cm = ChannelManager.instance();
		// Naming three channels creates them and sets the device's count to 3.
		cm.updateChannelNames(1, new String[] { "c1", "c2", "c3" });
		List<Channel> before = cm.getChannelsByDid(1);
		assertEquals(3, DeviceManager.instance().getDeviceByID(1).getChannelCount());

		// Shrinking to one name keeps the first row with its id, renames it and drops the rest, so
		// the third channel's id no longer finds a device.
		cm.updateChannelNames(1, new String[] { "x1" });
		List<Channel> shrunk = cm.getNormalChannelsByDid(1);
		assertEquals(1, shrunk.size());
		assertEquals(before.get(0).getId(), shrunk.get(0).getId());
		assertEquals("x1", shrunk.get(0).getName());
		assertEquals(1, DeviceManager.instance().getDeviceByID(1).getChannelCount());
		assertNull(DeviceManager.instance().getDeviceByChannelID(before.get(2).getId()));

		// Growing again keeps the first row's id and adds a row numbered 1, because channel
		// numbers start at 0, named from the second entry.
		cm.updateChannelNames(1, new String[] { "y1", "y2" });
		List<Channel> grown = cm.getChannelsByDid(1);
		assertEquals(before.get(0).getId(), grown.get(0).getId());
		assertEquals(1, grown.get(1).getNum());
		assertEquals("y2", grown.get(1).getName());
		assertEquals(2, DeviceManager.instance().getDeviceByID(1).getChannelCount());
		assertEquals(1, DeviceManager.instance().getDeviceByChannelID(grown.get(1).getId()).getId());

		// After these two calls the test expects only the channel numbered 0 to be flagged VTO and
		// the device to be marked as having one.
		cm.updateChannelVTO(1, 1, 0);
		DeviceManager.instance().updateDeviceAboutVTO(1, 1);
		assertTrue(cm.getChannelsByDid(1).get(0).isVTO());
		assertFalse(cm.getChannelsByDid(1).get(1).isVTO());
		assertTrue(DeviceManager.instance().getDeviceByID(1).isHasVTO());
	}

	@Test
	public void pushRecordsAreStoredFoundAndDeleted() {
		PushManager pm = PushManager.instance();
		// A device with no push rows counts as not subscribed.
		assertFalse(pm.isDeviceSubscribed(1));
		// Two rows go in for device 1 and one for device 2. Reading device 1 returns only its two
		// rows, with channel 3 first.
		pm.insertPushItem(new PushItem(3, 1, "", "VideoMotion", 1, 100L));
		pm.insertPushItem(new PushItem(4, 1, "", "AlarmLocal", 1, 100L));
		pm.insertPushItem(new PushItem(9, 2, "", "VideoBlind", 0, 100L));
		List<PushItem> items = pm.getPushItemsByDid(1);
		assertEquals(2, items.size());
		assertEquals(3, items.get(0).getChannelId());
		assertEquals("VideoMotion", items.get(0).getType());
		assertEquals(1, items.get(0).getPushType());
		assertTrue(pm.isDeviceSubscribed(1));

		// Deleting by device id removes only that device's rows, so device 2 stays subscribed.
		pm.delPushByDeviceId(1);
		assertFalse(pm.isDeviceSubscribed(1));
		assertTrue(pm.isDeviceSubscribed(2));
	}
}
