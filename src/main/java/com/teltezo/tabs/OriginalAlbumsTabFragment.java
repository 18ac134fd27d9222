/*
 * The albums grid set to show the original albums; newInstance ignores its context argument.
 */
package com.teltezo.tabs;

import android.content.Context;

public class OriginalAlbumsTabFragment extends GridTabFragment {
    public OriginalAlbumsTabFragment() {
        super(false, true);
    }

    public static OriginalAlbumsTabFragment newInstance(Context context) {
        return new OriginalAlbumsTabFragment();
    }
}
