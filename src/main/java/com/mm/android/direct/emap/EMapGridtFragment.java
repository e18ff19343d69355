package com.mm.android.direct.emap;

import android.support.v4.app.Fragment;

/**
 * A content pane of the function menu; its screen is not part of this source.
 */
public class EMapGridtFragment extends Fragment {
}
