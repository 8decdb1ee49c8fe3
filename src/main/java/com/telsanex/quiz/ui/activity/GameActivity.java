/*
 * Runs one quiz match on screen. QuizHelper events reach onEvent, which moves to the UI thread and
 * steps the screen through a round card, the question, the score update and, at the end, the
 * result screen. Each stage swaps the fragment in fr_question, and all delayed steps go through
 * one shared handler so an early exit can cancel them. questionIndex is read when a round card is
 * labelled and is advanced only when a question's fragment appears, so rounds and questions must
 * alternate in that order. Callbacks are registered in onCreate and removed in onStop, and leaving
 * before the end animation completes ends the match through exitWithMessage.
 */
package com.telsanex.quiz.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.telsanex.android.ui.activity.VolleyBaseActivity;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.data.QuizHelper.EVENT;
import com.telsanex.quiz.data.beans.Game;
import com.telsanex.quiz.data.beans.Player;
import com.telsanex.quiz.data.beans.PlayerAnswer;
import com.telsanex.quiz.data.beans.Question;
import com.telsanex.quiz.ui.fragment.QuestionFragment;
import com.telsanex.quiz.ui.fragment.ResultFragment;
import com.telsanex.quiz.ui.listener.SimpleAnimatorListener;
import com.telsanex.quiz.ui.view.ExpandAnimation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends VolleyBaseActivity implements QuizHelper.BasicCallback<EVENT>, QuizHelper.PlayerAnswerCallback {
    /**
     * Number of questions whose fragment has been shown; showRound labels the next round as
     * questionIndex + 1 and showQuestion advances it.
     */
    int            questionIndex = 0;
    /**
     * Set only when the end animation completes, just before ResultActivity opens; onPause reads
     * it to log a completed game instead of ending the match as abandoned.
     */
    boolean        finished;
    /** Set by exitWithMessage: the pause its finish() brings exits no second time. */
    private boolean exited;
    /**
     * Taken after onCreate's setup; onPause reports the elapsed milliseconds when it logs a
     * completed game.
     */
    private long   startTime;
    /** Runs the screen's delayed steps; exitWithMessage drops those still pending. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance reused for every round card; each showRound call replaces it back into
     * fr_question.
     */
    private BaseFragment roundFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The first bar holds the main player's score and the second the opponent's;
        // showQuestionResults restyles these drawables after each question.
        ProgressBar playerProgressBar = (ProgressBar) findViewById(R.id.score_progress_first);
        playerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbg_player));

        ProgressBar opponentProgressBar = (ProgressBar) findViewById(R.id.score_progress_second);
        opponentProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbg_opponent));

        roundFragment = new RoundFragment();

        try {
            // With no game loaded, test mode is turned on and a one-question sample with four
            // answers and a duration of 10000 is pushed through onQuestion, so the screen has data
            // to show.
            if(QuizHelper.getInstance().getGame()==null) {
                QuizHelper.testMode=true;
                QuizHelper.getInstance().start(getApplicationContext(),this);
                QuizHelper.getInstance().onQuestion(new JSONObject("{questionId : \"123\"," +
                                                                           "text : \"Why ?\", " +
                                                                           "currentIndex : 1," +
                                                                           "duration : 10000," +
                                                                           "type : \"ANSWER_TYPE\"," +
                                                                           "answers : [" +
                                                                           "{answerId : \"01\",text : \"Answer 1\"}," +
                                                                           "{answerId : \"02\",text : \"Answer 2\"}," +
                                                                           "{answerId : \"03\",text : \"Answer 3\"}," +
                                                                           "{answerId : \"04\",text : \"Answer 4\"}" +
                                                                           "]}"));
            }
            
            for (Player player : QuizHelper.getInstance().getGame().getPlayers().values()) {
                // The main player sits at seat 0 (QuizHelper.loadUser) and fills the player
                // slots; any other fills the opponent slots.
                if (QuizHelper.getInstance().getSeat(player.getId()) == 0) {
                    ((NetworkImageView) findViewById(R.id.player_avatar)).setImageUrl(player.getAvatar(), getImageLoader());
                    ((TextView) findViewById(R.id.player_pseudo)).setText(player.getDisplayName());
                } else {
                    ((NetworkImageView) findViewById(R.id.opponent_avatar)).setImageUrl(player.getAvatar(), getImageLoader());
                    ((TextView) findViewById(R.id.opponent_pseudo)).setText(player.getDisplayName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // In an asynchronous game the opponent's score is hidden and the second bar is shown full
        // with the dotted timer drawable; showQuestionResults then never touches that bar.
        if(QuizHelper.getInstance().getGame().isAsync()) {
            findViewById(R.id.opponent_score).setVisibility(View.GONE);
            opponentProgressBar = (ProgressBar) findViewById(R.id.score_progress_second);
            opponentProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbg_timer_green_dotted));
            opponentProgressBar.setProgress(getResources().getInteger(R.integer.round_progressbar_max));
        }

        // Registered before showRound so QuizHelper's events reach onEvent; onStop removes each of
        // these seven.
        QuizHelper.getInstance().setRoundStartCallback(this);
        QuizHelper.getInstance().setQuestionStartCallback(this);
        QuizHelper.getInstance().addPlayerAnswerCallback(this);
        QuizHelper.getInstance().addQuestionEndCallback(this);
        QuizHelper.getInstance().setPlayerLostCallback(this);
        QuizHelper.getInstance().setGameEndCallback(this);
        QuizHelper.getInstance().setErrorCallback(this);

        // The first round card appears at once with questionIndex 0, so it reads "Question 1 /
        // max" unless max is 1.
        showRound();

        startTime = System.currentTimeMillis();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so this fade pair governs the closing transition on every
        // exit path, including exitWithMessage and showGameEnd.
        overridePendingTransition(R.anim.fade_out_alpha, R.anim.fade_in_alpha);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here keeps QuizHelper from calling back into a screen that is no longer
        // visible.
        QuizHelper.getInstance().removeRoundStartCallback(this);
        QuizHelper.getInstance().removeQuestionStartCallback(this);
        QuizHelper.getInstance().removePlayerAnswerCallback(this);
        QuizHelper.getInstance().removePlayerLostCallback(this);
        QuizHelper.getInstance().removeQuestionEndCallback(this);
        QuizHelper.getInstance().removeGameEndCallback(this);
        QuizHelper.getInstance().removeErrorCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exited) {
            return;
        }
        if(!finished) {
            // Leaving mid-game counts as abandonment and ends the match through the same path as
            // an error event.
            StatUtils.trackEvent(R.string.gaga_category_game, R.string.game_abandonned, R.string.gaga_label_game_abandonned);
	        exitWithMessage(EVENT.ERROR); // Quitte la partie si l'utilisateur quitte l'activité avant la fin
        } else {
            // Duration example: a start at 1000 ms and a pause at 181000 ms log 180000.
            StatUtils.trackEvent(R.string.gaga_category_game, R.string.game_completed, R.string.gaga_label_game_completed, System.currentTimeMillis()-startTime);
        }
    }

    @Override
    public void onEvent(final EVENT event) {
        // runOnUiThread moves the handling onto the UI thread, where the view and fragment changes
        // below must run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These four events end the match with that event's message; an event not listed
                // here is ignored.
                if (event == EVENT.ERROR || event == EVENT.MAINTAIN || event==EVENT.NO_GHOST || event==EVENT.FLUSH_CHALLENGE) {
                    exitWithMessage(event);
                } else if (event == EVENT.QUESTION_START) {
                    showQuestion();
                } else if (event == EVENT.ROUND_START) {
                    showRound();
                } else if (event == EVENT.PLAYER_LOST) {
                    onPlayerLost();
                } else if (event == EVENT.QUESTION_END) {
                    showQuestionResults();
                } else if (event == EVENT.GAME_END) {
                    showGameEnd();
                }
            }
        });
    }

    final void showRound() {

        int max = QuizHelper.getInstance().getGame().getTotalQuestions();

        // Example: questionIndex 2 and max 10 give "Question 3 / 10"; questionIndex 9 gives the
        // last-question text.
        String text = questionIndex + 1 == max ? "Dernière question !" : "Question " + (questionIndex + 1) + " / " + max;
        ((TextView) findViewById(R.id.round_complement)).setText(text);

        // While the round card is up, the question text is hidden and the scores are shown;
        // showQuestion swaps them back.
        findViewById(R.id.tv_question).setVisibility(View.INVISIBLE);
        findViewById(R.id.score_layout).setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.anim_right_to_center, R.animator.anim_center_to_left);
        transaction.replace(R.id.fr_question, roundFragment, "CURRENT_FRAG");
        transaction.commit();

        // Only before the first question: the fragment area is set to weight 0, then
        // ExpandAnimation runs on it with 0 and 2.4, lasting two seconds after a two-second
        // offset.
        if(questionIndex==0) {
	        final View fr_question = findViewById (R.id.fr_question);
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.fr_question).getLayoutParams();
	        params.weight = 0;
	        findViewById(R.id.fr_question).setLayoutParams(params);
            Animation animation = new ExpandAnimation(fr_question, 0, 2.4f);
            animation.setDuration(2000);
            animation.setStartOffset(2000);
            fr_question.startAnimation(animation);

        }

        // Callers always run on the UI thread, either from onCreate or through onEvent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuizHelper.getInstance().pauseSocket();
            }
        }, QuizHelper.getInstance().getGame().getMinRoundScreenDuration());
    }

    final void showQuestion() {
        final Question q = QuizHelper.getInstance().getQuestion();
        TextView tv = ((TextView) findViewById(R.id.tv_question));
        // The question text shows alone during the game's reading time, before the answer fragment
        // is brought in.
        tv.setText(q.getText());

        findViewById(R.id.score_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_question).setVisibility(View.VISIBLE);

        // Posted through handler so that an exit during the reading time cancels this fragment
        // swap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.anim_right_to_center, R.animator.anim_center_to_left);
                transaction.replace(R.id.fr_question, new QuestionFragment(), "CURRENT_FRAG");
                transaction.commit();

                // Progress uses questionIndex before the postfix increment and divides before it
                // multiplies: a max of 1000, 3 questions and index 2 give 333 * 2 = 666, and
                // questionIndex then becomes 3.
                ObjectAnimator f = ObjectAnimator.ofInt(findViewById(R.id.time_progress_green), "progress",
                        getResources().getInteger(R.integer.round_progressbar_max) / QuizHelper.getInstance().getGame().getTotalQuestions() * questionIndex++);
                f.setDuration(1000);
                f.setInterpolator(new AccelerateDecelerateInterpolator());
                f.start();

                ((TextView) findViewById(R.id.round_key)).setText(String.valueOf(questionIndex));
                StatUtils.trackPage(getString(R.string.page_game)+"/q/"+questionIndex);
            }
        }, QuizHelper.getInstance().getGame().getReadingTime());
    }

    @Override
    public void onAnswer(PlayerAnswer answer) {
    }

    final void showQuestionResults() {

        List<Animator> animators = new ArrayList<Animator>();
        final int max = getResources().getInteger(R.integer.round_progressbar_max);

        Game game = QuizHelper.getInstance().getGame();

        boolean isMaxScore;
        for(String playerId : game.getPlayers().keySet()) {
            // isMaxScore stays true unless another player has a strictly higher total, so tied
            // players both get the leader's drawable.
            isMaxScore = true;
            Player player = game.getPlayerById(playerId);
            Player otherPlayer;
            for(Iterator<Player> it=game.getPlayers().values().iterator(); it.hasNext();) {
                otherPlayer = it.next();
                if(otherPlayer!=player) {
                    if(player.getTotalScore()<otherPlayer.getTotalScore()) {
                        isMaxScore=false;
                        break;
                    }
                }
            }

            int pId = 0;
            int tId = 0;
            // The main player drives the first bar. Another player uses the second bar only in a
            // synchronous game; in an asynchronous one pId stays 0 and that player is skipped.
            if(player == game.getMainPlayer()) {
                pId = R.id.score_progress_first;
                tId = R.id.player_score;
            } else if(!game.isAsync()) {
                pId = R.id.score_progress_second;
                tId = R.id.opponent_score;
            }

            if(pId!=0) {
                ((ProgressBar) findViewById(pId)).setProgressDrawable(getResources().getDrawable(isMaxScore?R.drawable.progressbg_player:R.drawable.progressbg_opponent));

                // Score scaled to the bar: a total of 30, a max of 1000 and a game max score of
                // 120 give 30000 / 120 = 250. Multiplying first keeps a small fraction from
                // truncating to zero.
                ObjectAnimator f = ObjectAnimator.ofInt(findViewById(pId), "progress",
                        player.getTotalScore() * max / QuizHelper.getInstance().getGame().getMaxScore());
                f.setDuration(1000);
                f.setInterpolator(new AccelerateDecelerateInterpolator());
                animators.add(f);
                ((TextView) findViewById(tId)).setText(String.valueOf(player.getTotalScore()));
            }
        }

        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = null;

        // The first animator starts the builder and the rest join it through with(), so all bars
        // move at once. With no animators, the builder is never used and the empty set is started.
        int i = 0;
        for (Animator animator : animators) {
            if (i == 0) {
                builder = set.play(animator);
            } else {
                builder.with(animator);
            }
            i++;
        }

        set.start();

        // The result fragment comes in one second later, matching the 1000 ms length of the bar
        // animations.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.anim_right_to_center, R.animator.anim_center_to_left);
                transaction.replace(R.id.fr_question, new ResultFragment(), "CURRENT_FRAG");
                transaction.commit();
            }
        }, 1000);
    }

    final void showGameEnd() {

        // Fills the question-progress bar to its max before the screen is left.
        ObjectAnimator f = ObjectAnimator.ofInt(findViewById(R.id.time_progress_green), "progress",
                getResources().getInteger(R.integer.round_progressbar_max));
        f.setDuration(1000);
        f.setInterpolator(new AccelerateDecelerateInterpolator());

        f.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // finished is set before the screen closes, so the onPause that follows logs a
                // completion instead of exiting with an error.
                finished = true;
                Intent i = new Intent(GameActivity.this, ResultActivity.class);
                // With CLEAR_TOP plus SINGLE_TOP, a ResultActivity already on the back stack is
                // reused and the activities above it are dropped, instead of a new one being
                // stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        f.start();
    }

    final void onPlayerLost() {
        exitWithMessage(EVENT.PLAYER_LOST);
    }

    /**
     * Shows the message for the event, drops the screen's pending steps, resets QuizHelper and
     * closes the screen. onPause also calls this when the game is not finished and no exit ran.
     */
    private void exitWithMessage(EVENT error) {
        exited = true;
        // Removing pending posts keeps a delayed fragment commit or socket pause from running
        // against a closing screen.
        handler.removeCallbacksAndMessages(null);
        Toast.makeText(this,QuizHelper.getErrorMessage(error),Toast.LENGTH_SHORT).show();
        // QuizHelper is reset before finish(), so the pause and stop that follow act on the reset
        // helper.
        QuizHelper.reset();
        finish();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    // A named public static class: the fragment manager refuses anonymous fragments.
    public static class RoundFragment extends BaseFragment {
        @Override
        protected void setupViews() {

        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_round_infos;
        }
    }

}
