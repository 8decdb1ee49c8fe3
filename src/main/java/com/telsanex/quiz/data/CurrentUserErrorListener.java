/*
 * Error half of fetchCurrentUser: unlike most error listeners here, it forwards the VolleyError's
 * message to onError, which may be null when Volley gives no message.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CurrentUserErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    CurrentUserErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error.getMessage());
    }
}
