// Stand-in for Google Mobile Ads' banner AdView: an empty view; loading never fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad ever fills, so the listener is never told one loaded. */
    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped here, while the SDK keeps it for ad events.
     */
    public void setAdListener(AdListener listener) {
    }
}
