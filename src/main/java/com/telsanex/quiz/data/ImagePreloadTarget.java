/*
 * Picasso target for DataService.preloadImage: logs each stage, removes itself from the service's
 * preloadTargets list once loading ends, and reports success or "Error" to an optional callback.
 */
package com.telsanex.quiz.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.telsanex.quiz.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class ImagePreloadTarget implements Target {
    final DataService service;
    final String url;
    final DataService.Callback callback;

    ImagePreloadTarget(DataService service, String url, DataService.Callback callback) {
        this.service = service;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        LogUtils.logWarning(DataService.logTag, "picasso success : " + url);
        // Removal drops the strong reference that kept Picasso, which holds targets only weakly,
        // from losing this target mid-load.
        service.preloadTargets.remove(this);
        // setUser passes a null callback for cover preloads, hence the check.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        LogUtils.logWarning(DataService.logTag, "picasso error : " + url);
        service.preloadTargets.remove(this);
        if (callback != null) {
            callback.onError("Error");
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        LogUtils.logWarning(DataService.logTag, "picasso prepareload : " + url);
    }
}
