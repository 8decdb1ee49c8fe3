/*
 * Fixed callback for sendDeviceTokens: the registration result is only logged, as a debug line on
 * success and a warning on failure.
 */
package com.telsanex.quiz.data;

import android.util.Log;

class DeviceTokenCallback implements DataService.Callback {
    final DataService service;

    DeviceTokenCallback(DataService service) {
        this.service = service;
    }

    @Override
    public void onError(Object result) {
        // The cast expects a String or null, which the register-device listeners supply.
        handleError((String) result);
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((String) result);
    }

    public void handleSuccess(String result) {
        Log.d("TAG", "DeviceIds Sent !");
    }

    public void handleError(String result) {
        Log.w("TAG", "Error on sending DeviceIds");
    }
}
