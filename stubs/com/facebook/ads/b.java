// Stand-in for Facebook Audience Network's interstitial ad type, as seen by its listener.
package com.facebook.ads;

public interface b {
}
