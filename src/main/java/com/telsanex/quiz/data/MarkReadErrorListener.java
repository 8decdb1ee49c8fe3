/*
 * Error half of markNotificationRead: accepts a null callback, so a notification can be marked
 * read without anyone listening, and otherwise reports failure with a null result.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MarkReadErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    MarkReadErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onError(null);
        }
    }
}
