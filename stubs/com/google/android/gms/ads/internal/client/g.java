// Stand-in for Google Mobile Ads' internal interstitial (used by f.java): never loads, never shows.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

public class g {

    public g(Context context) {
    }

    public void a() {
    }

    public void a(com.google.android.gms.ads.a.b callback) {
    }

    public void a(com.google.android.gms.ads.a_2 listener) {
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
