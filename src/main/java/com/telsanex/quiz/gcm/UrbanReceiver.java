/*
 * Extends a shared push receiver so that, once the push channel is registered, the channel id is
 * handed to DataService as the push token, but only while DataService reports a connected session.
 * The push-received and notification-opened callbacks simply defer to the parent.
 */
package com.telsanex.quiz.gcm;

import android.content.Context;
import android.util.Log;

import com.telsanex.quiz.data.DataService;
import com.urbanairship.push.PushMessage;

public class UrbanReceiver extends com.telsanex.android.tools.push.UrbanReceiver {

    // Constants
    private static final String logTag = UrbanReceiver.class.getSimpleName();

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        super.onChannelRegistrationSucceeded(context, channelId);
        // Log info
        Log.i(logTag, "Channel registration updated. Channel Id:" + channelId + ".");
        // When DataService is not connected, the id is logged but not stored.
        if (DataService.getInstance().isConnected()) {
            DataService.getInstance().setUairshipToken(channelId);
        }
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        super.onPushReceived(context, message, notificationId);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        return super.onNotificationOpened(context, message, notificationId);
    }
}
