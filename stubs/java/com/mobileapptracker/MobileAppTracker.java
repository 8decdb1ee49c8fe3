// Stand-in for MobileAppTracker (install and session attribution): records its ids and the sessions measured.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private final String advertiserId;
    private final String conversionKey;
    private volatile String googleAdvertisingId;
    private volatile boolean limitAdTrackingEnabled;
    private volatile String androidId;
    private String referralSource;
    private String referralUrl;
    private int sessionCount;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        // The context is ignored here, and each call replaces the previous instance.
        instance = new MobileAppTracker(advertiserId, conversionKey);
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        googleAdvertisingId = adId;
        limitAdTrackingEnabled = isLATEnabled;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /** The package and the link that opened the activity, if any. */
    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        Intent intent = activity.getIntent();
        referralUrl = intent == null || intent.getData() == null ? null : intent.getData().toString();
    }

    /** Counts one more session, with the ids and referral known now. */
    public synchronized void measureSession() {
        // This stub only counts and logs the session; the real tracker sends it to its measurement
        // servers.
        sessionCount++;
        Log.d(TAG, "Session " + sessionCount + " advertiser=" + advertiserId + " conversionKey=" + conversionKey
                + " googleAdId=" + googleAdvertisingId + " limitAdTracking=" + limitAdTrackingEnabled
                + " androidId=" + androidId + " referralSource=" + referralSource + " referralUrl=" + referralUrl);
    }
}
