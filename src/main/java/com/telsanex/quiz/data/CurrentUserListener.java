/*
 * Handles the /users/me reply: maps it to a User, stores its id in preferences and the User in
 * memory through the service, then returns the User's toString to the caller.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.util.LogUtils;

import org.json.JSONObject;

class CurrentUserListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    CurrentUserListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        LogUtils.logWarning(DataService.logTag, "Refresh user ! " + obj);
        User objectSaved = service.gson.fromJson(obj.toString(), User.class);
        service.setUserId(objectSaved.getId());
        // setUser also starts preloading the cover image when the User has one.
        service.setUser(objectSaved);
        callback.onSuccess(objectSaved.toString());
    }
}
