package com.telsanex.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Copies the utm_* parameters of the install referrer into the "REF" preferences, then hands the
 * same intent on to the analytics campaign receiver.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    private final String[] utmParameters = new String[]
            {
                    "utm_campaign",
                    "utm_source",
                    "utm_medium",
                    "utm_term",
                    "utm_content",
                    "utm_tag"
            };

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString;
        Bundle data = intent.getExtras();
        referrerString = data.getString("referrer");

        Log.w("ReferralReceiver", intent.getAction() + "");
        Log.w("ReferralReceiver", intent.getDataString() + "");
        Log.w("ReferralReceiver", intent.toString() + "");
        Log.w("ReferralReceiver", intent.getStringExtra("referrer") + "");

        Log.w("TAG", "EXTRAS  INSTALL RECEIVED : " + data);
        Set<String> keys = data.keySet();
        for(String k : keys) {
            Log.w("TAG", "extras : " + k + " / " + data.get(k));
        }

        Log.w("TAG", "REFERER INSTALL RECEIVED : " + referrerString);

        try {

            Map<String, String> referrerParams = parseQuery(referrerString) ;

            for(String key : referrerParams.keySet()) {
                Log.w("TAG", "ref : " + key + " / " + referrerParams.get(key));
            }

            SharedPreferences.Editor editor = context.getSharedPreferences("REF", Context.MODE_PRIVATE).edit();

            // Only these six keys are stored. A key missing from the referrer leaves any value
            // stored earlier in place.
            for(String paramName : utmParameters) {
                String paramValue = referrerParams.get(paramName);
                if(paramValue != null)
                    editor.putString(paramName, paramValue);
            }

            // commit() writes synchronously, so the values are on disk before the intent is
            // forwarded.
            editor.commit();

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException: a bad percent escape in the referrer.
            Log.e("Referrer Error", e.getMessage());
        } finally {
            // Runs in finally so that campaign tracking still receives the intent when decoding
            // fails.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }

    /**
     * Returns a Map of the query components contained in the query string
     * argument.  The values are automatically unescaped with {@code
     * URLDecoder.decode(s, "UTF-8")}.
     *
     * @param query string to parse
     * @return a map of name-to-value associations - note that only the last
     *         value for a specific name is used
     * @throws java.io.UnsupportedEncodingException if the "UTF-8" character set
     *         isn't recognized (should never occur)
     */
    public static Map<String, String> parseQuery(String query)
            throws UnsupportedEncodingException {
        Map<String, String> nvps = new LinkedHashMap<String, String>() ;
        // No referrer gives no pairs.
        if (query == null) {
            return nvps;
        }
        // Pairs are split on '&' and '=' before decoding, so an encoded "%26" or "%3D" inside a
        // value does not split the pair.
        String[] params = query.split("&");

        for (String param : params) {
            // A pair without '=' is skipped. Everything after the first '=' becomes the value.
            int split = param.indexOf("=");
            if (split < 0) {
                continue;
            }

            String key = URLDecoder.decode(param.substring(0, split), "UTF-8") ;
            String value = URLDecoder.decode(param.substring(split + 1), "UTF-8") ;

            // With duplicate names the last value wins. The entry keeps the position where its
            // name first appeared.
            nvps.put(key, value);
        }

        return nvps;
    }
}
