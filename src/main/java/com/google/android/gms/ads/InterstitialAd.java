/*
 * Exposes a small public API and keeps no state of its own beyond one delegate, which the
 * constructor builds from the context. Each setter forwards its argument unchanged to an overload
 * of that delegate. loadAd is the one exception, because it hands on a value taken from the
 * request instead of the request itself.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.a;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Thin wrapper that hands every call straight to the g instance it creates from the given context.
 */
public final class InterstitialAd {
    /**
     * Created once per instance and never replaced, so every call on this object reaches the same
     * delegate.
     */
    private final com.google.android.gms.ads.internal.client.g a;

    public InterstitialAd(Context context) {
        this.a = new com.google.android.gms.ads.internal.client.g(context);
    }

    public void show() {
        this.a.a();
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener callback) {
        this.a.a(callback);
    }

    public void setAdListener(AdListener listener) {
        this.a.a(listener);
        // Every listener goes to the first call; only an instance of a is also passed to the
        // second, and null clears both.
        if (listener != null && (listener instanceof a)) {
            this.a.a((a) listener);
        } else if (listener == null) {
            // The cast selects the overload that takes an a, so clearing the listener also clears
            // that second setting.
            this.a.a((a) null);
        }
    }

    public void loadAd(AdRequest request) {
        // A null request throws NullPointerException here, before the delegate is reached.
        this.a.a(request.a());
    }

    public void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    public void setImmersiveMode(boolean enabled) {
        this.a.a(enabled);
    }
}
