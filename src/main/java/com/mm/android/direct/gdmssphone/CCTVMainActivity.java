/*
 * Builds the two-pane main screen: the function menu goes in menu_frame and live preview starts in
 * content_frame, and switchContent later swaps whatever fills content_frame.
 */
package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.preview.LivePreviewFragment;

/**
 * The main screen: the function menu in one pane and the chosen function in the other.
 */
public class CCTVMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cctv_main);
		// On recreation the fragment manager restores both panes itself, so adding them again
		// would stack duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.menu_frame, new FunctionListFragment())
					.add(R.id.content_frame, new LivePreviewFragment())
					.commit();
		}
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
