// Stand-in for Fabric (crash reporting set-up): takes the kits and does nothing.
package io.a.a.a;

import android.content.Context;

public class c {

    public static void a(Context context, Object... kits) {
    }
}
