/*
 * A songs tab fixed to the "new" category; newInstance ignores its context.
 */
package com.teltezo.tabs;

import android.content.Context;

public class NewSongsTabFragment extends SongsTabFragment {
    public NewSongsTabFragment() {
        super("new");
    }

    public static NewSongsTabFragment newInstance(Context context) {
        return new NewSongsTabFragment();
    }
}
