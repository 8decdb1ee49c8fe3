// Stand-in for the Facebook SDK's AppEventsLogger: app activations are only written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId + " " + context.getClass().getName());
    }
}
