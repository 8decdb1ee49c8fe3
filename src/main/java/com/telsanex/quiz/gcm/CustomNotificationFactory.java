/*
 * Builds the system notification for incoming push messages. When the push bundle holds a
 * non-empty "payload" string that Gson parses to a PushPayload, the library's default notification
 * is replaced with a custom one. That notification uses the player's avatar as its large icon and
 * a theme background as its big picture, vibrates according to the user's setting, and opens
 * MatchUpActivity for the pushed theme and game on tap, or MainActivity when the push type is
 * "challenge:end". In every other case the parent factory's builder is returned.
 */
package com.telsanex.quiz.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.telsanex.quiz.R;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.PushPayload;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.squareup.picasso.Picasso;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.io.IOException;

public class CustomNotificationFactory extends DefaultNotificationFactory {

    public CustomNotificationFactory(Context context) {
        super(context);
    }

    @Override
    protected NotificationCompat.Builder createNotificationBuilder(PushMessage message, int notificationId, NotificationCompat.Style style) {

        // Basic checks
        final NotificationCompat.Builder notificationBuilder;
        // The payload arrives as a JSON string under the "payload" key of the push bundle, and a
        // null or empty value takes the default path.
        final String payloadString = message.getPushBundle().getString("payload");
        if (TextUtils.isEmpty(payloadString)) {
            Log.w("TAG", "Payload empty, use default notification factory !");
            // Default builder
            notificationBuilder = super.createNotificationBuilder(message, notificationId, style);
        }
        else {
            // A malformed string makes Gson throw rather than return null; null comes back for
            // input that holds no JSON value, such as the literal null.
            final PushPayload payload = new Gson().fromJson(payloadString, PushPayload.class);
            if (payload == null) {
                Log.w("TAG", "Payload empty, use default notification factory !");
                // Default builder
                notificationBuilder = super.createNotificationBuilder(message, notificationId, style);
            }
            else {
                boolean isGameEnded = false;
                String pushType = message.getPushBundle().getString("type");
                // Only the exact type "challenge:end" marks a finished game, and a missing type
                // counts as not ended.
                if (pushType != null && pushType.equals("challenge:end")) {
                    isGameEnded = true;
                }

                // Notification params
                String title = message.getTitle();
                // Pushes without a title show the app name instead.
                if (TextUtils.isEmpty(title)) {
                    title = getContext().getString(R.string.app_name);
                }
                String alert = message.getAlert();
                String cover = payload.playerAvatar;
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                // The background is requested at the screen width with a 16:9 height: on a
                // 1080-pixel-wide display that is 1080 by 607, because integer division drops the
                // fraction (9720 / 16 = 607.5).
                String backgroundUrl = UiUtils.formatImageUrl(getContext(), payload.themeBackground, size.x, size.x * 9 / 16);
                String themeId = payload.themeId;
                String gameId = payload.gameId;
                // This is the push's own id, which is passed to the opened activity only when it
                // is present.
                String notifId = message.getPushBundle().getString("_id");

                notificationBuilder = new NotificationCompat.Builder(getContext())
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                        .setContentText(alert)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis() + 2000);

                // Vibrate
                if (DataService.getInstance().isVibrateAccepted()) {
                    // Lights are set in both branches; vibration is added only when DataService
                    // reports that the user accepted it.
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }
                else {
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                }


                Bitmap largeIcon = null;
                if (!TextUtils.isEmpty(cover)) {
                    try {
                        // Picasso's get() loads the image synchronously on the calling thread, so
                        // building the notification waits for the download, and a failed load
                        // leaves the large icon unset.
                        largeIcon = Picasso.with(getContext()).load(cover).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Bitmap
                Bitmap backgroundBitmap = null;
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    try {
                        // OutOfMemoryError is caught here as well, so a background that cannot be
                        // decoded falls back to the text style instead of aborting the
                        // notification.
                        backgroundBitmap = Picasso.with(getContext()).load(backgroundUrl).get();
                    } catch (IOException | OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                if (largeIcon != null) {
                    notificationBuilder.setLargeIcon(largeIcon);
                }

                // Big picture or not ?
                if (backgroundBitmap != null) {
                    NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                    // The builder keeps a reference to the style object, so filling it in after
                    // setStyle still takes effect; it replaces the BigTextStyle set above, and the
                    // alert moves to the summary line.
                    notificationBuilder.setStyle(bigStyle);
                    bigStyle.bigPicture(backgroundBitmap);
                    bigStyle.setBigContentTitle(title);
                    bigStyle.setSummaryText(alert);
                    if (largeIcon != null) {
                        bigStyle.bigLargeIcon(largeIcon);
                    }
                }

                // The accent color is applied only on Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setColor(getContext().getResources().getColor(R.color.alizarin));
                }

                // The parent factory's extender for this message is applied before the content
                // intent is set.
                notificationBuilder.extend(createNotificationExtender(message, notificationId));
                // The game intent is built first; for an ended game it is discarded and replaced,
                // so the theme, game and notification ids never reach MainActivity.
                Intent intent = new Intent(getContext(), MatchUpActivity.class);
                intent.putExtra("themeId", themeId);
                intent.putExtra("gameId", gameId);
                if (!TextUtils.isEmpty(notifId)) {
                    intent.putExtra("notifId", notifId);
                }

                if (isGameEnded) {
                    intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("gameEnded", true);
                    // SINGLE_TOP combined with CLEAR_TOP lets an existing MainActivity receive
                    // this intent through onNewIntent instead of being recreated.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and extras.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(getContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        // Each path assigns the builder exactly once, as the final declaration requires.
        return notificationBuilder;
    }
}
