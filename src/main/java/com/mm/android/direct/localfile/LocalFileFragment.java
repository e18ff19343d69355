package com.mm.android.direct.localfile;

import android.support.v4.app.Fragment;

/**
 * A content pane of the function menu; its screen is not part of this source.
 */
public class LocalFileFragment extends Fragment {
}
