/*
 * Success half of markNotificationRead: ignores the reply body and, when a callback was given,
 * reports the fixed string "ok" through onSuccess.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;

import org.json.JSONObject;

class MarkReadListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    MarkReadListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        if (callback != null) {
            callback.onSuccess("ok");
        }
    }
}
