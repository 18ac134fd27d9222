// Stand-in for Facebook Audience Network's banner AdView: an empty view; loading never fills it.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * The listener is dropped here, while the SDK keeps it for callbacks.
     */
    public void setAdListener(AdListener listener) {
    }

    /** No ad ever fills, so the listener hears nothing. */
    public void loadAd() {
    }
}
