/*
 * Handles a successful Facebook login reply: maps it to a User, saves its id to preferences, keeps
 * the User in the service and returns the User's toString.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.util.LogUtils;

import org.json.JSONObject;

class FacebookConnectListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    FacebookConnectListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        LogUtils.logWarning(DataService.logTag, "FB connect : " + obj);
        User objectSaved = service.gson.fromJson(obj.toString(), User.class);
        // No guest token is saved on this path, only the id.
        service.setUserId(objectSaved.getId());
        service.setUser(objectSaved);
        callback.onSuccess(objectSaved.toString());
    }
}
