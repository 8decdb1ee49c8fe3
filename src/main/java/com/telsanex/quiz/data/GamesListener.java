/*
 * Reads a page of finished games from the reply object's "array" member, maps each element to a
 * GameEnd with the shared Gson and passes the list to onSuccess.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.GameEnd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GamesListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    GamesListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        try {
            List<GameEnd> games = new ArrayList<>();
            // getJSONArray throws JSONException when the key is missing or does not hold an array.
            JSONArray array = obj.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                GameEnd game = service.gson.fromJson(array.getJSONObject(i).toString(), GameEnd.class);

                games.add(game);
            }

            callback.onSuccess(games);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
