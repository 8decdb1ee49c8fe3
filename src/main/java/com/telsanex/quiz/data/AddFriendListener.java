/*
 * Success half of the addFriend request: logs the server's JSON reply and calls onSuccess with
 * null, so no User reaches the callback despite its Callback<User> type.
 */
package com.telsanex.quiz.data;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class AddFriendListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    AddFriendListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        Log.w("TAG", "OK : " + obj);
        callback.onSuccess(null);
    }
}
