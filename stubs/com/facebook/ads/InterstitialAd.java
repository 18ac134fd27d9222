// Stand-in for Facebook Audience Network's interstitial ad: it is never loaded, so never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /** No ad ever fills. */
    public void loadAd() {
    }

    /** The listener is never called, since no ad loads. */
    public void setAdListener(AbstractAdListener listener) {
    }

    /**
     * This is always false here, while the SDK returns true once an ad loads.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
