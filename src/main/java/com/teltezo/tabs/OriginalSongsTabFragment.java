/*
 * A songs tab fixed to the "original" category; newInstance ignores its context argument.
 */
package com.teltezo.tabs;

import android.content.Context;

public class OriginalSongsTabFragment extends SongsTabFragment {
    public OriginalSongsTabFragment() {
        super("original");
    }

    public static OriginalSongsTabFragment newInstance(Context context) {
        return new OriginalSongsTabFragment();
    }
}
