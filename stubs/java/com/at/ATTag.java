// Stand-in for Xiti (AT Internet)'s ATTag: the tagger's settings and the hits it builds (logged, not sent).
package com.at;

import android.content.Context;
import android.util.Log;

public class ATTag {

    private static final String TAG = "ATTag";
    private static ATTag instance;

    private final String subdomain;
    private final String siteId;
    private final String defaultLevel2;

    private ATTag(String subdomain, String siteId, String defaultLevel2) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.defaultLevel2 = defaultLevel2;
    }

    /** Sets up the tagger: collection subdomain, site id and the level 2 used when a hit names none. */
    public static synchronized ATTag init(Context context, String subdomain, String siteId, String defaultLevel2) {
        instance = new ATTag(subdomain, siteId, defaultLevel2);
        return instance;
    }

    static synchronized ATTag getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ATTag.init must be called first");
        }
        return instance;
    }

    /** The hit URL for these parameters, on this tagger's site. */
    String buildHit(String query) {
        return "http://" + subdomain + ".xiti.com/hit.xiti?s=" + siteId + query;
    }

    String getDefaultLevel2() {
        return defaultLevel2;
    }

    /** Logs the hit in place of sending it. */
    static void send(String hit) {
        Log.d(TAG, "Hit " + hit);
    }
}
