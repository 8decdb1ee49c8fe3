/*
 * Fetches a JSON array over Volley and carries a session cookie in both directions. On each
 * response, parseNetworkResponse collects the Set-Cookie values through CustomHttpHeaderParser
 * and, when any of them contains connect.sid, stores them as the session id in the shared
 * DataService singleton. getHeaders later reads that id back into the Cookie header, so a session
 * set by one response reaches every later request built from this class. The body is decoded with
 * the response charset, parsed as a JSONArray, and cached by Volley's standard header rules.
 */
package com.telsanex.android.datas;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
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

public class CustomJsonArrayRequest extends JsonRequest<JSONArray> {

    private String params;

    public CustomJsonArrayRequest( final String url, int method, final JSONObject jsonRequest, final Response.Listener<JSONArray> listener,
                                   final Response.ErrorListener errorListener )
    {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
                errorListener);

        // Initial timeout of 10 * 1000 ms with up to 3 retries; on each retry the timeout grows by
        // the default backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (jsonRequest != null) {
            this.params = jsonRequest.toString();

            Log.d("TAG", "Call params : " + jsonRequest.toString());
        }
    }

    public CustomJsonArrayRequest( String url, JSONObject jsonRequest, final Response.Listener<JSONArray> listener,
                                   final Response.ErrorListener errorListener )
    {
        // A non-null body makes this a POST; passing null gives a GET with no body.
        this(url, jsonRequest == null ? Method.GET : Method.POST, jsonRequest, listener,
                errorListener);
    }

    public CustomJsonArrayRequest( String url, final Response.Listener<JSONArray> listener,
                                   final Response.ErrorListener errorListener )
    {
        // Always a GET with no body.
        this(url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse( final NetworkResponse response ) {

        // Cookies are saved before the body is parsed, so the session is kept even when parsing
        // fails.
        this.saveCookies(CustomHttpHeaderParser.parseCookies(response));

        Response<JSONArray> result;

        try {
            // The charset comes from the Content-Type header, with Volley's default when none is
            // given.
            final String jsonString = new String(response.data, HttpHeaderParser
                    .parseCharset(response.headers));

            // A body holding a JSON object rather than an array throws here and reaches the error
            // listener as a ParseError.
            final JSONArray jsonArray = new JSONArray(jsonString);

            result = Response.success(jsonArray, HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (final JSONException jsonException) {
            result = Response.error(new ParseError(jsonException));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders( ) throws AuthFailureError {

        // Volley's base request returns an immutable empty map, so it is swapped for a HashMap
        // before put; a non-empty map from super is used as is.
        Map<String, String> headers = super.getHeaders();

        if ((headers == null) || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        headers.put("Cookie", this.getSessionCookie());

        return headers;
    }

    /**
     * Each value is appended with a trailing ';', e.g. ["connect.sid=abc; Path=/", "x=1"] gives
     * "connect.sid=abc; Path=/;x=1;", stored whole. A response without connect.sid leaves the
     * stored id unchanged, and a null list does nothing.
     */
    private void saveCookies( final List<String> cookies ) {
        if (cookies != null) {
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
     * Read on every getHeaders call, so it reflects the most recently saved session.
     */
    private String getSessionCookie( ) {
        return DataService.getInstance().getSessionId();
    }
}
