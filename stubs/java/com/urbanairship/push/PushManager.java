// Stand-in for Urban Airship's PushManager: channel id, user notification switch, notification factory.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.UUID;

public class PushManager {

    /** Broadcast of a push, as the push service sends it: the extras are the push's keys and values. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    /** Broadcast sent when the user opens a notification posted for a push. */
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    /** Broadcast sent when the user dismisses a notification posted for a push. */
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    /** Broadcast sent when the channel is registered, with EXTRA_CHANNEL_ID. */
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private static final String PREFERENCES = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private final Context context;
    private final String channelId;
    private volatile boolean userNotificationsEnabled;
    private volatile NotificationFactory notificationFactory;

    public PushManager(Context context) {
        this.context = context;
        this.notificationFactory = new DefaultNotificationFactory(context);

        // The channel id is made once and kept across starts.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String storedId = preferences.getString(KEY_CHANNEL_ID, null);
        if (storedId == null) {
            storedId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CHANNEL_ID, storedId).apply();
        }
        this.channelId = storedId;
    }

    /** Tells the app's receiver that the channel is registered. */
    public void reportChannelRegistration() {
        Intent intent = new Intent(ACTION_CHANNEL_UPDATED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }
}
