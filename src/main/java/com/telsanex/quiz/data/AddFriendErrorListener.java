/*
 * Error half of the request that DataService.addFriend queues: logs the Volley error with its
 * message, then calls onError on the caller's callback.
 */
package com.telsanex.quiz.data;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AddFriendErrorListener implements Response.ErrorListener {
    final DataService service;
    final DataService.Callback callback;

    AddFriendErrorListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w("TAG", "Error : " + error + " / " + error.getMessage());
        // The result is always null, so callers learn only that the request failed.
        callback.onError(null);
    }
}
