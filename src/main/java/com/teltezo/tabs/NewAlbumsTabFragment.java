/*
 * The albums grid for new rather than original albums; newInstance ignores its context.
 */
package com.teltezo.tabs;

import android.content.Context;

public class NewAlbumsTabFragment extends GridTabFragment {
    public NewAlbumsTabFragment() {
        super(false, false);
    }

    public static NewAlbumsTabFragment newInstance(Context context) {
        return new NewAlbumsTabFragment();
    }
}
