/*
 * Handles the reply to the user update PUT: maps it to a User, refreshes the stored id and the
 * in-memory User, writes the raw JSON to local storage through SyncAdapter, and returns the User's
 * toString.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.sync.SyncAdapter;
import com.telsanex.quiz.util.LogUtils;

import org.json.JSONObject;

class UpdateUserListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    UpdateUserListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        LogUtils.logWarning(DataService.logTag, "Setup user: " + obj);
        User objectSaved = service.gson.fromJson(obj.toString(), User.class);
        service.setUserId(objectSaved.getId());
        service.setUser(objectSaved);
        // The raw reply text goes to SyncAdapter, not a re-serialized User.
        SyncAdapter.syncMainUser(service.context, obj.toString());
        callback.onSuccess(objectSaved.toString());
    }
}
