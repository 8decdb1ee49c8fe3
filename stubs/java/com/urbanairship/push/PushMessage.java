// Stand-in for Urban Airship's PushMessage: one push, its keys and values as a Bundle.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    /** Key of the push's text. */
    public static final String EXTRA_ALERT = "alert";
    /** Key of the push's title. */
    public static final String EXTRA_TITLE = "title";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle == null ? new Bundle() : new Bundle(pushBundle);
    }

    /** All the push's keys and values. */
    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PushMessage{");
        for (String key : pushBundle.keySet()) {
            if (builder.length() > "PushMessage{".length()) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(pushBundle.get(key));
        }
        return builder.append('}').toString();
    }
}
