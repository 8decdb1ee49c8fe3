/*
 * Maps the available-themes reply, a top-level JSON array, into Theme beans with the shared Gson,
 * in reply order, and passes the list to onSuccess.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.data.beans.Theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class ThemesListener implements Response.Listener<JSONArray> {
    final DataService service;
    final DataService.Callback callback;

    ThemesListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONArray obj) {
        try {
            List<Theme> themes = new ArrayList<>();
            for (int i = 0; i < obj.length(); i++) {
                // obj.get(i) accepts any element; calling toString on it gives Gson that element's
                // JSON text.
                Theme theme = service.gson.fromJson(obj.get(i).toString(), Theme.class);
                // Each child gets the parent's id before the theme is added. A leaf theme may come
                // without a children list.
                if (theme.getChildren() != null) {
                    for (Theme subTheme : theme.getChildren()) {
                        subTheme.setParentId(theme.getId());
                    }
                }
                // Only top-level themes go into the list; children stay reachable through
                // getChildren.
                themes.add(theme);
            }
            callback.onSuccess(themes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
