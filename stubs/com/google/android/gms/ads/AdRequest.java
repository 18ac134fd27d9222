// Stand-in for Google Mobile Ads' AdRequest.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** The request as the internal interstitial takes it (the SDK gives this no public name). */
    public Object a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
