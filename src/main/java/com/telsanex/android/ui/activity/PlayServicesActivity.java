package com.telsanex.android.ui.activity;

import com.telsanex.quiz.data.DataService;
import com.urbanairship.UAirship;

/**
 * Base of the screen that uses Google Play services (Analytics, Tag Manager, advertising id).
 * The availability check itself is left to the screen (MainActivity asks PlayServicesUtils).
 */
public abstract class PlayServicesActivity extends BaseActivity {

    /**
     * Sends this device's push channel id to the server, as the login screen does after sign-in.
     */
    protected void sendRegistrationIdToServer() {
        DataService.getInstance().setUairshipToken(UAirship.shared().getPushManager().getChannelId());
    }
}
