// Stand-in for Urban Airship's NotificationFactory: builds the notification posted for a push.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationFactory {

    private static final AtomicInteger lastId = new AtomicInteger();

    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The id the notification of this push is posted under: a new one for each push. */
    public int getNextId(PushMessage message) {
        return lastId.incrementAndGet();
    }

    /** The notification to post for the push, or null to post none. */
    public abstract Notification createNotification(PushMessage message, int notificationId);
}
