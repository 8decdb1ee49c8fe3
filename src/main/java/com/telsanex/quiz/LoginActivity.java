/*
 * Login screen offering Facebook login and guest sign-up by e-mail. For Facebook, the LoginButton
 * reports through the CallbackManager, which onActivityResult feeds. FacebookLoginCallback then
 * stores the token and calls loginWithFacebook, and FacebookConnectCallback either opens
 * MainActivity or restores the button. For guests, showForm slides the e-mail form up, and
 * guestConnect sends the sign-up. GuestSignUpCallback then opens MainActivity after a short delay
 * or restores the submit button. The nested callbacks are static classes that hold an explicit
 * LoginActivity reference and reach its package-private fields.
 */
package com.telsanex.quiz;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.android.utils.StringUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.ui.activity.MainActivity;
import com.telsanex.quiz.ui.view.SmoothInterpolator;
import com.urbanairship.UAirship;

import java.util.Arrays;

public class LoginActivity extends Activity {

    /**
     * Created in onCreate. onActivityResult depends on it, so it must exist before the Facebook
     * login returns.
     */
    private CallbackManager callbackManager;
    private int animationDuration = 500;

    /**
     * Guards expandForm and collapseForm so each animation runs only on a real state change. It
     * starts false, so the first showForm expands.
     */
    private boolean formVisible;
    /**
     * collapsedOffset only serves to work out slideRange. slideRange is the translationY in pixels
     * of the collapsed mainContainer.
     */
    private int collapsedOffset, slideRange;

    /**
     * These view fields stay package-private because LoginActivity$$ViewInjector assigns them
     * directly during ButterKnife.inject.
     */
    ProgressBar progressFacebook;

    ProgressBar progressGuest;

    LoginButton loginButton;

    Button guestButton;

    Button goLoginGuestButton;

    EditText emailField;

    ViewGroup mainContainer, fullContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        setContentView(R.layout.activity_login);
        // Must run after setContentView, because every view field used below is null until it
        // does.
        ButterKnife.inject(this);

        // Any touch on the outer container collapses the e-mail form.
        fullContainer.setOnTouchListener(new CollapseFormTouchListener(this));

        collapsedOffset = getResources().getDimensionPixelSize(R.dimen.login_collapsed_offset);
        // slideRange excludes the collapsed offset. For example, a range of 400px with an offset
        // of 100px gives 300px, and collapsing then animates from 0 to 300, where expanding starts.
        slideRange = getResources().getDimensionPixelSize(R.dimen.login_slide_range) - collapsedOffset;

        // The read permissions are set on the button before the login starts.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
        callbackManager = CallbackManager.Factory.create();

        // The activity is passed both as the target for callbacks and as the Context that
        // SimpleFacebookCallback needs.
        loginButton.registerCallback(callbackManager, new FacebookLoginCallback(this, this));

        // Submitting from the keyboard does the same as pressing the submit button.
        emailField.setOnEditorActionListener(new EmailDoneListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        //tracking
        String analyticsPath = getResources().getString(R.string.page_login);
        // Runs on every resume, so returning to this screen counts as a new page view.
        StatUtils.trackPage(analyticsPath);
    }

    /**
     * Utilisé par le bouton "valider mon e-mail" pour connecter un utilisateur.
     * Le formulaire doit être complet
     *
     * @param view Le bouton "valider mon e-mail" pour le faire disparaitre lorsque on charge
     */
    public void guestConnect(final View view) {
        // Clears any earlier error so that a valid retry does not keep the old message.
        emailField.setError(null);
        final String email = emailField.getText().toString();

        // An empty e-mail only sets the required-field error. No request is sent and the button
        // stays visible.
        if (StringUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_activity_field_required));
        } else {
            // Hides the submit button while the request runs. GuestSignUpCallback shows it again on
            // failure.
            view.setVisibility(View.INVISIBLE);
            progressGuest.setVisibility(View.VISIBLE);

            // The callback gets the submit view so it can show it again on failure.
            LoginUtils.signUpGuest(this, email, new GuestSignUpCallback(this, view));
        }
    }

    /**
     * Connexion à notre serveur après la connexion Facebook
     */
    public void loginWithFacebook() {
        // The spinner stays visible until FacebookConnectCallback hides it on failure or the
        // activity finishes.
        progressFacebook.setVisibility(View.VISIBLE);

        LoginUtils.connectFacebook(this, new FacebookConnectCallback(this));
    }


    /**
     * Stores the push channel id in DataService before leaving, then starts MainActivity.
     */
    final void openMainActivity() {
        //register uairship
        DataService.getInstance().setUairshipToken(
                UAirship.shared().getPushManager().getChannelId());

        //nav
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // The extra "origin" carries this class's full name.
        intent.putExtra("origin", LoginActivity.class.getName());
        startActivity(intent);
        // Finishing removes the login screen, so Back from MainActivity does not come back here.
        finish();
    }

    /**
     * Ouvre le formulaire d'email. Le clic est déclenché par le user sur le bouton
     * "Valider mon email" - mode anonyme
     *
     * @param view La vue ne sert pas à grand chose
     */
    public void showForm(View view) {
        expandForm();
    }

    /**
     * Hides the guest button and slides mainContainer from slideRange up to 0. It does nothing if
     * the form is already open.
     */
    private void expandForm() {
        if (!formVisible) {
            guestButton.setVisibility(View.GONE);
            formVisible = true;
            ObjectAnimator expandAnim = ObjectAnimator.ofFloat(mainContainer, "translationY", slideRange, 0);
            expandAnim.setDuration(animationDuration);
            expandAnim.setInterpolator(new SmoothInterpolator());
            expandAnim.start();
        }
    }

    /**
     * Hides the keyboard and clears the error, shows the guest button again and slides
     * mainContainer from 0 down to slideRange. Package-private so the nested listeners can call
     * it.
     */
    final void collapseForm() {
        if (formVisible) {
            UiUtils.hideKeyboard(emailField);
            emailField.setError(null);
            guestButton.setVisibility(View.VISIBLE);
            formVisible = false;
            ObjectAnimator collapseAnim = ObjectAnimator.ofFloat(mainContainer, "translationY", 0, slideRange);
            collapseAnim.setDuration(animationDuration);
            collapseAnim.setInterpolator(new SmoothInterpolator());
            collapseAnim.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook CallbackManager, which is how FacebookLoginCallback
        // receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collapses the form on any touch of the background, including the first touch down.
     */
    private static class CollapseFormTouchListener implements View.OnTouchListener {

        final LoginActivity activity;

        CollapseFormTouchListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            this.activity.collapseForm();
            // Returns false so the touch is not consumed and normal touch handling goes on.
            return false;
        }
    }

    private static class FacebookLoginCallback extends LoginUtils.SimpleFacebookCallback {

        final LoginActivity activity;

        FacebookLoginCallback(LoginActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onSuccess(LoginResult result) {
            this.handleLoginResult(result);
        }

        /**
         * The Facebook token is saved in DataService before loginWithFacebook, so the server call
         * can use it.
         */
        public void handleLoginResult(LoginResult result) {
            // Disabled to block a second login while the server call runs. FacebookConnectCallback
            // re-enables it on failure.
            this.activity.loginButton.setEnabled(false);
            DataService.getInstance().setFacebookToken(result.getAccessToken().getToken());
            this.activity.loginWithFacebook();
        }
    }

    /**
     * Only the IME "Done" action is handled. Other actions return false and keep their default
     * behaviour.
     */
    private static class EmailDoneListener implements TextView.OnEditorActionListener {

        final LoginActivity activity;

        EmailDoneListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The form collapses before the submit, so the keyboard is hidden even when the
                // e-mail is empty.
                this.activity.collapseForm();
                // Passes goLoginGuestButton as the view to hide, just as a tap on that button
                // would.
                this.activity.guestConnect(this.activity.goLoginGuestButton);
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }
    }

    /**
     * Result of the guest sign-up. The view is the submit button that guestConnect hid.
     */
    private static class GuestSignUpCallback implements DataService.Callback<String> {

        final LoginActivity activity;
        final View view;

        GuestSignUpCallback(LoginActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onSuccess(String data) {
            this.onGuestLoginSuccess(data);
        }

        @Override
        public void onError(String data) {
            this.onGuestLoginFailure(data);
        }

        public void onGuestLoginSuccess(String data) {
            StatUtils.trackEvent(R.string.event_user_connection, R.string.event_user_connection_user_account,
                    R.string.event_user_connection_user_account_new);
            // small delay so the progress bar is visible
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, so openMainActivity runs on the UI thread whichever
            // thread delivers the success.
            handler.postDelayed(new OpenMainActivityTask(this), 500L);
        }

        /**
         * Shows a toast, hides the spinner and shows the submit button again so the user can
         * retry.
         */
        public void onGuestLoginFailure(String data) {
            Toast.makeText(this.activity, this.activity.getString(R.string.toast_connect_exception), Toast.LENGTH_SHORT).show();
            this.activity.progressGuest.setVisibility(View.GONE);
            this.view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted by GuestSignUpCallback. It reaches the activity through the callback it was given.
     */
    private static class OpenMainActivityTask implements Runnable {

        final GuestSignUpCallback callback;

        OpenMainActivityTask(GuestSignUpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.activity.openMainActivity();
        }
    }

    /**
     * Result of the server login that follows a successful Facebook login.
     */
    private static class FacebookConnectCallback implements DataService.Callback<String> {

        final LoginActivity activity;

        FacebookConnectCallback(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String data) {
            this.onLoginSuccess(data);
        }

        @Override
        public void onError(String data) {
            this.onLoginFailure(data);
        }

        /**
         * Logs the connection event and then opens MainActivity right away, with no delay, unlike
         * the guest path.
         */
        public void onLoginSuccess(String data) {
            StatUtils.trackEvent(R.string.event_user_connection, R.string.event_user_connection_user_account,
                    R.string.event_user_connection_user_account_connection);
            this.activity.openMainActivity();
        }

        /**
         * Calls DataService.logout and shows a toast. It then re-enables the LoginButton that
         * handleLoginResult disabled and hides the spinner so the user can try again.
         */
        public void onLoginFailure(String data) {
            DataService.getInstance().logout();
            Toast.makeText(this.activity, this.activity.getString(R.string.toast_connect_exception), Toast.LENGTH_SHORT).show();
            this.activity.loginButton.setEnabled(true);
            this.activity.progressFacebook.setVisibility(View.GONE);
        }
    }
}
