// Stand-in for Facebook Audience Network's listener base class, which does nothing by default.
package com.facebook.ads;

public abstract class AbstractAdListener {

    public void onAdLoaded(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
