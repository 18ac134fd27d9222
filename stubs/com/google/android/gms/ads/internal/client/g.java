// Stand-in for Google Mobile Ads' internal interstitial (used by InterstitialAd.java): never loads, never shows.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

public class g {

    public g(Context context) {
    }

    public void a() {
    }

    public void a(com.google.android.gms.ads.reward.RewardedVideoAdListener callback) {
    }

    public void a(com.google.android.gms.ads.AdListener listener) {
    }

    public void a(a listener) {
    }

    public void a(Object request) {
    }

    public void a(String adUnitId) {
    }

    public void a(boolean enabled) {
    }
}
