// Stand-in for Facebook Audience Network's interstitial listener base class.
package com.facebook.ads;

public class a_2 {

    /** Ad loaded. */
    public void a(b ad) {
    }

    /** Ad dismissed. */
    public void d(b ad) {
    }
}
