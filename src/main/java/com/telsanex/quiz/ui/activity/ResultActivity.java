/*
 * Shows the end-of-match screen. onCreate counts the game as played and loads a sample user, game
 * and result into QuizHelper when none are held. It then works out a win, draw or loss for the
 * main player from the result's winner ids. That outcome picks the card colour, which player's
 * cover and header are shown, the button labels and the status texts. A loop over the game's
 * players fills each side's avatar, name, score and progress bar. Three buttons each open another
 * screen, track an event and finish, and finish adds a slide-out transition.
 */
package com.telsanex.quiz.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.telsanex.android.ui.activity.VolleyBaseActivity;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.data.beans.Game;
import com.telsanex.quiz.data.beans.Player;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends VolleyBaseActivity {

	/**
	 * These buttons are filled by ButterKnife.inject in onCreate through
	 * ResultActivity$$ViewInjector, so they stay null until that call has run.
	 */
	@InjectView(R.id.btn_revenge)
	Button revengeButton;

	@InjectView(R.id.btn_again)
	Button againButton;

	@InjectView(R.id.btn_other)
	Button otherButton;

	/**
	 * TargetApi only quiets the lint check on the setBackground call; that call is still guarded
	 * by the runtime SDK check further down.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_left, R.anim.useless_fade_anim);

		// Inject View
		ButterKnife.inject(this);

		// Statistics
		DataService.getInstance().incrementGamesPlayed();

		// @debug
		try {
			// org.json's parser accepts the unquoted keys used in these literal objects, so they
			// parse without error.
			JSONObject userJSON = new JSONObject("{" + "playerId : \"01\"," + "displayName : \"Sample User\","
					+ "avatarImageUrl : \"http://images.example/avatars/player1.jpg\","
					+ "coverViewUrl : \"https://images.example/covers/player1.jpg\","
					+ "rank : \"RANKING\" "
					+ "}");

			// The sample user and game are only loaded when no game is set, so a game already held
			// by QuizHelper is kept with its user.
			if (QuizHelper.getInstance().getGame() == null) {
				QuizHelper.getInstance().loadUser(userJSON);

				// The sample game lists two players, "01" (the same id as the sample user) and
				// "05". Its maxScore of 1000 is the divisor for the progress bars below.
				JSONObject gameJSON = new JSONObject("{"
						+ "\"players\": ["
						+ "{"
						+ "playerId : \"01\","
						+ "displayName : \"Sample User\","
						+ "avatarImageUrl : \"http://images.example/avatars/player1.jpg\","
						+ "coverViewUrl : \"https://images.example/covers/player1.jpg\","
						+ "rank : \"RANKING\""

						+ "},"

						+ "{"
						+ "playerId : \"05\","
						+ "displayName : \"Sample Rival\","
						+ "avatarImageUrl : \"https://images.example/avatars/player2.jpg\","
						+ "rank : \"RANKING\""
						+ "}"

						+ "],"


						+ "game : {"

						+ "totalQuestions: 3,"

						+ "maxScore: 1000,"

						+ "roundScreenDuration: 2000,"

						+ "backgroundUrl: \"http://images.example/backgrounds/game.jpg\""

						+ "},"

						+ "assets: []"

						+ "}");

				QuizHelper.getInstance().onGameInit(gameJSON);
			}


			// This check is separate from the game check, so a game that is already held but has
			// no result still gets the sample result. With winnersIds ["01", "05"] and main player
			// "01", the outcome below comes out as a draw.
			if (QuizHelper.getInstance().getGameResult() == null) {
				JSONObject resultJSON = new JSONObject("{ "
						+ "players: ["
						+ "{"
						+ "playerId : \"01\","
						+ "totalScore : \"100\""
						+ "},"
						+ "{"
						+ "playerId : \"05\","
						+ "totalScore : \"100\""
						+ "}"
						+ "],"
						+ "winnersIds: [ \"01\", \"05\"]"
						+ "}");

				QuizHelper.getInstance().onGameResult(resultJSON);
			}

		} catch (JSONException e) {
			// A parse failure is only printed and onCreate goes on with whatever QuizHelper
			// already holds.
			e.printStackTrace();
		}
		// @end debug


		Game currentGame = QuizHelper.getInstance().getGame();

		// The integer resource is the full scale of every progress bar, and the game's own
		// maxScore is what a score is measured against.
		final int maxScore = getResources().getInteger(R.integer.max_score);

		List<String> winnersIds = QuizHelper.getInstance().getGameResult().getWinnersIds();

		// Match result (0 = draw, -1 = loose, 1 = win)
		int result = -1;

		// The main player counts as a winner only if its id is in winnersIds. As the sole winner
		// that is 1 (win), and sharing the list with others is 0 (draw). For example, winners
		// ["01"] with main "01" gives 1, ["01","05"] gives 0, and ["05"] gives -1.
		if (winnersIds.contains(currentGame.getMainPlayer().getId())) {
			if (winnersIds.size() <= 1) {
				result = 1;
			} else {
				result = 0;
			}
		} else {
			result = -1;
		}

		final CardView cardView = (CardView) findViewById(R.id.cardView);

		// A draw gives a green card, a win blue and a loss red.
		cardView.setCardBackgroundColor(getResources().getColor(result == 0 ? R.color.quizz_green : result > 0 ? R.color.quizz_blue : R.color.heart_red));

		ImageView coverImageView;
		NetworkImageView avatarImageView;
		TextView displayNameTextView;
		Player opponent = null;
		String totalScore = "";
		// Every player other than the main one fills the same second-player views and is stored as
		// opponent. Both kinds of player write to the shared totalScore string and to the
		// total-score view.
		for (Player player : currentGame.getPlayers().values()) {
			QuizHelper.getInstance().getSeat(player.getId());
			final ProgressBar progressBar;

			// The main player is matched by reference against the Player that getMainPlayer
			// returns, not by id.
			if (player == currentGame.getMainPlayer()) {
				progressBar = (ProgressBar) findViewById(R.id.progressBar);
				avatarImageView = (NetworkImageView) findViewById(R.id.img_mainAvatar);
				displayNameTextView = (TextView) findViewById(R.id.txt_mainDisplayname);
				TextView averageTextView = (TextView) findViewById(R.id.txt_mainAverage);

				avatarImageView.setImageUrl(player.getAvatar(), getImageLoader());

				displayNameTextView.setText(player.getDisplayName());

				averageTextView.setText(String.valueOf(player.getTotalScore()));
				// The main player's cover and header are filled on a win or a draw (result >= 0).
				if (result >= 0) {
					coverImageView = (ImageView) findViewById(R.id.img_mainCover);

					Picasso.with(this).load(player.getCover()).into(coverImageView);

					NetworkImageView headerAvatarImageView = (NetworkImageView) findViewById(R.id.img_headerMainAvatar);
					TextView headerDisplayNameTextView = (TextView) findViewById(R.id.txt_headerMainDisplayname);

					headerAvatarImageView.setImageUrl(player.getAvatar(), getImageLoader());
					headerDisplayNameTextView.setText(player.getDisplayName());
				}
				// The main score is prepended so it always sits on the left, whatever the
				// iteration order. If the opponent's 100 comes first the text is " - 100", and the
				// main player's 80 then makes it "80 - 100".
				totalScore = player.getTotalScore() + totalScore;
			} else {
				progressBar = (ProgressBar) findViewById(R.id.progressBar2);
				avatarImageView = (NetworkImageView) findViewById(R.id.img_secondAvatar);
				displayNameTextView = (TextView) findViewById(R.id.txt_secondDisplayname);
				TextView averageTextView = (TextView) findViewById(R.id.txt_secondAverage);

				avatarImageView.setImageUrl(player.getAvatar(), getImageLoader());

				displayNameTextView.setText(player.getDisplayName());

				averageTextView.setText(String.valueOf(player.getTotalScore()));
				// The second player's cover and header are filled on a loss or a draw (result <=
				// 0), so a draw shows both sides.
				if (result <= 0) {
					coverImageView = (ImageView) findViewById(R.id.img_secondCover);

					Picasso.with(this).load(player.getCover()).into(coverImageView);

					NetworkImageView headerAvatarImageView = (NetworkImageView) findViewById(R.id.img_headerSecondAvatar);
					TextView headerDisplayNameTextView = (TextView) findViewById(R.id.txt_headerSecondDisplayname);

					headerAvatarImageView.setImageUrl(player.getAvatar(), getImageLoader());
					headerDisplayNameTextView.setText(player.getDisplayName());
				}
				opponent = player;

				totalScore = totalScore + " - " + player.getTotalScore();
			}

			// The text is set on every pass, so it reads in full once the last player has been
			// handled.
			TextView totalScoreTextView = (TextView) findViewById(R.id.txt_totalScore);
			totalScoreTextView.setText(totalScore);

			if (progressBar != null) {
				// Players in winnersIds get the normal bar and the rest get the failed one.
				// Multiplying before dividing keeps integer precision: with a score of 100, the
				// sample game maxScore of 1000 and a resource scale of S, the bar is set to
				// 100*S/1000.
				progressBar.setProgressDrawable(getResources().getDrawable(winnersIds.contains(player.getId()) ? R.drawable.result_progress_bar : R.drawable.result_progress_bar_failed));
				progressBar.setProgress((player.getTotalScore() * maxScore) / QuizHelper.getInstance().getGame().getMaxScore());
			}
		}
		// A final copy is needed for the listener below. It holds the last non-main player seen,
		// or null if there was none.
		final Player revengeOpponent = opponent;

		// Revenge button
		revengeButton.setText(getString(result == 0 ? R.string.btn_try_again_draw : result > 0 ? R.string.btn_rematch : R.string.btn_comeback));
		// The label reads as a draw retry, a rematch or a comeback, depending on the outcome.
		revengeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a match-up against the stored opponent's id, with provider "local" and
				// the current theme id.
				Intent i = new Intent(ResultActivity.this, MatchUpActivity.class);
				i.putExtra("playerId", revengeOpponent.getId());
				i.putExtra("provider", "local");
				i.putExtra("themeId", DataService.getInstance().getThemeId());
				startActivity(i);

				// Statistics
				StatUtils.trackEvent(R.string.gtm_category_result, R.string.gtm_result_action, R.string.gtm_result_revenge);

				// finish is overridden below, so this exit also plays the slide-right transition.
				finish();
			}
		});

		// Again button
		againButton.setText(getString(R.string.btn_result));
		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ResultActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity on the task and
				// drops the activities above it, handing the intent to that instance instead of
				// creating a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("tagGTM", true);
				startActivity(i);

				// Statistics
				StatUtils.trackEvent(R.string.gtm_category_result, R.string.gtm_result_action, R.string.gtm_result_again);

				finish();
			}
		});

		// Other button
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens opponent choice for the current theme, passing no player id.
				Intent i = new Intent(ResultActivity.this, ChooseOpponentActivity.class);
				i.putExtra("themeId", DataService.getInstance().getThemeId());
				startActivity(i);

				// Statistics
				StatUtils.trackEvent(R.string.gtm_category_result, R.string.gtm_result_action, R.string.gtm_result_other);

				finish();
			}
		});

		// Message
		if (currentGame.isAsync()) {
			// In an async game the second side has no final result yet, so the revenge button is
			// hidden, waiting texts are shown and the second score is hidden. The second bar is
			// filled to full scale with the waiting drawable.
			revengeButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.txt_mainStatus)).setText(getString(R.string.title_wait));
			((TextView) findViewById(R.id.txt_mainMessage)).setText(getString(R.string.txt_waiting));
			((TextView) findViewById(R.id.txt_mainMessage)).setTextColor(getResources().getColor(R.color.quizz_green));

			findViewById(R.id.txt_secondAverage).setVisibility(View.GONE);

			ProgressBar secondProgressBar = (ProgressBar) findViewById(R.id.progressBar2);

			secondProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.result_progress_bar_waiting));
			secondProgressBar.setProgress(getResources().getInteger(R.integer.max_score));
		} else {
			// Re-set text
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// setBackground is only available from Jelly Bean on; older devices use the
				// earlier setBackgroundDrawable. Both branches choose the same draw, win or loss
				// shape.
				findViewById(R.id.txt_mainStatus)
						.setBackground(getResources().getDrawable(result == 0
								? R.drawable.shape_draw
								: result > 0 ? R.drawable.shape_win
								: R.drawable.shape_loose));
			} else {
				findViewById(R.id.txt_mainStatus)
						.setBackgroundDrawable(getResources().getDrawable(result == 0
								? R.drawable.shape_draw
								: result > 0 ? R.drawable.shape_win
								: R.drawable.shape_loose));
			}

			((TextView) findViewById(R.id.txt_mainStatus)).setText(getString(
					result == 0
							? R.string.title_effort
							: result > 0
							? R.string.title_bravo
							: R.string.title_loose));
			((TextView) findViewById(R.id.txt_mainMessage)).setText(getString(
					result == 0
							? R.string.txt_reach_score_average_draw
							: R.string.txt_reach_score_average));

			// A loss hides the main header, the divider and the header score. A draw turns the
			// texts and the elements layout gold and restyles the revenge button. A win hides the
			// second header, the divider and the header score.
			switch (result) {
				case -1:
					findViewById(R.id.layout_mainHeader).setVisibility(View.GONE);
					findViewById(R.id.view_headerDivider).setVisibility(View.GONE);
					findViewById(R.id.view_headerScore).setVisibility(View.GONE);

					// Main status
					((TextView) findViewById(R.id.txt_mainStatus)).setTextColor(getResources().getColor(R.color.heart_red));
					break;
				case 0:
					findViewById(R.id.layout_elements1).setBackgroundColor(getResources().getColor(R.color.quizz_gold));

					((TextView) findViewById(R.id.txt_mainStatus)).setTextColor(getResources().getColor(R.color.quizz_gold));
					((TextView) findViewById(R.id.txt_mainMessage)).setTextColor(getResources().getColor(R.color.quizz_gold));
					((TextView) findViewById(R.id.txt_totalScore)).setTextColor(getResources().getColor(R.color.quizz_gold));

					// btn_revenge is the same view as the injected revengeButton; it is fetched
					// again here by id.
					findViewById(R.id.btn_revenge).setBackgroundResource(R.drawable.bt_new_quizz_purple);
					((Button)findViewById(R.id.btn_revenge)).setTextColor(getResources().getColorStateList(R.color.button_default));
					break;
				case 1:
					findViewById(R.id.layout_secondHeader).setVisibility(View.GONE);
					findViewById(R.id.view_headerDivider).setVisibility(View.GONE);
					findViewById(R.id.view_headerScore).setVisibility(View.GONE);

					// Main status
					((TextView) findViewById(R.id.txt_mainStatus)).setTextColor(getResources().getColor(R.color.quizz_blue));
					break;
			}
		}

		LoginUtils.upgradeUser(this);
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.gtm_screen_result);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_result;
	}

	/**
	 * The transition is set after super.finish, so every exit path, including the three buttons,
	 * slides right.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void quit(final View v)  {
		finish();
	}

	/**
	 * Unlike the revenge button, this starts MatchUpActivity with no extras.
	 */
	public void playAgain(final View v)  {
		startActivity(new Intent(this, MatchUpActivity.class));

		finish();
	}
}
