/*
 * A songs tab fixed to the "popular" category; newInstance ignores its context argument.
 */
package com.teltezo.tabs;

import android.content.Context;

public class PopularSongsTabFragment extends SongsTabFragment {
    public PopularSongsTabFragment() {
        super("popular");
    }

    public static PopularSongsTabFragment newInstance(Context context) {
        return new PopularSongsTabFragment();
    }
}
