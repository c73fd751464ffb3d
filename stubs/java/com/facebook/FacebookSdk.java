// Stand-in for the Facebook SDK's initialisation (com.facebook.FacebookSdk), a sign-in service
// that is not set up here. It does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
