// Stand-in for the Crashlytics kit handed to Fabric; it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
