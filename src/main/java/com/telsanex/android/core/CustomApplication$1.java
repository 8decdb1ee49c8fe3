package com.telsanex.android.core;

import com.telsanex.quiz.R;
import com.telsanex.quiz.gcm.CustomNotificationFactory;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

/**
 * Runs once UAirship is ready and installs the custom factory for Airship notifications.
 */
class CustomApplication$1 implements UAirship.OnReadyCallback {
    final CustomApplication application;

    CustomApplication$1(CustomApplication application) {
        this.application = application;
    }

    @Override
    public void onAirshipReady(UAirship uAirship) {
        // Set a DefaultNotificationFactory with our own small icon resource ID
        DefaultNotificationFactory notificationFactory = new CustomNotificationFactory(application.getApplicationContext());
        notificationFactory.setSmallIconId(R.drawable.notification_icon);
        notificationFactory.setColor(0);
        // The factory is configured before it is handed over, so the first notification already
        // uses it.
        uAirship.getPushManager().setNotificationFactory(notificationFactory);
    }
}
