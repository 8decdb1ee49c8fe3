// Stand-in for Urban Airship's DefaultNotificationFactory: a plain notification from the push's title and alert.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory extends NotificationFactory {

    private int smallIconId;
    private int color;

    public DefaultNotificationFactory(Context context) {
        super(context);
        smallIconId = context.getApplicationInfo().icon;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    /** Accent colour of the notification; 0 leaves the system's. */
    public void setColor(int color) {
        this.color = color;
    }

    /** No notification for a push without alert. */
    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        if (TextUtils.isEmpty(message.getAlert())) {
            return null;
        }
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(message.getAlert());
        return createNotificationBuilder(message, notificationId, style).build();
    }

    /**
     * Title (the app's name when the push has none), alert, small icon, colour; opening it and
     * dismissing it are reported to the app's receiver.
     */
    protected NotificationCompat.Builder createNotificationBuilder(PushMessage message, int notificationId, NotificationCompat.Style style) {
        String title = message.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(message.getAlert())
                .setStyle(style)
                .setAutoCancel(true)
                .setColor(color)
                .setContentIntent(createReceiverIntent(PushManager.ACTION_NOTIFICATION_OPENED, message, notificationId));
        return builder.extend(createNotificationExtender(message, notificationId));
    }

    /** Adds what every push notification carries: its dismissal is reported to the app's receiver. */
    protected NotificationCompat.Extender createNotificationExtender(final PushMessage message, final int notificationId) {
        return new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                return builder.setDeleteIntent(createReceiverIntent(PushManager.ACTION_NOTIFICATION_DISMISSED, message, notificationId));
            }
        };
    }

    private PendingIntent createReceiverIntent(String action, PushMessage message, int notificationId) {
        Intent intent = new Intent(action)
                .setPackage(getContext().getPackageName())
                .putExtras(message.getPushBundle())
                .putExtra(PushManager.EXTRA_NOTIFICATION_ID, notificationId);
        return PendingIntent.getBroadcast(getContext(), notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
