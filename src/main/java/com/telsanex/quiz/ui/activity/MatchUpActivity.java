/*
 * Runs the matchmaking screen that waits for an opponent before a quiz game. onCreate copies the
 * theme, game, player and provider from the launch intent into DataService, and onResume resets
 * QuizHelper, registers this activity for its events and starts it. Each event is handled on the
 * UI thread: errors end the screen, INIT shows both players and then connects the socket once the
 * background has loaded and the colour fade ends, GAME_WAITING shows the waiting panel after a
 * delay, and GAME_START opens GameActivity. The gameStarted flag tells onPause whether leaving
 * should reset QuizHelper.
 */
package com.telsanex.quiz.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.telsanex.android.ui.activity.VolleyBaseActivity;
import com.telsanex.android.ui.view.image.FadeInNetworkImageView;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.data.beans.Game;
import com.telsanex.quiz.data.beans.Player;
import com.telsanex.quiz.ui.listener.SimpleAnimationListener;
import com.telsanex.quiz.ui.listener.SimpleAnimatorListener;
import com.telsanex.quiz.ui.view.LoaderView;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MatchUpActivity extends VolleyBaseActivity implements QuizHelper.BasicCallback<QuizHelper.EVENT> {

  /**
   * Set only by startGame, just before this screen finishes, so that onPause treats the exit as
   * the start of a game rather than as abandoning the search.
   */
  private boolean gameStarted;
  /**
   * Notification id from the launch intent; when present, it is marked read once the match is
   * shown or a FLUSH_CHALLENGE ends the screen.
   */
  private String notifId;

  RelativeLayout waitingLayout;
  private LoaderView loaderView;
  /**
   * Fades in the two colour bands; its end listener connects the socket, and onPause strips its
   * listeners so a paused screen does not connect.
   */
  AnimatorSet animatorSet = new AnimatorSet();

  /**
   * Posts showRunnable after maxWait, and showMatchUp cancels it if the match arrives first.
   */
  private final Handler handler = new Handler();
  private final Runnable showRunnable = new Runnable() {
    @Override public void run() {
      waitingLayout.setVisibility(View.VISIBLE);
    }
  };

  @Override protected String getAppName() {
    // The title is upper-cased with the device's default locale.
    return "Recherche en cours ...".toUpperCase(Locale.getDefault());
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.slide_in_top, R.anim.stay);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    waitingLayout = (RelativeLayout) findViewById(R.id.waitingLayout);
    loaderView = (LoaderView) findViewById(R.id.loader);

    // The ids are cleared first, so a value left from an earlier match does not remain when the
    // new intent lacks that extra, since getStringExtra gives null for a missing key.
    DataService.getInstance().setPlayerId(null);
    DataService.getInstance().setGameId(null);
    DataService.getInstance().setThemeId(null);
    DataService.getInstance().setProvider(null);

    if (getIntent() != null) {
      notifId = getIntent().getStringExtra("notifId");
      DataService.getInstance().setThemeId(getIntent().getStringExtra("themeId"));
      DataService.getInstance().setGameId(getIntent().getStringExtra("gameId"));
      DataService.getInstance().setPlayerId(getIntent().getStringExtra("playerId"));
      DataService.getInstance().setProvider(getIntent().getStringExtra("provider"));
    }

    if (DataService.getInstance().getUser() != null) {
      ((NetworkImageView) findViewById(R.id.idImgAvatar)).setImageUrl(DataService.getInstance().getUser().getAvatar(), getImageLoader());
      String coverUrl = DataService.getInstance().getUser().getCover();
      Picasso.with(this).load(coverUrl).into(((ImageView) findViewById(R.id.idImgCover)));
    }
  }

  @Override protected void onResume() {
    super.onResume();
    QuizHelper.reset();
    // This activity is registered for every event kind it handles before start is called, so no
    // early event is missed.
    QuizHelper.getInstance().setWaitingCallback(this);
    QuizHelper.getInstance().setErrorCallback(this);
    QuizHelper.getInstance().setReadyCallback(this);
    QuizHelper.getInstance().setPlayerLostCallback(this);
    QuizHelper.getInstance().start(getApplicationContext(), this);
  }

  @Override protected void onStop() {
    super.onStop();
    QuizHelper.getInstance().removeInitCallback(this);
    QuizHelper.getInstance().removeReadyCallback(this);
    QuizHelper.getInstance().removePlayerLostCallback(this);
    QuizHelper.getInstance().removeErrorCallback(this);
    QuizHelper.getInstance().removeWaitingCallback(this);
  }

  @Override protected void onPause() {
    super.onPause();
    animatorSet.removeAllListeners();
    // Only when no game was started: the abandoned search is tracked and QuizHelper is reset. A
    // started game keeps its session for GameActivity.
    if (!gameStarted) {
      StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_game, R.string.stats_label_left_matchup);
      // Leaving before the game started
      QuizHelper.reset();
    }
  }

  @Override public void finish() {
    super.finish();
    // Applied after super.finish so the exit uses the slide-out animation for every way this
    // screen closes.
    overridePendingTransition(R.anim.stay_out, R.anim.slide_out_top_fade);
  }

  // region Click events

  public void goAsync(View v) {
    // Disabling the button stops a second tap from launching the socket twice.
    v.setEnabled(false);
    waitingLayout.setVisibility(View.GONE);
    QuizHelper.getInstance().launchSocket();
  }

  public void goExit(View v) {
    v.setEnabled(false);
    QuizHelper.reset();
    finish();
  }

  // endregion

  // region Basic Callback

  @Override public void onEvent(final QuizHelper.EVENT data) {
    // Views are touched only on the UI thread, whatever thread delivers the event. Event kinds not
    // listed below are ignored.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (data == QuizHelper.EVENT.ERROR || data == QuizHelper.EVENT.MAINTAIN || data == QuizHelper.EVENT.NO_GHOST || data == QuizHelper.EVENT.FLUSH_CHALLENGE) {
          showEventAndFinish(data);
        } else if (data == QuizHelper.EVENT.INIT) {
          showMatchUp();
        } else if (data == QuizHelper.EVENT.GAME_START) {
          startGame();
        } else if (data == QuizHelper.EVENT.GAME_WAITING) {
          waitForOpponent();
        } else if (data == QuizHelper.EVENT.PLAYER_LOST) {
          onPlayerLost();
        }
      }
    });
  }

  // endregion

  // region Utils

  final void onPlayerLost() {
    showEventAndFinish(QuizHelper.EVENT.PLAYER_LOST);
  }

  private void showEventAndFinish(QuizHelper.EVENT event) {
    // Mark notification as read
    if (event == QuizHelper.EVENT.FLUSH_CHALLENGE && !TextUtils.isEmpty(notifId)) {
      DataService.getInstance().markNotificationRead(notifId, null);
    }
    Toast.makeText(this, QuizHelper.getErrorMessage(event), Toast.LENGTH_SHORT).show();
    QuizHelper.reset();
    finish();
  }

  final void showMatchUp() {
    waitingLayout.setVisibility(View.GONE);
    // Cancels a pending waiting panel, so it cannot appear on top of the match after maxWait.
    handler.removeCallbacks(showRunnable);
    final View vs = findViewById(R.id.setupLayout);

    Game game = QuizHelper.getInstance().getGame();

    loaderView.hide();
    vs.setVisibility(View.VISIBLE);

    // Any player whose id differs from the current user's fills the opponent views, and the user's
    // own entry fills the left-hand views. With more than one opponent, the last one visited stays
    // shown.
    for (Player player : game.getPlayers().values()) {
      if (!player.getId().equals(DataService.getInstance().getUser().getId()))
      {
        ((NetworkImageView) findViewById(R.id.idImgOpponentAvatar)).setImageUrl(player.getAvatar(), getImageLoader());
        ((FadeInNetworkImageView) findViewById(R.id.idImgOpponentCover)).setImageUrl(player.getCover(), getImageLoader());

        setPlayerNameAnimated(null, findViewById(R.id.idImgOpponentAvatar), (TextView) findViewById(R.id.idOpponentName),
            player.getDisplayName(), true);
      } else {
        setPlayerNameAnimated(null, findViewById(R.id.idImgAvatar), (TextView) findViewById(R.id.idName), player.getDisplayName(), false);
      }
    }

    // Pulses the setup layout between full and half opacity every 700 ms, reversing forever.
    Animation loadingAnim = new AlphaAnimation(1.0f, 0.5f);
    loadingAnim.setDuration(700);
    loadingAnim.setRepeatCount(Animation.INFINITE);
    loadingAnim.setRepeatMode(Animation.REVERSE);
    loadingAnim.setInterpolator(new LinearInterpolator());
    vs.startAnimation(loadingAnim);

    final View colorTop = findViewById(R.id.idBackgroundTop);
    final View colorBottom = findViewById(R.id.idBackgroundBottom);
    colorTop.setBackgroundColor(getResources().getColor(R.color.accent_purple));
    colorBottom.setBackgroundColor(getResources().getColor(R.color.accent_orange));

    colorTop.setAlpha(0);
    colorBottom.setAlpha(0);

    ObjectAnimator animator = ObjectAnimator.ofFloat(colorTop, "alpha", 0f, 0.7f);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(colorBottom, "alpha", 0f, 0.7f);
    // Both bands fade from 0 to 0.7 together over 1500 ms.
    animatorSet.play(animator).with(animator2);
    animatorSet.setDuration(1500);
    animatorSet.addListener(new SimpleAnimatorListener() {
      @Override public void onAnimationEnd(Animator animator) {
        QuizHelper.getInstance().connectSocket();
      }
    });

    // Only a successful preload starts the fade, two seconds later, so the socket connects only
    // after the background is ready. On error nothing connects and the screen keeps waiting.
    DataService.getInstance().preloadGameBackground(game, new DataService.Callback<String>() {
      @Override public void onSuccess(String result) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override public void run() {
            animatorSet.start();
            getSupportActionBar().hide();
          }
        }, 2000);
      }

      @Override public void onError(String result) {
        Log.w("TAG", "Error : " + result);
      }
    });

    if (!TextUtils.isEmpty(notifId)) {
      // Mark notification as read
      DataService.getInstance().markNotificationRead(notifId, null);
    }
  }

  final void waitForOpponent() {
    // maxWait is used as milliseconds. If INIT arrives sooner, showMatchUp removes this post.
    handler.postDelayed(showRunnable, QuizHelper.getInstance().maxWait);
  }

  final void startGame() {
    gameStarted = true;
    startActivity(new Intent(this, GameActivity.class));
    finish();
  }

  // endregion

  @Override protected String getScreenName() {
    return getString(R.string.page_match_up);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_match_up;
  }

  /**
   * Fades the text view in over 300 ms and sets its text when the fade starts.
   */
  private void setPlayerNameAnimated(View inAnim, View outAnim, final TextView textView, final String text, boolean rightSide) {

    // Create the animation for "set"
    AlphaAnimation setAnimation = new AlphaAnimation(0.0f, 1.0f);
    setAnimation.setDuration(300);
    setAnimation.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        textView.setText(text);
      }
    });
    textView.startAnimation(setAnimation);
  }
}
