/*
 * Handles the anonymous login reply: maps it to a User, stores the id, saves the User's name as
 * the guest token, keeps the User in memory and returns its toString.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.util.LogUtils;

import org.json.JSONObject;

class GuestConnectListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    GuestConnectListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        LogUtils.logWarning(DataService.logTag, "Guest connect : " + obj);
        User objectSaved = service.gson.fromJson(obj.toString(), User.class);
        service.setUserId(objectSaved.getId());
        // The token written is the name field, which getGuestToken later reads back.
        service.setGuestToken(objectSaved.getName());
        service.setUser(objectSaved);
        callback.onSuccess(objectSaved.toString());
    }
}
