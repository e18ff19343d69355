/*
 * Checks the main screen's left menu, an expandable list with two groups, through the path a user
 * takes. open builds MainActivity and then the CCTVMainActivity it starts. click performs an item
 * click at a packed group/child position, then flushes fragment transactions and the main looper.
 * content and highlighted read back the fragment in the content frame and whether a row's
 * background is the highlight drawable.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushConfigActivity;
import com.mm.android.direct.push.PushFragment;
import com.mm.buss.oem.OEMMoudle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class FunctionListFragmentTest {
	private CCTVMainActivity mMain;
	private ExpandableListView mMenu;

	/** Opens the main screen the way the launcher does: MainActivity starts it. */
	private void open() {
		// getNextStartedActivity consumes the intent that MainActivity queued, so open depends on
		// a plain launch starting CCTVMainActivity first.
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		mMain = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		mMenu = (ExpandableListView) mMain.findViewById(R.id.mainmenu_leftmenu);
	}

	private void click(int group, int child) {
		// The list counts group headers and children in one flat index, so getFlatListPosition
		// turns (group, child) into the row position performItemClick expects.
		mMenu.performItemClick(null, mMenu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// Fragment transactions commit later; executing them here lets content() see the new
		// fragment right after the click.
		mMain.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment content() {
		return mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private boolean highlighted(int group, int child) {
		// The adapter builds a fresh child view because no convert view is passed, so this reads
		// the adapter's current selection, not a row already on screen.
		return shadowOf(mMenu.getExpandableListAdapter().getChildView(group, child, false, null, mMenu).getBackground())
				.getCreatedFromResId() == R.drawable.menu_body_bg_h;
	}

	private String title(int group, int child) {
		return ((FunctionListFragment.MenuItem) mMenu.getExpandableListAdapter().getChild(group, child)).title;
	}

	@Test
	public void menuListsItsItemsWithPreviewHighlighted() {
		open();
		ExpandableListAdapter adapter = mMenu.getExpandableListAdapter();
		// Group 0 holds nine items, with help at index 8, and group 1 holds only the more item.
		assertEquals(9, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals(mMain.getString(R.string.fun_preview), title(0, 0));
		assertEquals(mMain.getString(R.string.fun_help), title(0, 8));
		assertEquals(mMain.getString(R.string.fun_more), title(1, 0));
		assertTrue(content() instanceof LivePreviewFragment);
		assertTrue(highlighted(0, 0));
	}

	@Test
	public void oemListHidesTheOtherItems() throws Exception {
		// mSettings is private, so it is reached by reflection and changed in place on the
		// singleton. The property is removed in finally so later tests see the full menu.
		Field field = OEMMoudle.class.getDeclaredField("mSettings");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(OEMMoudle.instance());
		// Three ids are listed. The asserts below expect group 0 to keep two items, with push
		// second, and group 1 to keep its single item.
		settings.setProperty("FunctionItems", "1, 7,10");
		try {
			open();
		} finally {
			settings.remove("FunctionItems");
		}
		assertEquals(2, mMenu.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(mMain.getString(R.string.fun_push), title(0, 1));
		assertEquals(1, mMenu.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void clicksOpenTheirTargetsAndMoveTheHighlight() {
		open();
		click(0, 2);
		assertTrue(content() instanceof DeviceManagerFragment);
		assertTrue(highlighted(0, 2));
		assertFalse(highlighted(0, 0));

		click(0, 8);
		// Help starts an activity rather than swapping a fragment, so the started intent is what
		// gets checked.
		assertEquals(HelpListActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

		click(1, 0);
		assertTrue(content() instanceof MoreFragment);
		assertTrue(highlighted(1, 0));

		((FunctionListFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).setSelectedMenu(0, 4);
		assertTrue(highlighted(0, 4));
	}

	@Test
	public void playbackNeedsFreeStorage() {
		open();
		click(0, 1);
		// With no storage stats registered, the free-space check fails: a toast shows and preview
		// stays both the content and the highlight.
		assertEquals(mMain.getString(R.string.common_msg_sdcard_full), ShadowToast.getTextOfLatestToast());
		assertTrue(content() instanceof LivePreviewFragment);
		assertTrue(highlighted(0, 0));

		// Registers 100000 blocks for external storage, 50000 of them free and available, so the
		// second click passes the check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		click(0, 1);
		assertTrue(content() instanceof PlayBackTabFragment);
		assertTrue(highlighted(0, 1));
	}

	@Test
	public void pushListOpensTheDeviceSettings() {
		open();
		click(0, 6);
		assertTrue(content() instanceof PushFragment);
		// The device list is the first child of the fragment's root view.
		ListView devices = (ListView) ((ViewGroup) content().getView()).getChildAt(0);
		// A device named Demo is expected as the first row, and the extras below expect its id to
		// be 1.
		assertEquals("Demo", devices.getAdapter().getItem(0));
		devices.performItemClick(null, 0, 0);
		Intent next = shadowOf(mMain).getNextStartedActivity();
		assertEquals(PushConfigActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("deviceId", -1));
		// The default passed here is true, so reading false shows the extra was set.
		assertFalse(next.getBooleanExtra("isDirectVTO", true));
	}
}
