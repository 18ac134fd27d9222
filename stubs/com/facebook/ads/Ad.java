// Stand-in for Facebook Audience Network's Ad type (no ad ever fills).
package com.facebook.ads;

public interface Ad {
}
