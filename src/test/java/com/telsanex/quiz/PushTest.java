/*
 * Acts as the push service by broadcasting its RECEIVED intent to the app. It then reads the
 * notification posted to the NotificationManager through Robolectric's shadow, along with the
 * intent saved in its PendingIntent. Other tests check that the device is registered at the server
 * after a guest sign-in, and that an install referrer broadcast is passed on to the analytics
 * campaign service and stored in the "REF" preferences.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.activity.MatchUpActivity;
import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final AppHost host = new AppHost();

    /** The host's part: the broadcast the push service sends for a push, with the push's keys. */
    private Notification push(String type, String payload) {
        // Limiting the broadcast to the app's package delivers it only to the app's receivers;
        // alert, title, _id, type and payload are the keys the app reads from a push.
        Intent intent = new Intent("com.urbanairship.push.RECEIVED").setPackage(AppHost.app().getPackageName())
                .putExtra("alert", "Bruno vous défie !").putExtra("title", "Défi").putExtra("_id", "n42")
                .putExtra("type", type).putExtra("payload", payload);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for the count to grow, not for any notification, lets one test send several
        // pushes in a row; the last entry of the list is returned.
        int before = shadowOf(manager).size();
        AppHost.app().sendBroadcast(intent);
        host.waitFor("the notification", () -> shadowOf(manager).size() > before, 10000);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void challengePushOpensMatchUpAndEndedGameOpensHistory() {
        // The image URLs point at the host's server, so the notification can load them during the
        // test.
        String payload = "{\"gameId\": \"g7\", \"themeId\": \"geo\", \"playerDisplayName\": \"Bruno\","
                + " \"playerAvatar\": \"" + host.server().getBaseUrl() + "/images/avatars/u2.png\","
                + " \"themeBackground\": \"" + host.server().getBaseUrl() + "/images/backgrounds/geo.png\"}";
        Notification notification = push("challenge", payload);
        assertEquals("Défi", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bruno vous défie !", shadowOf(notification).getContentText().toString());
        // The saved intent is what the PendingIntent would start when the notification is tapped.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MatchUpActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g7", open.getStringExtra("gameId"));
        assertEquals("geo", open.getStringExtra("themeId"));
        // The push's "_id" travels on as notifId.
        assertEquals("n42", open.getStringExtra("notifId"));
        // a second challenge leaves the first notification on its own game
        push("challenge", payload.replace("g7", "g8"));
        // Re-reading the first notification's intent after the second push checks that its extras
        // were not replaced by the second push's.
        assertEquals("g7", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("gameId"));

        // An ended-game push opens Main with gameEnded set, not MatchUp.
        open = shadowOf(push("challenge:end", payload).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("gameEnded", false));
    }

    @Test
    public void pushWithoutPayloadGetsTheDefaultNotification() {
        Notification notification = push("challenge", null);
        assertEquals("Défi", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bruno vous défie !", shadowOf(notification).getContentText().toString());
        // Without a payload, the notification's content intent is a broadcast rather than an
        // activity start.
        assertTrue(shadowOf(notification.contentIntent).isBroadcastIntent());
    }

    @Test
    public void signingInRegistersTheDevice() {
        host.launch();
        LoginActivity login = host.waitFor(LoginActivity.class, 10000);
        ((EditText) login.findViewById(R.id.et_login)).setText("Zoé");
        login.findViewById(R.id.btn_go_login_guest).performClick();
        // The sign-up is asynchronous, so the user id is read only once DataService reports a
        // session.
        host.waitFor("the sign-up", () -> DataService.getInstance().isConnected(), 10000);
        String userId = DataService.getInstance().getUserId();
        // Device registration follows the sign-up on its own, so the server is polled until it
        // lists a device.
        host.waitFor("the device registration", () -> !host.server().getDeviceTokens(userId).isEmpty(), 5000);
        Map<String, Object> device = host.server().getDeviceTokens(userId).get(0);
        // The registered id must be the push channel id, with type "ua".
        assertEquals(UAirship.shared().getPushManager().getChannelId(), device.get("id"));
        assertEquals("ua", device.get("type"));
    }

    @Test
    public void referrerFillsRef() {
        // A Play Store install referrer with four URL-encoded pairs.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppHost.app().getPackageName())
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=rentr%C3%A9e%202015&gclid=x");
        AppHost.app().sendBroadcast(referrer);
        host.step();
        // The referrer is also handed on unchanged to the analytics campaign tracking service.
        Intent handedOn = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("com.google.android.gms.analytics.CampaignTrackingService", handedOn.getComponent().getClassName());
        assertEquals(referrer.getStringExtra("referrer"), handedOn.getStringExtra("referrer"));
        SharedPreferences ref = AppHost.app().getSharedPreferences("REF", Context.MODE_PRIVATE);
        // Four pairs go in and three entries are stored; the campaign value comes back
        // URL-decoded, as the expected text shows.
        assertEquals(3, ref.getAll().size());
        assertEquals("rentrée 2015", ref.getString("utm_campaign", null));
        assertEquals("cpc", ref.getString("utm_medium", null));

        // a pair without '=', a bad escape, no referrer at all: taken without a crash
        for (String bad : new String[] {"utm_source=bing&flag", "utm_term=100%", null}) {
            AppHost.app().sendBroadcast(new Intent(referrer).putExtra("referrer", bad));
            host.step();
        }
        // The first bad referrer still stored its valid pair, and the later ones did not clear it.
        assertEquals("bing", ref.getString("utm_source", null));
    }
}
