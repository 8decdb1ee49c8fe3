/*
 * Maps one page of notifications from the reply object's "array" member into Notification beans
 * with the shared Gson and hands the list to onSuccess.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationsListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    NotificationsListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        try {
            List<Notification> notifications = new ArrayList<>();
            // Notifications sit under the "array" key. A missing key or a non-object element
            // throws, and the caller gets onError(null).
            JSONArray array = obj.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                // Elements are converted in reply order, so the list keeps the server's order.
                Notification notification = service.gson.fromJson(array.getJSONObject(i).toString(), Notification.class);

                notifications.add(notification);
            }

            // An empty array yields an empty list through onSuccess, not a call to onError.
            callback.onSuccess(notifications);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(null);
        }
    }
}
