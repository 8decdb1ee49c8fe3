/*
 * Maps the /users/list reply, a top-level JSON array, into User beans with the shared Gson and
 * passes them to onSuccess in reply order.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class UsersByIdsListener implements Response.Listener<JSONArray> {
    final DataService service;
    final DataService.Callback callback;

    UsersByIdsListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONArray obj) {
        try {
            List<User> users = new ArrayList<>();
            for (int i = 0; i < obj.length(); i++) {
                // The list holds one User per array element, whatever the number of ids sent.
                User objectSaved = service.gson.fromJson(obj.getJSONObject(i).toString(), User.class);

                users.add(objectSaved);
            }

            callback.onSuccess(users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
