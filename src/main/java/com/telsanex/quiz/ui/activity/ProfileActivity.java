/*
 * Shows and edits the signed-in user's profile. onCreate binds the views, wires the Facebook login
 * button and restarts a loader. The loader's cursor over the main-user rows is turned into a User
 * through a JSON tree and Gson, and the user's details, level and XP progress are then bound into
 * the views. goSave sends the edited name and email to DataService. The logout menu item confirms,
 * logs out off the UI thread and restarts the app at LoginActivity with a fresh task.
 */
package com.telsanex.quiz.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.LoginActivity;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Locale;

public class ProfileActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

  LoginButton loginButton;

  TextView qwizTagView;

  EditText displayNameEdit;

  EditText emailEdit;

  private CallbackManager callbackManager;

  private User user;

  @Override protected String getAppName() {
    return "Mon profil".toUpperCase(Locale.getDefault());
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.profile_slide_in, R.anim.profile_hold);

    // Must run before any use of loginButton, qwizTagView, displayNameEdit or emailEdit, which
    // stay null until injection.
    ButterKnife.inject(this);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getActionBarTitle());
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    loginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
    // Facebook's login result reaches this manager only through onActivityResult, which forwards
    // to it.
    callbackManager = CallbackManager.Factory.create();
    loginButton.registerCallback(callbackManager, new LoginUtils.SimpleFacebookCallback(this) {
      @Override public void onSuccess(LoginResult data) {
        // The token is handed to LoginUtils, and the button is disabled so the same login is not
        // sent twice.
        LoginUtils.onFacebookLogin(getApplicationContext(), data.getAccessToken().getToken());
        loginButton.setEnabled(false);
        refreshLoginButton();
      }
    });
    refreshLoginButton();

    LoaderManager manager = getLoaderManager();
    if (manager != null) {
      // Uses the same id that onCreateLoader and bindProfile check; restartLoader drops any
      // earlier loader under it and runs a fresh query.
      manager.restartLoader(1234565446, null, this);
    }
  }

  final void refreshLoginButton() {
    // The regular Facebook button is hidden whenever a Facebook access token exists.
    findViewById(R.id.idBtnFBRegular).setVisibility(AccessToken.getCurrentAccessToken() != null ? View.GONE : View.VISIBLE);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.profile, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    // Handle item selection
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.idActionLogout:
        new AlertDialog.Builder(this).setTitle(R.string.logout_title).setMessage(R.string.logout_message)
            .setPositiveButton(R.string.logout_confirm, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // The logout runs in the background; the screen change is posted back to the UI
                new AsyncTask<Void, Void, Void>() {
                  @Override protected Void doInBackground(Void... params) {
                    StatUtils.trackEvent(R.string.stats_category_user, R.string.stats_action_logout, -1);
                    DataService.getInstance().logout();
                    runOnUiThread(new Runnable() {
                      @Override public void run() {
                        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                        // Clearing the task means that pressing back on the login screen cannot
                        // return to this profile.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                      }
                    });
                    return null;
                  }
                }.execute();
              }
            })
            .setNegativeButton(R.string.cancel, null).show();
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(R.anim.profile_hold, R.anim.profile_slide_out);
  }

  @Override public Loader onCreateLoader(int id, Bundle args) {
    Loader loader = null;

    if (id == 1234565446) {
      Uri uri = QuizzContract.UserTable.getContentUri();
      // The column order is relied on by bindProfile, which reads indexes 0 to 10. Reordering or
      // inserting columns here shifts every field it binds.
      String[] projection = new String[] {
          "id", "name", "username",
          "qwiztag", "email", "cover_url",
          "avatar_url", "level", "xp",
          "xp_next", "xp_prev", };
      String selection = "main_user=?";
      // Only rows flagged as the main user are returned, oldest first, so the newest is bound last.
      loader = new CursorLoader(this, uri, projection, selection, new String[] { "1" }, "user.timestamp ASC");
    }

    // Any other id yields null.
    return loader;
  }

  @Override public void onLoadFinished(Loader loader, Object data) {
    bindProfile(loader, (Cursor) data);
  }

  public void bindProfile(Loader<Cursor> loader, Cursor data) {

    if (loader.getId() == 1234565446) {
      if (data.moveToFirst()) {
        // Every row is bound in turn, so the fields, the views and user end up holding the last
        // row.
        do {
          // Built as a JSON tree so quotes in stored values are escaped
          JsonObject json = new JsonObject();
          // The JSON keys must match the User fields that Gson fills. The numeric columns are
          // added as strings.
          json.addProperty("playerId", data.getString(0));
          json.addProperty("displayName", data.getString(1));
          json.addProperty("username", data.getString(2));
          json.addProperty("qwiztag", data.getString(3));
          json.addProperty("email", data.getString(4));
          json.addProperty("coverViewUrl", data.getString(5));
          json.addProperty("avatarImageUrl", data.getString(6));
          json.addProperty("level", String.valueOf(data.getInt(7)));
          json.addProperty("xp", String.valueOf(data.getInt(8)));
          json.addProperty("nextLevelXp", String.valueOf(data.getInt(9)));
          json.addProperty("previousLevelXp", String.valueOf(data.getInt(10)));

          user = new Gson().fromJson(json, User.class);
          ((NetworkImageView) findViewById(R.id.idProfileAvatar)).setImageUrl(user.getAvatar(), DataService.getInstance().getImageLoader());
          String coverUrl = user.getCover();
          Picasso.with(this).load(coverUrl).into((ImageView) findViewById(R.id.idProfileCover));
          ((TextView) findViewById(R.id.idProfileName)).setText(user.getDisplayName());
          ((TextView) findViewById(R.id.idLevel)).setText(getString(R.string.user_level, user.level));
          qwizTagView.setText("@" + user.getQwiztag());
          displayNameEdit.setText(user.getDisplayName());
          emailEdit.setText(user.getEmail());

          // The guard avoids a division by zero when both level bounds are equal. For example,
          // with xp 150, previous level 100 and next level 200, the bar gets 50 × progress_factor
          // / 100, half the factor, and integer division drops any remainder.
          if (user.getNextLevelXPInt() - user.getXPPrevLevelInt() > 0) {
            ((ProgressBar) findViewById(R.id.idProgressBar)).setProgress(
                (user.getXPInt() - user.getXPPrevLevelInt()) * getResources().getInteger(R.integer.progress_factor)
                    / (user.getNextLevelXPInt() - user.getXPPrevLevelInt()));
          }
          refreshLoginButton();
        } while (data.moveToNext());
      }
    }
  }

  @Override public void onLoaderReset(Loader loader) {
    if (loader.getId() == 1234565446) {
    }
  }

  @Override protected String getScreenName() {
    return getString(R.string.page_profile);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_profile;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this forwarding the login button's callback never fires.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  // region Actions

  public void goSave(View v) {
    // Nothing to save until bindProfile has set user.
    if (user == null) {
      return;
    }
    // The edited fields are copied into the loaded user, so the other fields are sent back as they
    // were loaded.
    user.setDisplayName(displayNameEdit.getText().toString());
    user.setEmail(emailEdit.getText().toString());
    DataService.getInstance().updateUser(user, new SimpleCallback<String>() {
      @Override public void onError(String data) {
        super.onError(data);
        Toast.makeText(ProfileActivity.this, getString(R.string.profile_save_error), Toast.LENGTH_SHORT).show();
      }

      @Override public void onSuccess(String data) {
        super.onSuccess(data);
        Toast.makeText(ProfileActivity.this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
      }
    });
  }

  public void showInfo(View v) {
    findViewById(R.id.QwizTagInfoLayout).setVisibility(View.VISIBLE);
  }

  public void hideInfo(View v) {
    findViewById(R.id.QwizTagInfoLayout).setVisibility(View.GONE);
  }

  @Override public void onBackPressed() {
    // A first back press only closes the tag info overlay; the screen closes only when the overlay
    // is hidden.
    if (findViewById(R.id.QwizTagInfoLayout).getVisibility() == View.VISIBLE) {
      findViewById(R.id.QwizTagInfoLayout).setVisibility(View.GONE);
    } else {
      super.onBackPressed();
    }
  }

  // endregion
}
