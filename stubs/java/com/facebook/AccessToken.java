// Stand-in for the Facebook SDK's AccessToken: the signed-in Facebook user's token, kept in preferences across restarts.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.sdk.AccessToken";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Called by FacebookSdk.sdkInitialize: takes back the token stored before a restart. */
    static synchronized void loadCurrentAccessToken() {
        String token = preferences().getString("token", null);
        currentAccessToken = token == null ? null : new AccessToken(token, preferences().getString("user_id", null));
    }

    /** Stores the token (null signs out) and tells every started AccessTokenTracker. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken;
        synchronized (AccessToken.class) {
            oldAccessToken = currentAccessToken;
            currentAccessToken = accessToken;
            SharedPreferences.Editor editor = preferences().edit();
            if (accessToken == null) {
                editor.clear();
            } else {
                editor.putString("token", accessToken.token).putString("user_id", accessToken.userId);
            }
            editor.apply();
        }
        AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
    }

    private static SharedPreferences preferences() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
