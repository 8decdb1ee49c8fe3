/*
 * Screen where the player chooses between starting a match at once and picking a friend as
 * opponent. Both choices pass every extra of the launching intent on to the next screen,
 * MatchUpActivity or FriendsActivity, and then close this one. Opening and closing both play the
 * bottom-to-top slide.
 */
package com.telsanex.quiz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telsanex.android.ui.activity.VolleyBaseActivity;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.User;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class ChooseOpponentActivity extends VolleyBaseActivity {

    @Override
    protected String getAppName() {
        // The title is a fixed French string upper-cased with the device locale.
        return "Choix d'adversaire".toUpperCase(Locale.getDefault());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_opponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        // Cover
        User user = DataService.getInstance().getUser();
        if (user != null) {
            String cover = user.getCover();
            // Shows the signed-in user's cover image; with no user, the cover view keeps whatever
            // the layout gives it.
            Picasso.with(this).load(cover).into((ImageView) findViewById(R.id.cover));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public void startGame(View view) {
        Intent intent = new Intent(this, MatchUpActivity.class);
        // Keep extras
        if (getIntent() != null) {
            // putExtras(Intent) copies all extras of the launching intent, so whatever this screen
            // was started with reaches the match screen unchanged.
            intent.putExtras(getIntent());
        }
        startActivity(intent);
        // Finishing removes this chooser from the back stack, so pressing back from the next
        // screen skips it.
        finish();
    }

    public void chooseOpponent(View view) {
        Intent intent = new Intent(this, FriendsActivity.class);
        // Keep extras
        if (getIntent() != null) {
            intent.putExtras(getIntent());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.choose_opponent);
    }
}
