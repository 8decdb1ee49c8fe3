/*
 * Error half of guestConnect: handleAuthError may log the user out on a 400 or 401 status before
 * the caller receives "Error" through onError.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GuestConnectErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    GuestConnectErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.handleAuthError(error);
        callback.onError("Error");
    }
}
