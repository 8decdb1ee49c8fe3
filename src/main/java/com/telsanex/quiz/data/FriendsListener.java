/*
 * Maps the /users/me/friends reply, a top-level JSON array, into User beans with the shared Gson
 * and passes the list to onSuccess in reply order.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class FriendsListener implements Response.Listener<JSONArray> {
    final DataService service;
    final DataService.Callback callback;

    FriendsListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONArray obj) {
        try {
            List<User> friends = new ArrayList<>();
            for (int i = 0; i < obj.length(); i++) {
                // getJSONObject throws on an element that is not a JSON object, which ends the
                // loop in the catch block.
                User objectSaved = service.gson.fromJson(obj.getJSONObject(i).toString(), User.class);

                friends.add(objectSaved);
            }

            callback.onSuccess(friends);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
