/*
 * Starts Urban Airship push from the library's default options, overriding the development and
 * production key pairs and the sender id with values from string resources. After takeOff it
 * enables user notifications and, when a factory is given, installs it for building notifications.
 */
package com.telsanex.android.tools.push;

import android.app.Application;

import com.telsanex.android.urbanairshiptools.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationFactory;

public class UAUtils {

    /**
     * Initialize Urban Airship notification.
     */
    public static void initialize( Application application, UAirship.OnReadyCallback readyCallback, boolean inProduction ) {
        // Passes no factory, so the library's default notification building is kept.
        UAUtils.initializeWithFactory(application, readyCallback, null, inProduction);
    }

    /**
     * Initialize Urban Airship notification, optionally with a custom notification factory.
     */
    public static void initializeWithFactory(
            Application application, UAirship.OnReadyCallback readyCallback,
            NotificationFactory factory, boolean inProduction
    ) {
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(application);

        options.developmentAppKey = application.getString(R.string.UAIRSHIP_API_KEY_DEV);
        options.developmentAppSecret = application.getString(R.string.UAIRSHIP_API_SECRET_DEV);

        options.productionAppKey = application.getString(R.string.UAIRSHIP_API_KEY);
        options.productionAppSecret = application.getString(R.string.UAIRSHIP_API_SECRET);

        options.gcmSender = application.getString(R.string.sender_id);

        // Chooses which of the two key pairs set above the library uses.
        options.inProduction = inProduction;

        // takeOff must run before UAirship.shared() is used on the following lines.
        UAirship.takeOff(application, options, readyCallback);

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // When the factory is null, the library's default notification factory stays in place.
        if (factory != null) {
            UAirship.shared().getPushManager().setNotificationFactory(factory);
        }
    }

}
