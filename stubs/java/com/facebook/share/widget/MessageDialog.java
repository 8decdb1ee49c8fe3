// Stand-in for the Facebook SDK's MessageDialog: the Facebook Messenger dialog cannot show here, so the app falls back to the system share.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Reports to the registered callback that the dialog cannot show. */
    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("The Facebook Messenger dialog cannot show here"));
        }
    }
}
