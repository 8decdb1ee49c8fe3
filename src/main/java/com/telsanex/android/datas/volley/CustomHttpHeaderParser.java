package com.telsanex.android.datas.volley;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomHttpHeaderParser extends HttpHeaderParser {

    /**
     * Lifetimes count from the local clock at parse time, and the response's caching headers are
     * ignored. serverDate stays 0 when there is no Date header.
     */
    public static Cache.Entry createCacheEntry( NetworkResponse response ) {
        Map<String, String> headers = response.headers;

        long now = System.currentTimeMillis();

        final String serverEtag = headers.get("ETag");
        final String headerDate = headers.get("Date");

        long serverDate = 0;
        if (headerDate != null) {
            serverDate = parseDateAsEpoch(headerDate);
        }

        // Entry expires after 6 hours and is refreshed after 5 minutes
        final long ttl = now + 21600000L;
        final long softExpire = now + 300000L;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.ttl = ttl;
        entry.softTtl = softExpire;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * The values of every Set-Cookie header of the response (the header map keeps only one), or
     * null when the response has no header list.
     */
    public static List<String> parseCookies( NetworkResponse response ) {
        if (response.allHeaders == null) {
            return null;
        }

        List<String> cookies = new ArrayList<>();
        for (Header header : response.allHeaders) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                cookies.add(header.getValue());
            }
        }

        return cookies;
    }
}
