// Stand-in for a Google Mobile Ads callback type (used by f.java).
package com.google.android.gms.ads.a;

public interface b {
}
