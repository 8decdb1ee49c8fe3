/*
 * Runs the app's sign-in flows through DataService: Facebook connect with the stored token, guest
 * connect, guest sign-up, and first Facebook login. Each flow makes one DataService call. On
 * success it syncs the main user through SyncAdapter and then passes the user id to the caller's
 * callback, which may be null. Failures are logged and passed on as errors. DataService flags link
 * the flows: onFacebookLogin and the token tracker set failure flags, and upgradeUser reads them
 * to choose between refreshing the current user and retrying the Facebook connect.
 */
package com.telsanex.quiz.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.sync.SyncAdapter;
import com.telsanex.quiz.data.sync.SyncUtils;
import com.telsanex.quiz.util.LogUtils;

public class LoginUtils {
    /**
     * Tag for the "[SYNC]" warning lines written by the connect and sign-up flows.
     */
    final static String logTag = "TAG-"+LoginUtils.class.getSimpleName();

    /**
     * Abstract, so subclasses supply onSuccess for the LoginResult. Cancel and error both show the
     * same err_login toast, so only the log line tells them apart. The stored context is used to
     * build that toast.
     */
    public static abstract class SimpleFacebookCallback implements FacebookCallback<LoginResult> {
        private Context context;

        public SimpleFacebookCallback(Context context){
            this.context = context;
        }

        @Override
        public void onCancel() {
            Log.w("TAG", "Facebook login cancelled");
            Toast.makeText(context, context.getString(R.string.err_login), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Log.w("TAG", "Facebook login error", error);
            Toast.makeText(context, context.getString(R.string.err_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The token is read from DataService when this is called, so callers must store a new token
     * first, as onFacebookLogin and the token tracker do. On success the Facebook flag is set, the
     * main user is synced and a friends sync is requested, all before the caller's callback runs.
     */
    public static void connectFacebook(final Context context, final DataService.Callback<String> callback) {
        // Connect the user with the stored facebook token
        String token = DataService.getInstance().getFacebookToken();
        DataService.getInstance().connectFacebook(token, new DataService.Callback<String>() {
            @Override
            public void onError(String msg) {
                onFacebookConnectFailed(msg);
            }

            @Override
            public void onSuccess(String userId) {
                onFacebookConnected(userId);
            }

            public void onFacebookConnected(String userId) {
                LogUtils.logWarning(logTag, "[SYNC] -> FB Connect Response : "+userId);
                // Setting the flag here means every successful connect marks it, including retries
                // from upgradeUser and the token tracker, not only first logins.
                DataService.getInstance().setFacebookConnected(true);
                SyncAdapter.syncMainUser(context, userId);
                // Only the Facebook path requests a friends sync; the guest connect and sign-up
                // paths do not.
                SyncUtils.requestFriendsSync();
                if(callback != null) {
                    callback.onSuccess(userId);
                }
            }


            public void onFacebookConnectFailed(String msg) {
                LogUtils.logWarning(logTag, "[SYNC] -> FB Connect Error!!!! "+msg);
                if(callback != null){
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * Mirrors connectFacebook with the stored guest token, but sets no Facebook flag and requests
     * no friends sync. The failure log leaves out the message, which still reaches the callback.
     */
    public static void guestConnect(final Context context, final DataService.Callback<String> callback) {
        String token = DataService.getInstance().getGuestToken();
        DataService.getInstance().guestConnect(token, new DataService.Callback<String>(){

            @Override
            public void onSuccess(String msg){
                onGuestConnected(msg);
            }
            @Override
            public void onError(String msg){
                onGuestConnectFailed(msg);
            }

            public void onGuestConnected(String userId) {
                LogUtils.logWarning(logTag, "[SYNC] -> Guest Connect Response : "+userId);
                SyncAdapter.syncMainUser(context, userId);
                if(callback != null) {
                    callback.onSuccess(userId);
                }
            }


            public void onGuestConnectFailed(String msg) {
                LogUtils.logWarning(logTag, "[SYNC] -> Guest Connect Error!!!!");
                if(callback != null){
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * Creates a new account from the given pseudo instead of a stored token; a successful sign-up
     * is then synced like a connect.
     */
    public static void signUpGuest(final Context context, String pseudo, final DataService.Callback<String> callback) {
        DataService.getInstance().signUp(pseudo, new DataService.Callback<String>() {
            @Override
            public void onSuccess(String userId) {
                onGuestSignUp(userId);
            }

            @Override
            public void onError(String msg) {
                onSignUpError(msg);
            }

            public void onGuestSignUp(String userId) {
                LogUtils.logWarning(logTag, "[SYNC] -> Guest Signup Response : " + userId);
                SyncAdapter.syncMainUser(context, userId);
                if(callback != null) {
                    callback.onSuccess(userId);
                }
            }

            public void onSignUpError(String msg) {
                LogUtils.logWarning(logTag, "[SYNC] -> Guest Signup Error!!!!");
                if(callback != null) {
                    callback.onError(msg);
                }
            }

        });
    }

    /**
     * Order matters: the guest token is cleared and the new token stored before connectFacebook
     * reads it. The connected flag is set before the server answers. On failure, the
     * upgrade-failed mark makes the next upgradeUser call retry the connect.
     */
    public static void onFacebookLogin(Context context, String token){
        // Save token & connect
        DataService.getInstance().clearGuestToken();
        DataService.getInstance().setFacebookConnected(true);
        DataService.getInstance().setFacebookToken(token);
        connectFacebook(context, new SimpleCallback<String>(){
            @Override
            public void onError(String result) {
                // The base SimpleCallback.onError does nothing; only the lines after it add
                // behaviour.
                super.onError(result);
                StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_user, R.string.stats_user_fb_first_start_failed);
                DataService.getInstance().markFacebookUpgradeFailed();
            }
        });
        // Tracked as soon as the connect has been issued, whatever its outcome; a failure adds the
        // separate failed event.
        StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_user, R.string.stats_user_fb_first_start);
    }

    // Refresh the current user, or retry the facebook connection after a failed upgrade
    public static synchronized void upgradeUser(final Context context) {
        // Taken only when neither failure flag is set. Otherwise the else branch retries the
        // Facebook connect.
        if(!DataService.getInstance().isFacebookUpgradeFailed() && !DataService.getInstance().isFacebookUpdateTokenFailed()) {
            DataService.getInstance().fetchCurrentUser(new SimpleCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    onUpgradeSuccess(result);
                }

                @Override
                public void onError(String result) {
                    onUpgradeFailed(result);
                }

                public void onUpgradeSuccess(String result) {
                    SyncAdapter.syncMainUser(context, result);
                }

                public void onUpgradeFailed(String result) {
                    // Reconnects only while DataService reports a connection, choosing Facebook or
                    // guest from the stored flag, with no callback. Otherwise nothing happens, and
                    // the flags stay as they were for the next call.
                    if(DataService.getInstance().isConnected()) {
                        if (DataService.getInstance().isFacebookConnected()) {
                            connectFacebook(context, null);
                        } else {
                            guestConnect(context, null);
                        }
                    }
                }
            });
        }else{
            // At least one failure flag is set here. On success exactly one flag is cleared,
            // upgrade-failed first. With both set, the first retry clears upgrade-failed and the
            // next call retries again and clears update-token-failed. On error nothing is cleared,
            // so the next call retries again.
            LogUtils.logMessage("An error occured while upgrading the user, will retry ...");
            connectFacebook(context, new SimpleCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    onUpgradeResult(result);
                }

                public void onUpgradeResult(String result){
                    if(DataService.getInstance().isFacebookUpgradeFailed()) {
                        StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_user, R.string.stats_user_fb_first_update_failed);
                        DataService.getInstance().clearFacebookUpgradeFailed();
                    }else {
                        StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_user, R.string.stats_user_fb_first_update);
                        DataService.getInstance().clearFacebookUpdateTokenFailed();
                    }
                }

            });
        }
    }

    /**
     * Holds the tracker made by startTokenTracking, so stopTokenTracking can stop it and drop the
     * reference.
     */
    private static AccessTokenTracker accessTokenTracker;

    public static void startTokenTracking(final Context context){
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.w("TAG", "FB TOKEN CHANGE : "+currentAccessToken+" / "+oldAccessToken);
                // Acts only when one token replaces another. A first token (old is null) or a
                // cleared token (current is null) is only logged.
                if(currentAccessToken != null && oldAccessToken != null){
                    StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_user, R.string.stats_user_fb_update_token);
                    // Stored before connectFacebook, which reads the token from DataService rather
                    // than taking it as an argument.
                    DataService.getInstance().setFacebookToken(currentAccessToken.getToken());
                    connectFacebook(context, new SimpleCallback<String>(){
                        @Override
                        public void onError(String result) {
                            super.onError(result);
                            StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_user, R.string.stats_user_fb_update_token_failed);
                            // Makes the next upgradeUser call take its retry branch.
                            DataService.getInstance().markFacebookUpdateTokenFailed();
                        }
                    });
                }
            }
        };
    }

    /**
     * Precondition: startTokenTracking must have run first, since the field is dereferenced
     * without a check.
     */
    public static void stopTokenTracking(){
        accessTokenTracker.stopTracking();
        accessTokenTracker = null;
    }

}
