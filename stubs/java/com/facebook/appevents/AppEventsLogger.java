/*
 * Stand-in for com.facebook.appevents.AppEventsLogger of the Facebook Android SDK (app-events
 * analytics), which no registry here serves. A plain stand-in: activating the app is only logged
 * locally; nothing is sent anywhere.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "app activated: " + application.getPackageName());
    }
}
