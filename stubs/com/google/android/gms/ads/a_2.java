// Stand-in for Google Mobile Ads' interstitial listener type (used by f.java).
package com.google.android.gms.ads;

public class a_2 {
}
