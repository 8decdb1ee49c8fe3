// Stand-in for the Facebook SDK's ShareDialog: the Facebook share dialog cannot show here, so the app falls back to the system share.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** No Facebook app to share through: never. */
    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Reports to the registered callback that the dialog cannot show. */
    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("The Facebook share dialog cannot show here"));
        }
    }
}
