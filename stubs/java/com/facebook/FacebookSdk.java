// Stand-in for the Facebook SDK's FacebookSdk: reads the app id and the stand-in server's URL from the manifest.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;
    private static String serverUrl;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            applicationId = metaData.getString("com.facebook.sdk.ApplicationId");
            // The ServerUrl meta-data key is read only by this stub; the Facebook SDK sends its
            // requests to Facebook's own servers.
            serverUrl = metaData.getString("com.facebook.sdk.ServerUrl");
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException("Application info not found", e);
        }
        AccessToken.loadCurrentAccessToken();
        Log.i("FacebookSdk", "Facebook app " + applicationId + " at " + serverUrl);
    }

    static Context getApplicationContext() {
        return applicationContext;
    }

    static String getServerUrl() {
        return serverUrl;
    }
}
