// Stand-in for Facebook Audience Network's banner AdListener.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void e(Ad ad);

    void b(Ad ad);

    void a(Ad ad);
}
