/*
 * Binds four views from a layout source onto the matching fields of a ProfileActivity and clears
 * them again on reset.
 */
package com.telsanex.quiz.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.login.widget.LoginButton;

public class ProfileActivity$$ViewInjector<T extends ProfileActivity> implements ButterKnife.Injector<T> {
    public ProfileActivity$$ViewInjector() {
    }

    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        // Each lookup is required; the quoted field name identifies the missing view in the error
        // raised when the id is absent, and castView checks its type.
        target.qwizTagView = (TextView) finder.castView(((View) finder.findRequiredView(source, 2131689627, "field 'tvQwizTag'")), 2131689627, "field 'tvQwizTag'");
        target.displayNameEdit = (EditText) finder.castView(((View) finder.findRequiredView(source, 2131689628, "field 'etDisplayName'")), 2131689628, "field 'etDisplayName'");
        target.emailEdit = (EditText) finder.castView(((View) finder.findRequiredView(source, 2131689629, "field 'etEmail'")), 2131689629, "field 'etEmail'");
        target.loginButton = ((LoginButton) finder.castView(((View) finder.findRequiredView(source, 2131689601, "field 'btn'")), 2131689601, "field 'btn'"));
    }

    @Override
    public void reset(T target) {
        // Nulling the fields drops the target's references to the views.
        target.qwizTagView = null;
        target.displayNameEdit = null;
        target.emailEdit = null;
        target.loginButton = null;
    }
}
