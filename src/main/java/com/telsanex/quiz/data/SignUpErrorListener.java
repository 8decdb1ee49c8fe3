/*
 * Error half of signUp: reports the fixed string "Error" through onError and, unlike the connect
 * listeners, does not call handleAuthError, so no logout follows.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SignUpErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    SignUpErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError("Error");
    }
}
