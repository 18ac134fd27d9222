/*
 * The singers grid for new rather than original singers; newInstance ignores its context.
 */
package com.teltezo.tabs;

import android.content.Context;

public class NewSingersTabFragment extends GridTabFragment {
    public NewSingersTabFragment() {
        super(true, false);
    }

    public static NewSingersTabFragment newInstance(Context context) {
        return new NewSingersTabFragment();
    }
}
