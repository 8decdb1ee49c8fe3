/*
 * Turns the carousel reply, a JSON object, into a list of CarouselItem beans with the service's
 * shared Gson and hands the list to onSuccess.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.CarouselItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CarouselListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    CarouselListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        try {
            List<CarouselItem> carouselItems = new ArrayList<>();
            // Items sit under the "array" key. A missing key or a non-object element throws, and
            // the caller gets onError(null).
            JSONArray array = obj.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into JSON text for Gson; reply fields with no
                // matching bean field are ignored, and missing ones keep their defaults.
                CarouselItem item = service.gson.fromJson(array.getJSONObject(i).toString(), CarouselItem.class);

                carouselItems.add(item);
            }

            // An empty array still succeeds, with an empty list.
            callback.onSuccess(carouselItems);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(null);
        }
    }
}
