/*
 * Success half of registerDevice: logs the server's reply as a warning and calls onSuccess with
 * null; when the call comes from sendDeviceTokens, the receiver is DeviceTokenCallback.
 */
package com.telsanex.quiz.data;

import com.android.volley.Response;
import com.telsanex.quiz.util.LogUtils;

import org.json.JSONObject;

class RegisterDeviceListener implements Response.Listener<JSONObject> {
    final DataService service;
    final DataService.Callback callback;

    RegisterDeviceListener(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        LogUtils.logWarning(DataService.logTag, "Setup device id: " + obj);

        callback.onSuccess(null);
    }
}
