/*
 * Fetches a JSON object over Volley and also accepts array bodies by wrapping them in an object.
 * The cookie flow is the same as for array requests: Set-Cookie values containing connect.sid are
 * saved to DataService when a response is parsed, and getHeaders sends them back as the Cookie
 * header on later requests. Unlike the array request, the response is cached with fixed lifetimes
 * from CustomHttpHeaderParser.createCacheEntry rather than with the server's cache headers.
 */
package com.telsanex.android.datas;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telsanex.android.datas.volley.CustomHttpHeaderParser;
import com.telsanex.quiz.data.DataService;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObjectRequest extends JsonObjectRequest {

    private String params;

    public CustomJsonObjectRequest(
        String url,
        int method,
        JSONObject jsonRequest,
        Response.Listener<JSONObject> listener,
        Response.ErrorListener errorListener
    ) {
        super(method, url, jsonRequest, listener, errorListener);

        // 10-second initial timeout with up to 3 retries, each stretched by the default backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if ( jsonRequest != null ) {
            this.params = jsonRequest.toString();

            Log.d("TAG", "Call params : " + jsonRequest.toString() );
        }
    }

    public CustomJsonObjectRequest(
        String url,
        JSONObject jsonRequest,
        Response.Listener<JSONObject> listener,
        Response.ErrorListener errorListener
    ) {
        // A non-null body selects POST; null selects GET.
        this(url, jsonRequest == null ? Method.GET : Method.POST, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Runs before parsing, so the session cookie is stored even when the body turns out to be
        // invalid.
        this.saveCookies(CustomHttpHeaderParser.parseCookies(response));

        Response<JSONObject> result;

        try {
            String jsonString = new String(
                response.data,
                CustomHttpHeaderParser.parseCharset( response.headers )
            );

            JSONObject jsonObject = this.parseJsonBody( jsonString );

            // The entry hard-expires 6 hours and soft-expires 5 minutes after receipt, whatever
            // the server's cache headers say.
            result = Response.success( jsonObject, CustomHttpHeaderParser.createCacheEntry(response) );
        }
        catch( UnsupportedEncodingException e ) {
            result = Response.error(new ParseError(e));
        }
        catch( JSONException jsonException ) {
            result = Response.error(new ParseError(jsonException));
        }

        return result;
    }

    /**
     * Tries an object first, then an array wrapped under the key "array"; for example "[1,2]"
     * becomes {"array":[1,2]}. When both fail, the array attempt's message is rethrown, and
     * parseNetworkResponse turns it into a ParseError. An empty body fails both attempts.
     */
    private JSONObject parseJsonBody( String data ) throws JSONException {
        JSONObject result;

        try {
            result = new JSONObject( data );
        }
        catch( JSONException e ) {
            try {
                result = new JSONObject( "{\"array\": " + new JSONArray( data ) + "}" );
            }
            catch( JSONException e2 ) {
                throw new JSONException( e2.getMessage() );
            }
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders( ) throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The base map may be immutable and empty, so a mutable one replaces it before the Cookie
        // entry is added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        // Overwrites any Cookie header already present with the stored session id.
        headers.put("Cookie", this.getSessionCookie());

        return headers;
    }

    private void saveCookies( List<String> cookies ) {
        if (cookies != null) {
            // Values are joined with a trailing ';' each; the stored id changes only when the
            // joined text contains connect.sid.
            final StringBuffer buff = new StringBuffer();

            for (final String cook : cookies) {
                buff.append(cook).append(";");
            }

            if (buff.toString().contains("connect.sid")) {
                DataService.getInstance().setSessionId(buff.toString());
            }
        }
    }

    /**
     * Read when headers are built, so each request uses the latest saved session.
     */
    private String getSessionCookie( ) {
        return DataService.getInstance().getSessionId();
    }

}
