// Stand-in for Urban Airship's UAirship: takes off once with its options and holds the push manager.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {

    /** Called once takeOff has set up the shared instance. */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final Application application;
    private final AirshipConfigOptions options;
    private final PushManager pushManager;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
        this.pushManager = new PushManager(application);
    }

    /**
     * Records the options, creates the push manager, runs the ready callback, then reports the
     * channel registration to the app's receiver.
     */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        sharedAirship = new UAirship(application, options);
        if (readyCallback != null) {
            readyCallback.onAirshipReady(sharedAirship);
        }
        sharedAirship.pushManager.reportChannelRegistration();
    }

    /** The instance set up by takeOff. */
    public static UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return sharedAirship;
    }

    public Context getApplicationContext() {
        return application;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
