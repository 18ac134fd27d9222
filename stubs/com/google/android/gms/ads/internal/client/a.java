// Stand-in for a Google Mobile Ads internal listener type (used by InterstitialAd.java).
package com.google.android.gms.ads.internal.client;

public interface a {
}
