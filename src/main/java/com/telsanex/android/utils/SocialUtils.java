/*
 * Starts sharing flows for inviting friends: a plain-text Android chooser, or a Facebook message
 * or share dialog for a link. Each flow records a social share event through StatUtils, so
 * StatUtils.init must have run first. The Facebook dialogs report their outcome to a
 * ShareCallback, which records a done, cancel or error event. That callback is attached only when
 * the caller passes a CallbackManager.
 */
package com.telsanex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;

public class SocialUtils {

    public static void shareAddFriend(Context context) {
        String shareTitle = context.getString(R.string.share_url);
        // The link is the share_url string followed by "/add-friend.html?id=" and the current
        // user's qwiztag. The same share_url string is also passed as the title.
        String share = context.getString(R.string.share_url) + "/add-friend.html?id=" + DataService.getInstance().getUser().getQwiztag();
        shareText(context, shareTitle, share);
    }

    public static void shareText(Context context, String shareTitle, String sharedUrl) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String text = "Viens jouer avec moi à Qwiz : " + shareTitle;
        // With an empty or null URL only the invitation sentence is sent. Otherwise a second
        // paragraph asking to be added as a friend, ending with the URL, is appended.
        if (TextUtils.isEmpty(sharedUrl)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\nEt n'oublie pas de m'ajouter dans ta liste d'amis en cliquant sur le lien suivant : " + sharedUrl);
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Une découverte bien sympa !");
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Partagez Qwiz !"));

        // This event is tracked as soon as the chooser is opened, before the user picks an app or
        // sends anything.
        StatUtils.trackEvent(R.string.stats_category_social, R.string.stats_action_share, R.string.stats_label_share_chooser);
    }

    /**
     * Returns true only when the dialog was actually shown. When link content cannot be shown,
     * nothing is displayed or tracked.
     */
    public static boolean showMessageDialog(Activity activity, CallbackManager callbackManager, String url) {

        ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();

        boolean shouldShow = false;
        MessageDialog dialog = new MessageDialog(activity);

        // Without a CallbackManager the dialog still opens, but no done, cancel or error event is
        // ever recorded.
        if (callbackManager != null)
            dialog.registerCallback(callbackManager, new ShareCallback());

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            dialog.show(shareContent);
            shouldShow = true;
            StatUtils.trackEvent(R.string.stats_category_social, R.string.stats_action_share, R.string.stats_label_share_facebook);
        }

        return shouldShow;
    }

    /**
     * Works the same way as showMessageDialog but opens a Facebook share dialog, and likewise
     * returns true only when it is shown.
     */
    public static boolean showShareDialog(Activity activity, CallbackManager callbackManager, String url) {

        ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();

        boolean shouldShow = false;
        ShareDialog dialog = new ShareDialog(activity);

        if (callbackManager != null)
            dialog.registerCallback(callbackManager, new ShareCallback());

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            dialog.show(shareContent);
            shouldShow = true;
            StatUtils.trackEvent(R.string.stats_category_social, R.string.stats_action_share, R.string.stats_label_share_facebook);
        }

        return shouldShow;
    }

    /**
     * Turns each Facebook share outcome into a StatUtils event in the social/share category, with
     * a label for success, cancel or error.
     */
    private static class ShareCallback implements FacebookCallback {

        @Override
        public void onSuccess(Object result) {
            // The raw FacebookCallback interface passes Object, so the result is cast to
            // Sharer.Result here.
            handleSuccess((Sharer.Result) result);
        }

        public void handleSuccess(Sharer.Result result) {
            Log.w("TAG", "Share success");
            StatUtils.trackEvent(R.string.stats_category_social, R.string.stats_action_share, R.string.stats_label_share_done);
        }

        @Override
        public void onCancel() {
            Log.w("TAG", "Share cancel");
            StatUtils.trackEvent(R.string.stats_category_social, R.string.stats_action_share, R.string.stats_label_share_cancel);
        }

        @Override
        public void onError(FacebookException error) {
            Log.w("TAG", "Share error");
            StatUtils.trackEvent(R.string.stats_category_social, R.string.stats_action_share, R.string.stats_label_share_error);
        }

    }

}
