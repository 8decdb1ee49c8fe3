/*
 * Shows one question's outcome: the right answer's text and, for each entry in the result's
 * playersAnswers, that player's cover loaded with Picasso, avatar loaded through DataService's
 * image loader, points gained and a right/wrong label. Two seconds after setup it asks QuizHelper
 * to pause the socket.
 */
package com.telsanex.quiz.ui.fragment;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.QuizHelper;
import com.telsanex.quiz.data.beans.Answer;
import com.telsanex.quiz.data.beans.Game;
import com.telsanex.quiz.data.beans.Player;
import com.telsanex.quiz.data.beans.PlayerAnswer;
import com.telsanex.quiz.data.beans.Question;
import com.telsanex.quiz.data.beans.QuestionResult;
import com.squareup.picasso.Picasso;

public class ResultFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_result;
    }


    @Override
    protected void setupViews() {
        QuestionResult result = QuizHelper.getInstance().getQuestionResult();
        Question question = QuizHelper.getInstance().getQuestion();

        TextView tvRightAnswer = (TextView) findView(R.id.tv_question_result);
        // The text is set only when the result's right answer id matches an answer of the current
        // question.
        Answer rightAnswer = question.getAnswerById(result.rightAnswerId);
        if(rightAnswer!= null)
            tvRightAnswer.setText(rightAnswer.getText());
        int slot;
        Game game = QuizHelper.getInstance().getGame();
        Player player;
        // Each player's slot is picked from their seat (getSeat) plus one: seat 0 fills iv_p1,
        // tv_score_p1 and so on.
        for (PlayerAnswer playerAnswered : result.playersAnswers) {
            slot = QuizHelper.getInstance().getSeat(playerAnswered.playerId) + 1;
            player = game.getPlayerById(playerAnswered.playerId);

            ImageView coverView = (ImageView) findView(getResourceId("iv_p" + slot));
            Picasso.with(getActivity()).load(player.getCover()).into(coverView);

            NetworkImageView avatarView = (NetworkImageView) findView(getResourceId("iv_avatar_p" + slot));
            avatarView.setImageUrl(player.getAvatar(), DataService.getInstance().getImageLoader());

            TextView tv = (TextView) findView(getResourceId("tv_score_p" + slot));
            // Only a positive score is written, e.g. 5 shows "+5"; a zero score leaves the
            // layout's own text.
            if (tv != null && playerAnswered.score > 0) {
                tv.setText("+" + playerAnswered.score);
            }

            tv = (TextView) findView(getResourceId("tv_info_p" + slot));
            if (tv != null)
                tv.setText(playerAnswered.isRight ? "Bonne r\u00e9ponse" : "Mauvaise r\u00e9ponse");
        }


        // Display the results for 2s, then pause the socket.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QuizHelper.getInstance().pauseSocket();
            }
        }, 2000);
    }


    public int getResourceId(String pId) {
        // Turns a name such as tv_score_p2 into its view id at run time; returns 0 when the
        // fragment has no activity.
        return (getActivity() != null)? getResources().getIdentifier(pId, "id", getActivity().getPackageName()) : 0;
    }
}
