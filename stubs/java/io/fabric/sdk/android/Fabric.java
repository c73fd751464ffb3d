// Stand-in for Fabric's kit starter (io.fabric.sdk.android), which the registry does not serve.
// Starting kits does nothing: there is no crash reporting here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
