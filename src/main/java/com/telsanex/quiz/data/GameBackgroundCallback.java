/*
 * Adapts the image preload result for preloadGameBackground: both outcomes end in the caller's
 * onSuccess, with null after a loaded image and "Error" after a failed one; onError is never
 * called on the wrapped callback.
 */
package com.telsanex.quiz.data;

class GameBackgroundCallback implements DataService.Callback {
    final DataService service;
    final DataService.Callback callback;

    GameBackgroundCallback(DataService service, DataService.Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onError(Object result) {
        handleError((String) result);
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((String) result);
    }

    public void handleSuccess(String result) {
        callback.onSuccess(null);
    }

    public void handleError(String result) {
        callback.onSuccess("Error");
    }
}
