// Stand-in for Crashlytics' crash reporter kit (com.crashlytics.android:crashlytics), which the
// registry does not serve. It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
