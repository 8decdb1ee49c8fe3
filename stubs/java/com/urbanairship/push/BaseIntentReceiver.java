// Stand-in for Urban Airship's BaseIntentReceiver: turns the push service's broadcasts into callbacks.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationFactory;

/**
 * Receives PushManager's actions. A push is built into a notification by the installed factory
 * on a worker thread (factories may load images), posted, then reported on the main thread.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "BaseIntentReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            }
            else {
                onChannelRegistrationSucceeded(context, channelId);
            }
        }
        else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
            receivePush(context, new PushMessage(intent.getExtras()));
        }
        else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            boolean handled = onNotificationOpened(context, pushOf(intent), intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1));
            // An open the receiver did not handle starts the app.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (!handled && launchIntent != null) {
                context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        else if (PushManager.ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, pushOf(intent), intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1));
        }
    }

    /** The push of an opened or dismissed notification: the extras without the notification id. */
    private static PushMessage pushOf(Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        extras.remove(PushManager.EXTRA_NOTIFICATION_ID);
        return new PushMessage(extras);
    }

    private void receivePush(final Context context, final PushMessage message) {
        PushManager pushManager = UAirship.shared().getPushManager();
        final NotificationFactory factory = pushManager.getNotificationFactory();
        if (!pushManager.getUserNotificationsEnabled() || factory == null) {
            onBackgroundPushReceived(context, message);
            return;
        }

        final PendingResult pendingResult = goAsync();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int notificationId = factory.getNextId(message);
                Notification notification = null;
                try {
                    // In this stub the receiver builds and posts the notification itself; in Urban
                    // Airship the push service posts it before broadcasting, and the receiver only
                    // reports the result.
                    notification = factory.createNotification(message, notificationId);
                } catch (Exception e) {
                    Log.e(TAG, "Notification factory failed", e);
                }
                if (notification != null) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(notificationId, notification);
                }
                final boolean posted = notification != null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (posted) {
                            onPushReceived(context, message, notificationId);
                        }
                        else {
                            onBackgroundPushReceived(context, message);
                        }
                        if (pendingResult != null) {
                            pendingResult.finish();
                        }
                    }
                });
            }
        }, "push-notification").start();
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    /** A push that was posted as a notification. */
    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    /** A push that was not posted (user notifications off, or no notification for it). */
    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    /** Returns true when the receiver handled the open itself. */
    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    /**
     * This stub's onReceive never calls this method; Urban Airship calls it when one of a
     * notification's action buttons is opened.
     */
    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground);

    protected abstract void onNotificationDismissed(Context context, PushMessage message, int notificationId);
}
