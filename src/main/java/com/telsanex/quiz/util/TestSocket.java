/*
 * Plays a scripted quiz session by handing fixed JSON payloads to the QuizHelper singleton, either
 * at once or after delays posted through Handler. initSocket loads player 01 and then a
 * three-question game with players 01 and 05, ready starts the game, each finished call advances a
 * two-step cycle of question then round start, and sendAnswer reports an answer for player 01. The
 * cycle position and question count live in two instance fields, so one instance must receive the
 * whole game's finished calls in order.
 */
package com.telsanex.quiz.util;

import android.content.Context;
import android.os.Handler;

import com.github.nkzawa.socketio.client.IO;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSocket extends QuizSocket {

    public TestSocket(Context context) {
        super(context);
    }

    @Override
    protected void initSocket(Context context, IO.Options options) {

        // The 3000 ms sleep blocks the calling thread between loading the user and initialising
        // the game; a JSONException in the user payload skips game init, and both exceptions are
        // only printed.
        try {
            /*
             * simulate load user
             */
            QuizHelper.getInstance().loadUser(new JSONObject("{playerId : \"01\",displayName : \"Player One\",avatarImageUrl : \"http://avatars.example/player1.jpg\",coverViewUrl : \"https://covers.example/player1.jpg\",rank : \"RANKING\" }"));
            Thread.sleep(3000);
            /*
             * simulate init game
             */
            QuizHelper.getInstance().onGameInit(new JSONObject("{\"players\": [{playerId : \"01\",displayName : \"Player One\",avatarImageUrl : \"http://avatars.example/player1.jpg\",coverViewUrl : \"https://covers.example/player1.jpg\",rank : \"RANKING\"},{playerId : \"05\",displayName : \"Player Two\",avatarImageUrl : \"https://avatars.example/player2.jpg\",rank : \"RANKING\"}],game : {totalQuestions: 3,maxScore: 1000,roundScreenDuration: 2000,backgroundUrl: \"http://images.example/background.jpg\"},assets: []}"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ready() {
        // Handler() binds to the calling thread's Looper, so ready must run on a thread that has
        // one; startGame then fires 3000 ms later on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QuizHelper.getInstance().startGame();
            }
        }, 3000);

    }


    /**
     * Flipped on every finished call: true schedules a question cycle, false starts a round.
     */
    private boolean answerPhase = false;

    /**
     * Counts questions already scheduled and is compared with getTotalQuestions from the game
     * loaded in initSocket.
     */
    private int questionIndex = 0;

    @Override
    public void finished() {

        // Toggled before the bound check. With totalQuestions 3, calls 1, 3 and 5 schedule
        // questions and raise the index to 1, 2 and 3, calls 2 and 4 start rounds, and call 6
        // finds 3 < 3 false and posts the game result.
        answerPhase = !answerPhase;
        if(questionIndex < QuizHelper.getInstance().getGame().getTotalQuestions()) {


            if(answerPhase) {
                questionIndex++;
                // The three posts below are timed from this finished call, not from each other:
                // the question at 2 s, player 05's answer at 7 s and the result at 10 s. Every
                // question uses the same payload, with currentIndex 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuizHelper.getInstance().onQuestion(new JSONObject("{questionId : \"123\",text : \"Why ?\", currentIndex : 1,duration : 10000,type : \"ANSWER_TYPE\",answers : [{answerId : \"01\",text : \"Answer 1\"},{answerId : \"02\",text : \"Answer 2\"},{answerId : \"03\",text : \"Answer 3\"},{answerId : \"04\",text : \"Answer 4\"}]}"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuizHelper.getInstance().onPlayerAnswer(new JSONObject("{playerId : \"05\",answerId : \"03\",isRight : false,score : \"100\"}"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 7000);

                // question result
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuizHelper.getInstance().onQuestionResult(new JSONObject("{ playersAnswers : [{playerId : \"01\",answerId : \"01\",isRight : true, score : \"150\"},{playerId : \"05\",answerId : \"03\",isRight : false,score : \"100\"}],rightAnswerId : \"01\"}"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 10000);
            }else{



                // Runs at once, unlike the other steps, which are delayed.
                QuizHelper.getInstance().onRoundStart();


            }
        }else{




            // game result
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The totals 150 and 100 match the per-question scores in the result
                        // payload, and player 01 is the only winner.
                        QuizHelper.getInstance().onGameResult(new JSONObject("{ players: [{playerId : \"01\",totalScore : \"150\"},{playerId : \"05\",totalScore : \"100\"}],winnersIds: [ \"01\"]}"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void sendAnswer(String questionId, String answerId) {
        try {
            // Ignores questionId and answerId and always reports, without delay, player 01
            // answering 01 correctly for 150.
            QuizHelper.getInstance().onPlayerAnswer(new JSONObject("{playerId : \"01\",answerId : \"01\",isRight : true, score : \"150\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
