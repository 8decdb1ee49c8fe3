/*
 * Maps the ranking reply, a top-level JSON array, into RankUser beans with the shared Gson, in
 * reply order, and passes the list to onSuccess.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.RankUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class RankingListener implements Response.Listener<JSONArray> {
    final DataService service;
    final DataService.Callback callback;

    RankingListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONArray obj) {
        try {
            List<RankUser> users = new ArrayList<>();
            for (int i = 0; i < obj.length(); i++) {
                // Each element goes through getJSONObject, which throws on an element that is not
                // an object and leaves the loop for the catch.
                RankUser user = service.gson.fromJson(obj.getJSONObject(i).toString(), RankUser.class);

                users.add(user);
            }

            callback.onSuccess(users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
