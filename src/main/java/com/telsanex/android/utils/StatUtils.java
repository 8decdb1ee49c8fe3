/*
 * Sends analytics to two back ends: Google Analytics through one Tracker, and AT Internet (Xiti)
 * tagging for page views. init must be called once before any static method, because each of them
 * reaches the context or tracker through getInstance(), which stays null until then. Page views go
 * to both back ends, while events go only to Google Analytics.
 */
package com.telsanex.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.at.ATParams;
import com.at.ATTag;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telsanex.quiz.R;

public class StatUtils {

    private static StatUtils instance;
    private Context context;
    private Tracker tracker;
    /**
     * Counts the page views that reached the Google Analytics send step. It is shared across all
     * calls.
     */
    private static int tagCount = 0;

    private StatUtils(Context context) {
        this.context = context;
        // The tracker ID comes from a string resource. Advertising-ID collection is switched on
        // for every hit from this tracker.
        this.tracker = GoogleAnalytics.getInstance(context).newTracker(context.getResources().getString(R.string.ga_tracking_id));
        tracker.enableAdvertisingIdCollection(true);
    }

    public static void init(Context context) {
        // Only the first call creates the instance; contexts passed to later calls are ignored.
        if (instance == null)
            instance = new StatUtils(context);
    }

    public static StatUtils getInstance() {
        return instance;
    }

    private Tracker getTracker() {
        return tracker;
    }

    public static void trackPage(String path) {

        // A null or empty path is logged and nothing is sent to either back end.
        if (TextUtils.isEmpty(path)) {
            Log.e("Stats", "Trying to tag a null page ...");
        }
        else {
            Log.d("Stats", "Tag page " + path);

            // Start xiti
            try {
                // Xiti is initialised again on every page view, using the subdomain, site and
                // level-2 values from resources.
                ATTag.init(
                        getInstance().context,
                        getInstance().context.getResources().getString(R.string.xiti_subdomain),
                        getInstance().context.getResources().getString(R.string.xiti_site_id),
                        getInstance().context.getResources().getString(R.string.xiti_level2)
                );

                ATParams params = new ATParams();

                // Slashes become "::" and spaces become underscores, so "quiz/home page" is sent
                // as "quiz::home_page".
                params.setPage(path.replace("/", "::").replace(" ", "_"));

                params.setLevel2(getInstance().context.getResources().getString(R.string.xiti_level2));
                // send event/hit
                params.sendTag();
            } catch (Exception exception) {
                // A failure in Xiti is only logged, so the Google Analytics screen view below is
                // still sent.
                Log.e("MultiApp", "Error while sending log to Xiti");
            }


            Tracker t = getInstance().getTracker();
            // Here only spaces are replaced and slashes are kept, so "quiz/home page" becomes
            // "quiz/home_page".
            t.setScreenName(path.replaceAll(" ", "_"));
            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
            tagCount++;
        }
    }

    public static void trackEvent(int category, int action, int label) {

        // A value of -1 means no value, and sendEvent leaves it out.
        StatUtils.trackEvent(category, action, label,-1);
    }
    public static void trackEvent(int category, int action, int label, long value) {

        String cat = getInstance().context.getString(category);
        String act = getInstance().context.getString(action);
        // Passing -1 as the label resource ID gives a null label, which sendEvent then omits.
        String lab = label == -1 ? null : getInstance().context.getString(label);

        StatUtils.sendEvent(cat, act, lab, value);
    }

    public static void sendEvent(String category, String action, String label, long value) {
        Log.d("Stats", "Tag event : " + category + " - " + action + " - " + label + " - " + value);

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        if (!TextUtils.isEmpty(category))
            eventBuilder.setCategory(category);

        if (!TextUtils.isEmpty(action))
            eventBuilder.setAction(action);

        if (!TextUtils.isEmpty(label))
            eventBuilder.setLabel(label);

        // Because -1 is the "no value" marker, an event can never carry a real value of -1.
        if (value != -1)
            eventBuilder.setValue(value);

        getInstance().getTracker().send(eventBuilder.build());
    }
}
