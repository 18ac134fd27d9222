// Stand-in for Facebook Audience Network's interstitial ad: it is never loaded, so never shown.
package com.facebook.ads;

import android.content.Context;

public class h {

    public h(Context context, String placementId) {
    }

    /** Load: no ad ever fills. */
    public void a() {
    }

    /** Set listener: it is never called, since no ad loads. */
    public void a(a_2 listener) {
    }

    /** Is loaded. */
    public boolean b() {
        return false;
    }

    /** Show. */
    public void c() {
    }
}
