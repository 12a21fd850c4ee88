/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (an analytics service), which
 * no registry here serves. A plain stand-in: initializing is only logged locally; nothing is sent
 * anywhere.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
