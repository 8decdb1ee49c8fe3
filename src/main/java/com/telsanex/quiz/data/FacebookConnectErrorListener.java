/*
 * Error half of connectFacebook: logs the failure, lets handleAuthError log the user out on a 400
 * or 401 status, and reports "Error" to the caller.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsanex.quiz.util.LogUtils;

class FacebookConnectErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    FacebookConnectErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.logWarning(DataService.logTag, "Connect : FB Error " + error.getMessage() + " / " + error);
        // This runs before the callback, so the caller already sees the cleared session
        // preferences.
        service.handleAuthError(error);
        callback.onError("Error");
    }
}
