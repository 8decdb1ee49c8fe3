/*
 * Runs one quiz question screen from the Question held by QuizHelper. 300 ms after setup it labels
 * buttons b1, b2 and so on with the answers, sizes each to half the answers area, and animates the
 * progress bar for the rest of the question's duration. A click sends the chosen answer through
 * QuizHelper and disables the buttons. The fragment is registered for player answers and question
 * end in setupViews and removed in onStop; both callbacks are reposted to the main thread, where
 * they flash an opponent's right/wrong mark, mark the main player's chosen button, or at question
 * end mark each player's answer.
 */
package com.telsanex.quiz.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.data.beans.Answer;
import com.telsanex.quiz.data.beans.PlayerAnswer;
import com.telsanex.quiz.data.beans.Question;
import com.telsanex.quiz.ui.view.AnswerButton;

import java.util.HashMap;
import java.util.Map;

public class QuestionFragment extends BaseFragment implements QuizHelper.BasicCallback<QuizHelper.EVENT>, QuizHelper.PlayerAnswerCallback {

    /**
     * Maps each answer id to its button id; filled in the delayed run, so showPlayersAnswers marks
     * only answers whose buttons were set up.
     */
    Map<String, Integer> answerViewIds = new HashMap<>();
    AnswerButton selectedButton;
    long questionStartTime;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question;
    }

    @Override
    protected void setupViews() {
        final Question question = QuizHelper.getInstance().getQuestion();


        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Answer answer = (Answer) view.getTag();
                QuizHelper.getInstance().sendMessage(question.getId(), answer.getId());
                // All four buttons are disabled whatever the answer count, so no second answer can
                // be clicked.
                for (int k = 1; k <= 4; k++) {
                    findView(getResourceId("b" + k)).setEnabled(false);
                }
                view.setSelected(true);
                // Kept so onAnswer can mark the main player's own choice once its result arrives.
                selectedButton = (AnswerButton) view;

                StatUtils.trackEvent(R.string.cat_menu_main, R.string.label_item_versus, R.string.label_desc_versus_my_answer,
                        System.currentTimeMillis()-questionStartTime);
            }
        };

        // Buttons are sized and the progress animation started 300 ms after setup, reading
        // answers_layout's size at that point, unless the fragment is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                questionStartTime = System.currentTimeMillis();

                // Starts at 1 to match the ids b1, b2 and so on, in answer order.
                int index = 1;
                View answersLayout = findView(R.id.answers_layout);
                for (Answer answer : question.getAnswers()) {
                    final int resourceId = getResourceId("b" + index);
                    answerViewIds.put(answer.getId(), resourceId);
                    Button button = (Button) findView(resourceId);
                    button.setText(answer.getText());
                    // Each button takes half the layout's width and height less 2 px, e.g. 600 ×
                    // 400 gives 298 × 198.
                    button.setWidth(answersLayout.getWidth() / 2 - 2);
                    button.setHeight(answersLayout.getHeight() / 2 - 2);
                    button.setTag(answer);
                    button.setOnClickListener(listener);
                    index++;
                }
                findView(R.id.uistate_layout).setVisibility(View.VISIBLE);
                // Given one value, the animator runs from the bar's current progress to
                // length_question_pb, over the question's duration minus the 300 ms already spent,
                // e.g. 10000 ms gives 9700 ms.
                ObjectAnimator countAnim = ObjectAnimator.ofInt(findView(R.id.progress), "progress", getResources().getInteger(R.integer.length_question_pb));
                countAnim.setDuration(question.getDuration() - 300L);
                countAnim.setInterpolator(new LinearInterpolator());
                countAnim.start();
            }
        }, 300);


        QuizHelper.getInstance().addPlayerAnswerCallback(this);
        QuizHelper.getInstance().addQuestionEndCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        QuizHelper.getInstance().removePlayerAnswerCallback(this);
        QuizHelper.getInstance().removeQuestionEndCallback(this);
    }


    @Override
    public void onEvent(final QuizHelper.EVENT event) {
        // Posting to the main looper makes the view work run on the UI thread whichever thread
        // QuizHelper calls from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == QuizHelper.EVENT.QUESTION_END)
                    showPlayersAnswers();
            }
        });
    }

    @Override
    public void onAnswer(final PlayerAnswer answer) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An answer from anyone but the game's main player fades the indicator in over 700
                // ms and, reversed once, back out, 1400 ms in all, ending at alpha 0 while still
                // VISIBLE.
                if (!answer.playerId.equals(QuizHelper.getInstance().getGame().getMainPlayer().getId())) {
                    // An opponent answered: flash a right/wrong indicator.
                    View opponentAnswerView = findView(R.id.iv_opponent_answer);
                    opponentAnswerView.setBackgroundResource((answer.isRight) ? R.drawable.opponent_answer_right : R.drawable.opponent_answer_wrong);
                    opponentAnswerView.setVisibility(View.VISIBLE);
                    ObjectAnimator inAnim = ObjectAnimator.ofFloat(opponentAnswerView, "alpha", 0f, 1f);
                    inAnim.setInterpolator(new LinearInterpolator());
                    inAnim.setDuration(700);
                    inAnim.setRepeatCount(1);
                    inAnim.setRepeatMode(ValueAnimator.REVERSE);
                    inAnim.start();
                } else if (selectedButton != null) {
                    // The main player's own result is drawn only if a button was clicked, using
                    // the main player's seat.
                    selectedButton.setState(QuizHelper.getInstance().getMainPlayerSeat(), answer.isRight);
                }
            }
        });

    }

    final void showPlayersAnswers() {
        for (PlayerAnswer pa : QuizHelper.getInstance().getQuestionResult().playersAnswers) {
            // Players with no answer, or whose answer has no mapped button, are skipped; the map
            // check also keeps the unboxing below from meeting null.
            if (pa.answerId != null && answerViewIds.get(pa.answerId) != null) {
                int answerViewId = answerViewIds.get(pa.answerId);
                AnswerButton answerButton = (AnswerButton) findView(answerViewId);
                answerButton.setState(QuizHelper.getInstance().getSeat(pa.playerId), pa.isRight);
            }
        }


        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }


    public int getResourceId(String pId) {
        // Resolves a view id from its name at run time; returns 0 when the fragment has no
        // activity.
        return (getActivity() != null) ? getResources().getIdentifier(pId, "id", getActivity().getPackageName()) : 0;
    }
}
