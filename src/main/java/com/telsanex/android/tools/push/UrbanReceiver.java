/*
 * Receives Urban Airship push and channel events and only logs them. Nothing is stored or
 * forwarded, and both open callbacks return false, leaving the handling of opened notifications to
 * the library.
 */
package com.telsanex.android.tools.push;

import android.content.Context;
import android.util.Log;

import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class UrbanReceiver extends BaseIntentReceiver {

    private static final String TAG = UrbanReceiver.class.getSimpleName();

    @Override
    protected void onChannelRegistrationSucceeded( final Context context, final String channelId ) {
        // The channel id identifies this install for targeted pushes.
        Log.i(TAG, "Channel registration updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed( final Context context ) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived( final Context context, final PushMessage message, final int notificationId ) {
        // notificationId identifies the notification the library posted for this push.
        Log.i(TAG, "Received push notification. Alert: " + message.getAlert() + ". Notification ID: " + notificationId
        );
    }

    @Override
    protected void onBackgroundPushReceived( final Context context, final PushMessage message ) {
        // Background pushes post no notification, so no notification id is available here.
        Log.i(TAG, "Received background push message: " + message);
    }

    @Override
    protected boolean onNotificationOpened( final Context context, final PushMessage message, final int notificationId ) {
        Log.i(TAG, "User clicked notification. Alert: " + message.getAlert());
        // Returning false tells the library that no activity was launched here.
        return false;
    }

    @Override
    protected boolean onNotificationActionOpened( final Context context, final PushMessage message, final int notificationId, final String buttonId, final boolean isForeground ) {
        Log.i(TAG, "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());
        // Returning false here also leaves the button's open handling to the library.
        return false;
    }

    @Override
    protected void onNotificationDismissed( final Context context, final PushMessage message, final int notificationId ) {
        Log.i(TAG, "Notification dismissed. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
    }

}
