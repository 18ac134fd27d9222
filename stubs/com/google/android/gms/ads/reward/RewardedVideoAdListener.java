// Stand-in for Google Mobile Ads' rewarded video listener type (used by InterstitialAd.java).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
}
