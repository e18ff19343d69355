/*
 * Tests MainActivity as the entry point for plain launches and push messages. push builds the
 * extras a push brings, and started pops the next started activity's class name. Where a push goes
 * depends on its source and its NoAnswerCall flag. A password protection stored in shared
 * preferences puts a DialogActivity prompt before that routing, and LocalSettingActivity is
 * checked as the screen that writes that protection.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.localsetting.LocalSettingActivity;
import com.mm.android.direct.utility.SharedPreferUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static Intent push(int source, boolean noAnswerCall) {
		return new Intent().putExtra("type", true).putExtra("msg", "key7::door rang")
				.putExtra("source", source).putExtra("NoAnswerCall", noAnswerCall);
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started; each call removes the intent it returns.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void plainLaunchOpensTheMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(CCTVMainActivity.class.getName(), started(main));
	}

	@Test
	public void pushIsMarkedReadAndRoutedBySource() {
		// Source 8 with NoAnswerCall true opens DoorCallActivity and passes the message through.
		// Afterwards, the msg extra is gone from MainActivity's own intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push(8, true)).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DoorCallActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("key7::door rang", next.getStringExtra("msg"));
		assertFalse(main.getIntent().hasExtra("msg"));
		// door_message_read stores true under the text before "::" in the message, here key7.
		assertTrue(prefs("door_message_read").getBoolean("key7", false));

		// The other cases, traced: source 7 opens the main screen, source 8 without NoAnswerCall
		// and source 9 open DoorActivity, and source 3 starts nothing.
		assertEquals(CCTVMainActivity.class.getName(), started(Robolectric.buildActivity(MainActivity.class, push(7, true)).setup().get()));
		assertEquals(DoorActivity.class.getName(), started(Robolectric.buildActivity(MainActivity.class, push(8, false)).setup().get()));
		assertEquals(DoorActivity.class.getName(), started(Robolectric.buildActivity(MainActivity.class, push(9, true)).setup().get()));
		assertNull(started(Robolectric.buildActivity(MainActivity.class, push(3, true)).setup().get()));
	}

	@Test
	public void pushWhileRunningIsRouted() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// Drains the activity started by the plain launch, so the next check sees only what the
		// new intent starts.
		shadowOf(controller.get()).getNextStartedActivity();
		// newIntent hands the push to the activity that is already running, as when a push arrives
		// while the app is open.
		controller.newIntent(push(9, true));
		assertEquals(DoorActivity.class.getName(), started(controller.get()));
	}

	@Test
	public void protectionAsksThePasswordBeforeRouting() {
		// commit writes synchronously, so MainActivity already reads isOpen 1 and the password
		// during setup.
		prefs("dss_password").edit().putInt("isOpen", 1).putString("password", "1234").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push(9, true)).setup().get();
		Intent dialog = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		// The prompt receives the stored password as an extra, which the next test's matching
		// relies on.
		assertEquals("1234", dialog.getStringExtra("password"));

		// Answering the prompt's request with RESULT_OK lets MainActivity carry on with the
		// routing the push asked for.
		shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, null);
		assertEquals(DoorActivity.class.getName(), started(main));
		assertTrue(SharedPreferUtility.getPwdProtectIsChecked(main));
	}

	@Test
	public void passwordPromptAcceptsOnlyTheRightPassword() {
		Intent intent = new Intent().putExtra("type", 1).putExtra("password", "1234").putExtra("pushMsg", "k::m");
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		EditText edit = (EditText) dialog.findViewById(R.id.dialog_password_edit);
		// An empty entry only toasts. A wrong one toasts and leaves the dialog open. Only the
		// matching password sets RESULT_OK and finishes.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(dialog.getString(R.string.dialog_password_empty), ShadowToast.getTextOfLatestToast());
		edit.setText("0000");
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(dialog.getString(R.string.dialog_password_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		edit.setText("1234");
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		// A fresh prompt is used so cancel starts with no result set; it returns RESULT_CANCELED.
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// A back press arrives as a down event then an up event; it raises the exit question
		// instead of finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.common_msg_exit_app), shadowOf(question).getMessage());
		// The negative button dismisses the question, and idling the looper lets the dismissal
		// run.
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(question.isShowing());
	}

	@Test
	public void localSettingWritesTheProtection() {
		LocalSettingActivity setting = Robolectric.buildActivity(LocalSettingActivity.class).setup().get();
		((CheckBox) setting.findViewById(R.id.local_setting_protect)).setChecked(true);
		setting.findViewById(R.id.local_setting_save).performClick();
		assertEquals(setting.getString(R.string.local_setting_password_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs("dss_password").contains("isOpen"));

		((EditText) setting.findViewById(R.id.local_setting_password)).setText("1234");
		setting.findViewById(R.id.local_setting_save).performClick();
		assertEquals(1, prefs("dss_password").getInt("isOpen", 0));
		assertEquals("1234", prefs("dss_password").getString("password", null));

		// A fresh screen saved with protection off writes isOpen 0; the getInt default of 1 would
		// make the check fail if nothing were written.
		setting = Robolectric.buildActivity(LocalSettingActivity.class).setup().get();
		((CheckBox) setting.findViewById(R.id.local_setting_protect)).setChecked(false);
		setting.findViewById(R.id.local_setting_save).performClick();
		assertEquals(0, prefs("dss_password").getInt("isOpen", 1));
	}
}
