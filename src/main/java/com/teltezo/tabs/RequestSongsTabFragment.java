/*
 * A songs tab fixed to the "request" category; newInstance ignores its context argument.
 */
package com.teltezo.tabs;

import android.content.Context;

public class RequestSongsTabFragment extends SongsTabFragment {
    public RequestSongsTabFragment() {
        super("request");
    }

    public static RequestSongsTabFragment newInstance(Context context) {
        return new RequestSongsTabFragment();
    }
}
