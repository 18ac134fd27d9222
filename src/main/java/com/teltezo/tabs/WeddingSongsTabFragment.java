/*
 * A songs tab fixed to the "wedding" category; newInstance ignores its context argument.
 */
package com.teltezo.tabs;

import android.content.Context;

public class WeddingSongsTabFragment extends SongsTabFragment {
    public WeddingSongsTabFragment() {
        super("wedding");
    }

    public static WeddingSongsTabFragment newInstance(Context context) {
        return new WeddingSongsTabFragment();
    }
}
