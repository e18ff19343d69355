package com.mm.android.direct.door;

import android.app.Activity;

/**
 * A push routing target of MainActivity; its screen is not part of this source.
 */
public class DoorCallActivity extends Activity {
}
