package com.telsanex.quiz;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.facebook.CallbackManager;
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

/**
 * Login screen offering Facebook login or guest sign-up by email. The email form slides in and out
 * through mainContainer's translationY.
 */
public class LoginActivity extends Activity {

    private CallbackManager callbackManager;
    private int animationDuration = 500;

    private boolean formVisible;
    private int collapsedOffset, slideRange;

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
        ButterKnife.inject(this);

        // Any touch on the full container collapses the form.
        fullContainer.setOnTouchListener(new LoginActivity$1(this));

        collapsedOffset = getResources().getDimensionPixelSize(R.dimen.login_collapsed_offset);
        // slideRange excludes the collapsed offset. For example, a range of 400px with an offset
        // of 100px gives 300px, and collapsing then animates from 0 to 300, where expanding starts.
        slideRange = getResources().getDimensionPixelSize(R.dimen.login_slide_range) - collapsedOffset;

        loginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
        // Must exist before registerCallback below and before onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();

        loginButton.registerCallback(callbackManager, new LoginActivity$2(this, this));

        emailField.setOnEditorActionListener(new LoginActivity$3(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        //tracking
        String analyticsPath = getResources().getString(R.string.page_login);
        StatUtils.trackPage(analyticsPath);
    }

    /**
     * Utilisé par le bouton "valider mon e-mail" pour connecter un utilisateur.
     * Le formulaire doit être complet
     *
     * @param view Le bouton "valider mon e-mail" pour le faire disparaitre lorsque on charge
     */
    public void guestConnect(final View view) {
        // Clears any previous error so a resubmitted email starts without one.
        emailField.setError(null);
        final String email = emailField.getText().toString();

        // Only emptiness is checked here.
        if (StringUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_activity_field_required));
        } else {
            // Hides the submit button while the request runs. LoginActivity$4 shows it again on
            // failure.
            view.setVisibility(View.INVISIBLE);
            progressGuest.setVisibility(View.VISIBLE);

            LoginUtils.signUpGuest(this, email, new LoginActivity$4(this, view));
        }
    }

    /**
     * Connexion à notre serveur après la connexion Facebook
     */
    public void loginWithFacebook() {
        progressFacebook.setVisibility(View.VISIBLE);

        LoginUtils.connectFacebook(this, new LoginActivity$5(this));
    }


    /**
     * Package-private so the callback classes can call it. finish() removes the login screen, so
     * Back does not return here.
     */
    final void openMainActivity() {
        //register uairship
        DataService.getInstance().setUairshipToken(
                UAirship.shared().getPushManager().getChannelId());

        //nav
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("origin", LoginActivity.class.getName());
        startActivity(intent);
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

    private void expandForm() {
        // formVisible ensures the animation and button changes run only on an actual state change.
        if (!formVisible) {
            guestButton.setVisibility(View.GONE);
            formVisible = true;
            ObjectAnimator collapseAnim = ObjectAnimator.ofFloat(mainContainer, "translationY", slideRange, 0);
            collapseAnim.setDuration(animationDuration);
            collapseAnim.setInterpolator(new SmoothInterpolator());
            collapseAnim.start();
        }
    }

    final void collapseForm() {
        if (formVisible) {
            // Hides the keyboard and clears any error before the form slides away.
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
        // Forwards results to the Facebook CallbackManager, which is how LoginActivity$2 receives
        // the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
