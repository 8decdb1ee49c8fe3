/*
 * Turns GTM function-call tags into app actions. Both handled tags read a String "url" parameter
 * and open WebviewActivity on it. The "feedback" tag can also log an analytics event and mark the
 * feedback as shown in DataService. Any other tag name is only logged.
 */
package com.telsanex.android.utils.gtm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tagmanager.Container;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.ui.activity.WebviewActivity;

import java.util.Map;

/**
 * Callback utilisé pour pouvoir executer une action si un tag gtm est trigger.
 *  - feedback : ouvre une webview vers le sondage
 *  - showForm : Ouvre un formulaire de contact
 */
public class CustomTagCallback implements Container.FunctionCallTagCallback {

    /**
     * Used to build and start the Intent. It may be a non-Activity context, which is why the
     * Intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;

    public CustomTagCallback(Context context) {
        this.context = context;
    }

    @Override
    public void execute(String tagName, Map<String, Object> parameters) {
        Log.w("TAG", "GTM EXECUTE : " + tagName);
        if ("feedback".equals(tagName)) {
            Object urlObject = parameters.get("url");
            // If "url" is missing or not a String, nothing happens, and "triggered" is not read
            // either.
            if (urlObject != null && urlObject instanceof String) {
                String url = urlObject.toString();
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", url);
                // Android needs NEW_TASK to start an activity from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                Object triggeredObject = parameters.get("triggered");
                // Only a String value counts. A Boolean true from the container is ignored.
                boolean needToKnowIfTriggered = triggeredObject != null && triggeredObject instanceof String;
                // Boolean.parseBoolean accepts "true" in any case and treats everything else as
                // false, so "yes" or "1" do not mark the feedback.
                if (needToKnowIfTriggered
                        && Boolean.parseBoolean(triggeredObject.toString())) {
                    StatUtils.trackEvent(R.string.event_user_profile, R.string.event_user_profile_feedback,
                            R.string.event_user_profile_feedback_checked_form);

                    // Marks the feedback as shown, which is what the "feedbackShowed" macro
                    // reports back.
                    DataService.getInstance().setFeedbackShown();
                }
            }
        } else if ("showForm".equals(tagName)) {
            // Same Webview launch as "feedback", but with no tracking and no DataService change.
            Object urlObject = parameters.get("url");
            if (urlObject != null && urlObject instanceof String) {
                String url = urlObject.toString();
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

}
