/*
 * Binds LoginActivity's widgets by resource id and clears them again. inject looks up each
 * required view in the source, casts it to the field's widget type and stores it on the target
 * activity. reset nulls the same eight fields so the activity no longer holds references to its
 * views.
 */
package com.telsanex.quiz;

import android.view.View;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject (final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails if the id is missing from the layout. The string is only the
        // field description used in that error message.
        view = (View) finder.findRequiredView(source, R.id.progress_fb, "field 'progressFB'");
        // castView fails with that description if the view is not of the expected widget type, for
        // example if btn_login were a plain Button instead of a LoginButton.
        target.progressFacebook = (android.widget.ProgressBar) finder.castView(view, R.id.progress_fb, "field 'progressFB'");

        view = (View) finder.findRequiredView(source, R.id.progress_guest, "field 'progressGuest'");
        target.progressGuest = (android.widget.ProgressBar) finder.castView(view, R.id.progress_guest, "field 'progressGuest'");

        view = (View) finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
        target.loginButton = (com.facebook.login.widget.LoginButton) finder.castView(view, R.id.btn_login, "field 'btnLogin'");

        view = (View) finder.findRequiredView(source, R.id.btn_login_guest, "field 'btnLoginGuest'");
        target.guestButton = (android.widget.Button) finder.castView(view, R.id.btn_login_guest, "field 'btnLoginGuest'");

        view = (View) finder.findRequiredView(source, R.id.btn_go_login_guest, "field 'btnGoLoginGuest'");
        target.goLoginGuestButton = (android.widget.Button) finder.castView(view, R.id.btn_go_login_guest, "field 'btnGoLoginGuest'");

        view = (View) finder.findRequiredView(source, R.id.et_login, "field 'etLogin'");
        target.emailField = (android.widget.EditText) finder.castView(view, R.id.et_login, "field 'etLogin'");

        view = (View) finder.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
        target.mainContainer = (android.view.ViewGroup) finder.castView(view, R.id.main_container, "field 'mainContainer'");

        view = (View) finder.findRequiredView(source, R.id.full_container, "field 'fullContainer'");
        target.fullContainer = (android.view.ViewGroup) finder.castView(view, R.id.full_container, "field 'fullContainer'");
    }

    @Override
    public void reset (T target) {
        // Each field assigned in inject is set back to null here, so the two lists must be kept in
        // sync.
        target.progressFacebook = null;
        target.progressGuest = null;
        target.loginButton = null;
        target.guestButton = null;
        target.goLoginGuestButton = null;
        target.emailField = null;
        target.mainContainer = null;
        target.fullContainer = null;
    }
}
