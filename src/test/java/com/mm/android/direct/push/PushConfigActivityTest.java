/*
 * Tests the push settings screen for one device against the SimulatedDevice found by host, the
 * shared SQLite database and the stored registration id. Helpers insert devices, channels and push
 * rows with raw SQL, open the screen with its extras, and answer the CommonSpinnerActivity it
 * starts by replaying taps and returning the result. Switching on logs in and lists alarm
 * categories. Saving sends the ticked events, stores one row per tick and finishes with a result
 * code; a confirmed switch-off drops the device's subscription and rows. Background work is
 * awaited by polling the main looper.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.SimulatedDevice;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushConfigActivityTest {
	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Logging out every device keeps a session from an earlier test from carrying into this
		// one.
		LoginModule.instance().logOutAll();
		// the clock starts anew in each test: take this test's time as the last click
		UIUtility.isFastDoubleClick();
		ctx = RuntimeEnvironment.getApplication();
		// The same database that PushManager reads, so rows inserted here are what the screen
		// loads.
		db = DBHelper.instance().getDB();
	}

	private int insert(String sql, Object... args) {
		db.execSQL(sql, args);
		// last_insert_rowid is per connection, so this returns the id of the row just inserted
		// through this handle.
		return (int) DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
	}

	private int addDevice(String ip, String user, String password, int hasVTO, int type) {
		// Every device gets the name Dev and port 37777; callers pass the returned row id on to
		// open.
		return insert("INSERT INTO devices(devicename, ip, port, uid, username, password, channelcount, hasVTO, type) "
				+ "VALUES(?,?,?,?,?,?,?,?,?)", "Dev", ip, "37777", "uid", user, password, 0, hasVTO, type);
	}

	private int addChannel(int did, int num, int isVTO) {
		return insert("INSERT INTO channels(did, num, name, isVTO) VALUES(?,?,?,?)", did, num, "c", isVTO);
	}

	private PushConfigActivity open(int did, boolean directVTO, int alarmInCount) {
		// alarmInCount is put only when positive, so passing 0 opens the screen with no such
		// extra.
		Intent intent = new Intent(ctx, PushConfigActivity.class).putExtra("deviceId", did).putExtra("isDirectVTO", directVTO);
		if (alarmInCount > 0) {
			intent.putExtra("alarmInCount", alarmInCount);
		}
		return Robolectric.buildActivity(PushConfigActivity.class, intent).setup().get();
	}

	private void click(View v) {
		// Advancing the clock one second before each click gets past the fast-double-click check
		// that setUp primed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	private void await(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper between checks
		// so results posted there get handled. The assert after the loop fails the test if the
		// condition never became true.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
		// One more idle runs anything posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void switchOn(final PushConfigActivity a) throws Exception {
		click(a.findViewById(R.id.push_config_enable_img));
		// Done once the switch shows as selected and the latest dialog is no longer showing.
		await(() -> a.findViewById(R.id.push_config_enable_img).isSelected() && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** "title:ticked children" of each category row. */
	private List<String> rows(PushConfigActivity a) {
		ListView list = (ListView) a.findViewById(R.id.common_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Each row joins the category title to the text of its ticked items, which is empty
			// when none are ticked.
			rows.add(((TextView) v.findViewById(R.id.device_item_desc)).getText() + ":"
					+ ((TextView) v.findViewById(R.id.device_state)).getText());
		}
		return rows;
	}

	/** Opens category row (or the push type row for -1) and answers CommonSpinnerActivity by tapping picks. */
	private Intent pick(PushConfigActivity a, int row, int... picks) {
		if (row < 0) {
			// A row of -1 stands for the push type selector rather than a category.
			a.findViewById(R.id.push_config_pushtype_layout).performClick();
		} else {
			((ListView) a.findViewById(R.id.common_list)).performItemClick(null, row, row);
		}
		Intent request = shadowOf(a).getNextStartedActivity();
		Activity spinner = Robolectric.buildActivity(CommonSpinnerActivity.class, request).setup().get();
		ListView list = (ListView) spinner.findViewById(R.id.common_spinner_list);
		for (int p : picks) {
			// In a multi-select list each tap toggles an item, so picking the same index twice
			// leaves it unticked; in a single-select list the tap alone finishes the spinner.
			list.performItemClick(null, p, p);
		}
		if (request.getBooleanExtra("isMutSelect", false)) {
			spinner.findViewById(R.id.common_spinner_confirm).performClick();
		}
		assertTrue(spinner.isFinishing());
		// Hands the spinner's result to the screen as if the system returned it for the screen's
		// request.
		shadowOf(a).receiveResult(request, shadowOf(spinner).getResultCode(), shadowOf(spinner).getResultIntent());
		return request;
	}

	private String regId() {
		// The tests below show this stays null after a save with nothing ticked and is set once a
		// real send is tried.
		return ctx.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).getString("dm_registration", null);
	}

	@Test
	public void switchOnPickAndSaveSendsTheTicksAndStoresThem() throws Exception {
		final PushConfigActivity a = open(1, false, 0);
		assertEquals("Demo", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
		assertFalse(a.findViewById(R.id.push_config_enable_img).isSelected());
		switchOn(a);
		assertEquals(Arrays.asList("Motion detection:", "Video blind:", "Face detection:", "Disk alarm:"), rows(a));

		// Index 2 of the push type list shows as "Message and snapshot".
		pick(a, -1, 2);
		assertEquals("Message and snapshot", ((TextView) a.findViewById(R.id.push_config_pushtype_text)).getText().toString());
		// Taps 0, 3, 2, 3 toggle index 3 on and then off, leaving Channel 01 and Channel 03. Index
		// 1 of the disk row is Disk full.
		pick(a, 0, 0, 3, 2, 3);
		pick(a, 3, 1);
		assertEquals(Arrays.asList("Motion detection:Channel 01  Channel 03", "Video blind:", "Face detection:", "Disk alarm:Disk full"), rows(a));

		click(a.findViewById(R.id.title_right_image));
		await(() -> a.isFinishing());
		assertEquals(ctx.getString(R.string.push_push_success), ShadowToast.getTextOfLatestToast());
		// A successful save finishes with result code 129 and returns the device id in the result
		// intent.
		assertEquals(129, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("deviceId", -1));
		SimulatedDevice.Subscription sub = SimulatedDevice.find("203.0.113.20").subscriptions.get(regId());
		// No app id is sent for this device, unlike the direct VTO case below.
		assertNull(sub.appId);
		Map<String, List<Integer>> sent = new HashMap<String, List<Integer>>();
		// Channels go out 0-based, so the ticks Channel 01 and Channel 03 become [0, 2]; the disk
		// event carries no channel list.
		sent.put("VideoMotion", Arrays.asList(0, 2));
		sent.put("StorageLowSpace", null);
		assertEquals(sent, sub.events);
		List<String> stored = new ArrayList<String>();
		for (PushItem item : PushManager.instance().getPushItemsByDid(1)) {
			stored.add(item.getType() + item.getPushType());
		}
		// Three rows, one per tick. The push type picked at index 2 is stored as 1 in every row.
		assertEquals(Arrays.asList("VideoMotion1", "VideoMotion1", "StorageLowSpace1"), stored);
	}

	@Test
	public void openShowsStoredTicksAndSwitchOffRemovesTheSubscription() throws Exception {
		// pushs.cid takes the channel row ids returned here, not the channel numbers.
		int c0 = addChannel(1, 0, 0);
		addChannel(1, 1, 0);
		int c2 = addChannel(1, 2, 0);
		for (Object[] row : new Object[][] { { c0, "VideoMotion" }, { c2, "VideoMotion" }, { c0, "StorageLowSpace" } }) {
			insert("INSERT INTO pushs(cid, did, uid, type, time, pushtype) VALUES(?,?,?,?,?,?)", row[0], 1, "", row[1], 0, 0);
		}
		// A stored registration id with is_a_new_key false, plus a matching subscription on the
		// device, sets up an earlier save.
		ctx.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit().putString("dm_registration", "reg-open")
				.putBoolean("is_a_new_key", false).commit();
		Map<String, SimulatedDevice.Subscription> subs = SimulatedDevice.find("203.0.113.20").subscriptions;
		subs.put("reg-open", new SimulatedDevice.Subscription());

		final PushConfigActivity a = open(1, false, 0);
		// The screen selects the switch by itself after it finds stored rows for the device.
		await(() -> a.findViewById(R.id.push_config_enable_img).isSelected());
		assertEquals(Arrays.asList("Motion detection:Channel 01  Channel 03", "Video blind:", "Face detection:", "Disk alarm:Disk full"), rows(a));
		// Stored pushtype 0 shows as Message.
		assertEquals("Message", ((TextView) a.findViewById(R.id.push_config_pushtype_text)).getText().toString());

		// Switching off asks for confirmation first; the positive button starts the removal.
		click(a.findViewById(R.id.push_config_enable_img));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.push_delete_push), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> a.isFinishing());
		assertEquals(ctx.getString(R.string.push_cancel_push), ShadowToast.getTextOfLatestToast());
		// A successful removal finishes with result code 130.
		assertEquals(130, shadowOf(a).getResultCode());
		// Both the device-side subscription under the registration id and the local rows are gone.
		assertFalse(subs.containsKey("reg-open"));
		assertFalse(PushManager.instance().isDeviceSubscribed(1));
	}

	@Test
	public void switchOnListsLocalAlarmAndVTOCategories() throws Exception {
		// With hasVTO 1 and alarmInCount 2, Local alarm and Call not answered rows appear between
		// Face detection and Disk alarm.
		int did = addDevice("203.0.113.20", "guest", "PASSWORD_PLACEHOLDER", 1, 0);
		for (int num = 0; num < 4; num++) {
			// Only channel number 3 is marked VTO, so Call not answered offers only Channel 04.
			addChannel(did, num, num == 3 ? 1 : 0);
		}
		PushConfigActivity a = open(did, false, 2);
		switchOn(a);
		assertEquals(Arrays.asList("Motion detection:", "Video blind:", "Face detection:", "Local alarm:", "Call not answered:",
				"Disk alarm:"), rows(a));
		// pick returns the spinner request, so names can read the items the screen offered.
		assertEquals("[Local alarm 01, Local alarm 02]", names(pick(a, 3, 1)));
		assertEquals("[Channel 04]", names(pick(a, 4)));
		assertEquals("[No disk, Disk full, Disk error]", names(pick(a, 5)));
		assertEquals("Local alarm:Local alarm 02", rows(a).get(3));
	}

	@SuppressWarnings("unchecked")
	private String names(Intent spinnerRequest) {
		List<String> names = new ArrayList<String>();
		for (CommonSpinnerItem item : (ArrayList<CommonSpinnerItem>) spinnerRequest.getSerializableExtra("items")) {
			names.add(item.getName());
		}
		return names.toString();
	}

	@Test
	public void emptySaveAndRefusedSendKeepTheScreen() throws Exception {
		final PushConfigActivity a = open(addDevice("cam.ddns-b.example", "admin", "admin123", 0, 0), false, 0);
		switchOn(a);
		click(a.findViewById(R.id.title_right_image));
		// A save with nothing ticked only toasts and never stores a registration id.
		assertEquals(ctx.getString(R.string.push_no_data), ShadowToast.getTextOfLatestToast());
		assertNull(regId());

		pick(a, 0, 0);
		click(a.findViewById(R.id.title_right_image));
		final String failed = ctx.getString(R.string.push_push_failed);
		// With one tick the send is refused. The failure toasts, the dialog closes and the screen
		// stays open, although a registration id was stored first.
		await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertTrue(regId().length() > 0);
	}

	@Test
	public void failedLoginShowsItsMessageAndHidesTheDialog() throws Exception {
		// A wrong password fails the login: the text ErrorHelper gives for 1 shows, the dialog
		// closes and the switch stays off.
		PushConfigActivity a = open(addDevice("203.0.113.20", "guest", "wrong", 0, 0), false, 0);
		click(a.findViewById(R.id.push_config_enable_img));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		final String message = ErrorHelper.getError(1, ctx);
		await(() -> message.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.findViewById(R.id.push_config_enable_img).isSelected());
	}

	@Test
	public void failedLoginOnSwitchOffHidesTheDialogAndKeepsThePush() throws Exception {
		int did = addDevice("203.0.113.30", "admin", "admin123", 1, Device.TYPE_DOOR);
		insert("INSERT INTO pushs(cid, did, uid, type, time, pushtype) VALUES(?,?,?,?,?,?)", addChannel(did, 0, 1), did, "",
				"CallNoAnswered", 0, 2);
		// Changing the password after the row is stored makes the login during switch-off fail.
		db.execSQL("UPDATE devices SET password = ? WHERE id = ?", new Object[] { "changed", did });
		// isDirectVTO is derived from the device type, as a caller would derive it.
		final PushConfigActivity a = open(did, DeviceManager.instance().getDeviceByID(did).getType() == Device.TYPE_DOOR, 0);
		click(a.findViewById(R.id.push_config_enable_img));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		final String message = ErrorHelper.getError(1, ctx);
		await(() -> message.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// A failed removal keeps the stored rows, the selected switch and the open screen.
		assertTrue(PushManager.instance().isDeviceSubscribed(did));
		assertTrue(a.findViewById(R.id.push_config_enable_img).isSelected());
		assertFalse(a.isFinishing());
	}

	@Test
	public void directVTOSavesTheCallEvent() throws Exception {
		int did = addDevice("203.0.113.30", "admin", "admin123", 1, 1);
		int cid = addChannel(did, 0, 1);
		final PushConfigActivity a = open(did, true, 0);
		// For a direct VTO device the switch turns on synchronously, with no await, and the
		// category list is hidden.
		click(a.findViewById(R.id.push_config_enable_img));
		assertTrue(a.findViewById(R.id.push_config_enable_img).isSelected());
		assertEquals(View.GONE, a.findViewById(R.id.switch_open_layout).getVisibility());
		click(a.findViewById(R.id.title_right_image));
		await(() -> a.isFinishing());
		assertEquals(129, shadowOf(a).getResultCode());
		SimulatedDevice.Subscription sub = SimulatedDevice.find("203.0.113.30").subscriptions.get(regId());
		assertEquals(ctx.getPackageName(), sub.appId);
		// The only event sent is CallNoAnswered on channel 0, with the app's package name as the
		// app id.
		assertEquals("{CallNoAnswered=[0]}", sub.events.toString());
		List<PushItem> items = PushManager.instance().getPushItemsByDid(did);
		assertEquals(1, items.size());
		// The stored row uses the channel's row id and push type 2.
		assertEquals("CallNoAnswered" + cid + 2, items.get(0).getType() + items.get(0).getChannelId() + items.get(0).getPushType());
	}
}
