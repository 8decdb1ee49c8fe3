// Stand-in for Urban Airship's PlayServicesUtils: checks for the Play Store and Google Play services that GCM push needs.
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.urbanairship.UAirship;

public class PlayServicesUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /** True when the Play Store is installed, so missing Play services can be installed from it. */
    public static boolean isGooglePlayStoreAvailable() {
        return isInstalled(UAirship.shared().getApplicationContext(), PLAY_STORE_PACKAGE);
    }

    /** Reports that push cannot work when Google Play services are missing. */
    public static void handleAnyPlayServicesError(Activity activity) {
        if (!isInstalled(activity, PLAY_SERVICES_PACKAGE)) {
            Log.w("PlayServicesUtils", "Google Play services are not installed: push notifications cannot be received");
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
