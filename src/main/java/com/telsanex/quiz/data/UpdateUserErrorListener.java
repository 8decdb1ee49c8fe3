/*
 * Error half of updateUser: ignores the VolleyError and reports the fixed string "Error"; the
 * in-memory and stored user stay as they were before the PUT.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UpdateUserErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    UpdateUserErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError("Error");
    }
}
