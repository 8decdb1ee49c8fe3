/*
 * Error half of fetchThemes: drops the VolleyError and calls onError with null, so callers cannot
 * tell a network failure from a server error.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ThemesErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    ThemesErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(null);
    }
}
