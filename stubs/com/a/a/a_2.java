// Stand-in for the Crashlytics kit handed to Fabric; it does nothing.
package com.a.a;

public class a_2 {
}
