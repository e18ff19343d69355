package com.mm.android.direct.about;

import android.app.Activity;

/**
 * The help entry of the function menu; its screen is not part of this source.
 */
public class HelpListActivity extends Activity {
}
