/*
 * A songs tab fixed to the "dance" category; newInstance ignores its context.
 */
package com.teltezo.tabs;

import android.content.Context;

public class DanceSongsTabFragment extends SongsTabFragment {
    public DanceSongsTabFragment() {
        super("dance");
    }

    public static DanceSongsTabFragment newInstance(Context context) {
        return new DanceSongsTabFragment();
    }
}
