/*
 * Friends screen that offers to share an add-friend link or to invite Facebook friends. An
 * invitation tries the Facebook message dialog first, then the share dialog, then the generic
 * share, moving on only when the previous call returns false.
 */
package com.telsanex.quiz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.android.utils.SocialUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;

public class FriendsActivity extends BaseActivity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The callback manager is created before any dialog can be shown, and every activity
        // result is forwarded to it, which is how the Facebook SDK reports dialog outcomes.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_out_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_friends;
    }

    public void shareFriends(View view) {
        SocialUtils.shareAddFriend(this);
    }

    public void inviteFriends(View view) {
        // Without a Facebook connection the tap does nothing.
        if (DataService.getInstance().isFacebookConnected()) {
            String msg = getString(R.string.invite);
            if (!SocialUtils.showMessageDialog(this, callbackManager, msg)) {
                if (!SocialUtils.showShareDialog(this, callbackManager, msg)) {
                    SocialUtils.shareAddFriend(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result here completes the round trip started by the dialogs in
        // inviteFriends.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
