// Stand-in for Google Mobile Ads' interstitial request type (used by f.java).
package com.google.android.gms.ads;

public class c {

    public Object a() {
        return this;
    }
}
