// Stand-in for Xiti (AT Internet)'s ATTag: the tagger's settings and the hits it has built (kept, not sent).
package com.at;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ATTag {

    private static final String TAG = "ATTag";
    private static ATTag instance;
    private static final List<String> sentHits = Collections.synchronizedList(new ArrayList<String>());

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

    /** Keeps the hit in place of sending it. */
    static void send(String hit) {
        Log.d(TAG, "Hit " + hit);
        sentHits.add(hit);
    }

    /** Every hit built in this process, oldest first. */
    public static List<String> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
