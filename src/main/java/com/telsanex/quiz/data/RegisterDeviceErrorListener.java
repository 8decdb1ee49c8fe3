/*
 * Error half of registerDevice: passes "Error : " plus the VolleyError's message to onError; with
 * no message, string concatenation makes the text end in "null".
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RegisterDeviceErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    RegisterDeviceErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError("Error : " + error.getMessage());
    }
}
