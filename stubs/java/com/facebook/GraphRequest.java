// Stand-in for the Facebook SDK's GraphRequest: /me and /me/friends asked of the stand-in server, answered on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private interface ResponseCallback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final ResponseCallback callback;

    private GraphRequest(AccessToken accessToken, String path, ResponseCallback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", new ResponseCallback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", new ResponseCallback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject json = response.getJSONObject();
                    callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
                }
            }
        });
    }

    /** Runs the request on a background thread; the callback is called on the main thread. */
    public void executeAsync() {
        // This executeAsync returns nothing, whereas the SDK's executeAsync returns a
        // GraphRequestAsyncTask.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                try {
                    // Request URLs are built on the manifest's ServerUrl rather than Facebook's
                    // Graph API host.
                    String url = FacebookSdk.getServerUrl() + path;
                    if (accessToken != null) {
                        url += "?access_token=" + Uri.encode(accessToken.getToken());
                    }
                    response = new GraphResponse(request("GET", url, null));
                } catch (FacebookException e) {
                    Log.w("GraphRequest", path + " failed", e);
                    // A failure gives a response whose JSON is null and which holds no error
                    // detail; the SDK's GraphResponse reports the cause through getError.
                    response = new GraphResponse(null);
                }
                final GraphResponse result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(result);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    /** One JSON exchange with the stand-in server; a refused request or a network fault throws. */
    static JSONObject request(String method, String url, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            connection.disconnect();
            String text = bytes.toString("UTF-8");
            if (status >= 400) {
                throw new FacebookException("HTTP " + status + " " + method + " " + url + ": " + text);
            }
            return new JSONObject(text);
        } catch (IOException | JSONException e) {
            throw new FacebookException(method + " " + url + " failed", e);
        }
    }
}
