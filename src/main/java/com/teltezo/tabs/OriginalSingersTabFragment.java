/*
 * The singers grid set to show the original singers; newInstance ignores its context argument.
 */
package com.teltezo.tabs;

import android.content.Context;

public class OriginalSingersTabFragment extends GridTabFragment {
    public OriginalSingersTabFragment() {
        super(true, true);
    }

    public static OriginalSingersTabFragment newInstance(Context context) {
        return new OriginalSingersTabFragment();
    }
}
