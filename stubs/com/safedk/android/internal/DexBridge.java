// Stand-in for the SafeDK build plugin's DexBridge (not served here): the plugin calls it at the
// start of Application.onCreate to start its ad monitoring, which does not exist here, so the call
// only logs.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context application) {
        Log.d("SafeDK", "onCreate of " + application.getClass().getName() + "; no SafeDK monitoring in this build");
    }
}
