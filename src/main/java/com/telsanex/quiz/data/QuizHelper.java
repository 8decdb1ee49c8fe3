/*
 * Keeps the client-side state of one live quiz game and passes events on to UI listeners. A lazily
 * created singleton owns the socket, the current user, the game, the latest question and results,
 * and a map from player id to seat index. The event methods (onGameInit, onQuestion,
 * onPlayerAnswer, onQuestionResult, onGameResult, onSocketError and others) parse JSON with Gson,
 * update that state, then call the registered listeners. Expected order: loadUser, start to create
 * the socket, connectSocket and launchSocket, then events. onGameResult and reset both close the
 * socket and clear every listener.
 */
package com.telsanex.quiz.data;

import android.content.Context;

import com.google.gson.Gson;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.beans.Game;
import com.telsanex.quiz.data.beans.GameResult;
import com.telsanex.quiz.data.beans.Player;
import com.telsanex.quiz.data.beans.PlayerAnswer;
import com.telsanex.quiz.data.beans.Question;
import com.telsanex.quiz.data.beans.QuestionResult;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.util.QuizSocket;
import com.telsanex.quiz.util.TestSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizHelper {

    private static QuizHelper instance;
    private QuizSocket socket;
    private User user;
    private Game game;
    private Question question;
    private QuestionResult questionResult;
    private GameResult gameResult;
    /**
     * Read directly by callers; set by onGameWaiting, and 0 when the config has no maxWait key.
     */
    public int maxWait;
    /**
     * Read only in start, so it must be set before start to pick the test socket.
     */
    public static boolean testMode = false;

    public enum EVENT{
        INIT, READY, GAME_START, GAME_WAITING, ROUND_START, QUESTION_START, PLAYER_ANSWERED,
        QUESTION_END, GAME_END, PLAYER_LOST, PLAYER_LEAVE, FLUSH_CHALLENGE, NO_GHOST, ERROR, MAINTAIN};

    public interface PlayerAnswerCallback{
        public void onAnswer(PlayerAnswer playerAnswer);
    }

    public interface BasicCallback<T>{
        public void onEvent(T event);
    }

    /**
     * Single-slot listeners: each set replaces the previous one. A remove clears the slot only if
     * it holds the same instance, so an old owner cannot drop a newer registration.
     */
    private BasicCallback<EVENT> waitingCallback;
    private BasicCallback<EVENT> initCallback;
    private BasicCallback<EVENT> errorCallback;
    private BasicCallback<EVENT> playerLostCallback;
    private BasicCallback<EVENT> roundStartCallback;
    private BasicCallback<EVENT> readyCallback;
    private BasicCallback<EVENT> questionStartCallback;
    private BasicCallback<EVENT> gameEndCallback;
    /**
     * List listeners: every registration is called, duplicates included, and remove takes out one
     * matching entry.
     */
    private List<PlayerAnswerCallback> playerAnswerCallbacks = new ArrayList<>();
    private List<BasicCallback<EVENT>> questionEndCallbacks = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Seat indices: the user is at 0 and opponents get the map size at the time they are inserted.
     * closeGame leaves this map alone; only reset discards it along with the instance.
     */
    private Map<String, Integer> playerSeats = new HashMap<>();

    private QuizHelper(){
    }

    public static QuizHelper getInstance(){
        if(instance == null){
            instance = new QuizHelper();
        }
        return instance;
    }

    /**
     * Closes the socket and clears listeners on the old instance before dropping it, so the next
     * getInstance starts with empty state.
     */
    public static void reset(){
        if(instance != null){
            instance.closeGame();
        }
        instance = null;
    }

    /**
     * Precondition: the player must already be seated by loadUser, onGameInit or putSeat, since
     * the stored Integer is unboxed to int.
     */
    public int getSeat(String playerId){
        return playerSeats.get(playerId);
    }

    public void putSeat(String playerId, int index){
        playerSeats.put(playerId, index);
    }

    /**
     * Requires loadUser to have run, since it reads the current user's id.
     */
    public int getMainPlayerSeat(){
        return playerSeats.get(this.user.getId());
    }

    public void loadUser(JSONObject userJson){
        this.user = gson.fromJson(userJson.toString(), User.class);
        // The current user is always placed at 0
        putSeat(this.user.getId(), 0);
    }

    public void start(Context context, BasicCallback<EVENT> initCallback) {
        setInitCallback(initCallback);
        if(testMode){
            socket = new TestSocket(context);
        }else {
            socket = new QuizSocket(context);
        }
    }

    public void connectSocket(){
        socket.ready();
    }

    public void launchSocket(){
        socket.goAsync();
    }

    public void pauseSocket(){
        if(socket != null) {
            socket.finished();
        }
    }

    public Game getGame(){
        return game;
    }

    /**
     * Requires loadUser first. Example: with the user at seat 0 and opponents B and C, B gets size
     * 1 and then C gets size 2, following the iteration order of getPlayers().values().
     */
    public void onGameInit(JSONObject gameJson){
        game = new Game(gameJson);
        game.setMainPlayerId(user.getId());
        // Arbitrary placement for the players, mainPlayer is always at 0
        for(Player player : game.getPlayers().values()){
            if(!player.getId().equals(user.getId())) {
                putSeat(player.getId(), playerSeats.size());
            }
        }
        if(initCallback != null) {
            initCallback.onEvent(EVENT.INIT);
        }
    }

    /**
     * The game id goes to DataService, and maxWait is kept on this object for callers to read.
     */
    public void onGameWaiting(JSONObject cfgJson){
        maxWait = cfgJson.optInt("maxWait");
        String gameId = cfgJson.optString("gameId");
        DataService.getInstance().setGameId(gameId);
        if(waitingCallback != null){
            waitingCallback.onEvent(EVENT.GAME_WAITING);
        }
    }

    public void onRoundStart(){
        if(roundStartCallback != null){
            roundStartCallback.onEvent(EVENT.ROUND_START);
        }
    }

    public Question getQuestion(){
        return question;
    }

    /**
     * The ready listener fires at most once and is then cleared, so READY comes only on the first
     * question after setReadyCallback. QUESTION_START fires on every question, after READY.
     */
    public void onQuestion(JSONObject questionJson){
        question = gson.fromJson(questionJson.toString(), Question.class);
        if(readyCallback != null) {
            readyCallback.onEvent(EVENT.READY);
            readyCallback = null;
        }
        if(questionStartCallback != null){
            questionStartCallback.onEvent(EVENT.QUESTION_START);
        }
    }

    public QuestionResult getQuestionResult(){
        return questionResult;
    }

    /**
     * Scores are applied before listeners run, so QUESTION_END listeners see the updated totals.
     * Each answer's playerId must belong to the game set by onGameInit.
     */
    public void onQuestionResult(JSONObject questionResultJson){
        questionResult = gson.fromJson(String.valueOf(questionResultJson), QuestionResult.class);
        for(PlayerAnswer playerAnswer : questionResult.playersAnswers){
            game.getPlayerById(playerAnswer.playerId).updateScores(playerAnswer);
        }
        if(!questionEndCallbacks.isEmpty()){
            for(BasicCallback<EVENT> callback : questionEndCallbacks){
                callback.onEvent(EVENT.QUESTION_END);
            }
        }
    }

    /**
     * Parsing and the score update happen inside the loop, so they run once per registered
     * callback. With no callback registered, the answer is not applied to the game.
     */
    public void onPlayerAnswer(JSONObject playerScoreJson){
        for(PlayerAnswerCallback callback : playerAnswerCallbacks){
            PlayerAnswer playerAnswer = gson.fromJson(playerScoreJson.toString(), PlayerAnswer.class);
            game.getPlayerById(playerAnswer.playerId).updateScores(playerAnswer);
            callback.onAnswer(playerAnswer);
        }
    }

    public void onPlayerLost(){
        StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_game, R.string.stats_game_friend_lost);
        if(playerLostCallback != null){
            playerLostCallback.onEvent(EVENT.PLAYER_LOST);
        }
    }

    public GameResult getGameResult(){
        return gameResult;
    }

    /**
     * Totals are copied into the game before GAME_END so the listener sees the final scores.
     * closeGame then disconnects and clears all listeners, while gameResult stays readable through
     * getGameResult.
     */
    public void onGameResult(JSONObject gameResultJson){
        gameResult = gson.fromJson(gameResultJson.toString(), GameResult.class);
        // Update total scores of players
        for (Player playerResult : gameResult.getPlayers()) {
            game.getPlayerById(playerResult.getId()).setTotalScore(playerResult.getTotalScore());
        }
        if(gameEndCallback != null){
            gameEndCallback.onEvent(EVENT.GAME_END);
        }
        closeGame();
    }

    /**
     * Disconnects and drops listeners but keeps the socket, game and result fields, so the getters
     * still return the last game.
     */
    public void closeGame(){
        if(socket != null) {
            socket.disconnect();
        }
        clearCallbacks();
    }

    /**
     * Requires start to have created the socket.
     */
    public void sendMessage(String event, String message){
        socket.sendAnswer(event, message);
    }

    /**
     * Called on a socket error, the error code is read from the JSON arguments
     */
    public void onSocketError(Object... args){
        if(errorCallback != null){
            int errorCode = -1;
            if(args != null){
                for(Object obj : args){
                    if(obj != null) {
                        JSONObject error;
                        try {
                            error = new JSONObject(obj.toString());
                            if (error.has("code")) {
                                errorCode = error.getInt("code");
                            }
                        } catch (JSONException e) {
                            // Not a JSON payload, keep the current code
                        }
                    }
                }
            }
            if(errorCode == 12){
                errorCallback.onEvent(EVENT.MAINTAIN);
                StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_game, R.string.stats_game_error_maintenance);
            }else if(errorCode == 1){
                errorCallback.onEvent(EVENT.NO_GHOST);
                StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_game, R.string.stats_game_error_no_ghost);
            }else if(errorCode == 500 || errorCode == 400){
                errorCallback.onEvent(EVENT.FLUSH_CHALLENGE);
                StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_game, R.string.stats_game_error_flush_challenge);
            }else {
                errorCallback.onEvent(EVENT.ERROR);
                StatUtils.trackEvent(R.string.stats_category_game, R.string.stats_action_game, R.string.stats_game_error_other);
            }
        }
    }

    /**
     * Sends GAME_START to the ready listener without clearing it, so the same listener still gets
     * READY on the first question.
     */
    public void startGame(){
        if(readyCallback != null){
            readyCallback.onEvent(EVENT.GAME_START);
        }
    }

    public void setInitCallback(BasicCallback<EVENT> callback){
        this.initCallback = callback;
    }

    public void removeInitCallback(BasicCallback<EVENT> initCallback){
        if(this.initCallback == initCallback) {
            this.initCallback = null;
        }
    }

    public void setWaitingCallback(BasicCallback<EVENT> callback){
        this.waitingCallback = callback;
    }

    public void removeWaitingCallback(BasicCallback<EVENT> waitingCallback){
        if(this.waitingCallback == waitingCallback) {
            this.waitingCallback = null;
        }
    }

    public void setReadyCallback(BasicCallback<EVENT> callback){
        this.readyCallback = callback;
    }

    public void removeReadyCallback(BasicCallback<EVENT> callback){
        if(this.readyCallback == callback) {
            this.readyCallback = null;
        }
    }

    public void setRoundStartCallback(BasicCallback<EVENT> callback){
        this.roundStartCallback = callback;
    }

    public void removeRoundStartCallback(BasicCallback<EVENT> callback){
        if(this.roundStartCallback == callback) {
            this.roundStartCallback = null;
        }
    }

    public void setQuestionStartCallback(BasicCallback<EVENT> callback){
        this.questionStartCallback = callback;
    }

    public void removeQuestionStartCallback(BasicCallback<EVENT> callback){
        if(this.questionStartCallback == callback) {
            this.questionStartCallback = null;
        }
    }

    public void addPlayerAnswerCallback(PlayerAnswerCallback callback){
        playerAnswerCallbacks.add(callback);
    }

    public void removePlayerAnswerCallback(PlayerAnswerCallback callback){
        playerAnswerCallbacks.remove(callback);
    }

    public void addQuestionEndCallback(BasicCallback<EVENT> callback){
        questionEndCallbacks.add(callback);
    }

    public void removeQuestionEndCallback(BasicCallback<EVENT> callback){
        questionEndCallbacks.remove(callback);
    }

    public void setGameEndCallback(BasicCallback<EVENT> callback){
        this.gameEndCallback = callback;
    }

    public void removeGameEndCallback(BasicCallback<EVENT> callback){
        if(this.gameEndCallback == callback) {
            this.gameEndCallback = null;
        }
    }

    public void setPlayerLostCallback(BasicCallback<EVENT> callback){
        this.playerLostCallback = callback;
    }

    public void removePlayerLostCallback(BasicCallback<EVENT> callback){
        if(this.playerLostCallback == callback) {
            this.playerLostCallback = null;
        }
    }

    public void setErrorCallback(BasicCallback<EVENT> callback){
        this.errorCallback = callback;
    }

    public void removeErrorCallback(BasicCallback<EVENT> callback){
        if(this.errorCallback == callback) {
            this.errorCallback = null;
        }
    }

    /**
     * Resets all eight single slots and empties both lists; the game state and the seat map are
     * kept.
     */
    private void clearCallbacks(){
        initCallback = null;
        readyCallback = null;
        questionStartCallback = null;
        roundStartCallback = null;
        gameEndCallback = null;
        playerLostCallback = null;
        errorCallback = null;
        waitingCallback = null;
        playerAnswerCallbacks.clear();
        questionEndCallbacks.clear();
    }


    /**
     * Static, so it works without an instance. PLAYER_LOST, PLAYER_LEAVE, MAINTAIN, NO_GHOST and
     * FLUSH_CHALLENGE each get their own text. Any other event, including ERROR and null, gets the
     * default connection message.
     */
    public static String getErrorMessage(EVENT event){
        String message = "Une erreur est survenue, veuillez v\u00e9rifier votre connexion et r\u00e9essayer ult\u00e9rieurement.";
        if(event == EVENT.PLAYER_LOST){
            message = "Votre adversaire a quitt\u00e9 la partie !";
        }else if(event == EVENT.PLAYER_LEAVE){
            message = "Une erreur est survenue, vous avez \u00e9t\u00e9 d\u00e9connect\u00e9 !";
        }else if(event == EVENT.MAINTAIN){
            message = "Nous sommes actuellement en maintenance, veuillez r\u00e9essayer dans quelques instants.";
        }else if(event == EVENT.NO_GHOST){
            message = "Aucun adversaire sur ce th\u00e8me, d\u00e9fiez un ami !";
        }else if(event == EVENT.FLUSH_CHALLENGE){
            message = "Erreur : La partie demand\u00e9e n'existe plus ...";
        }
        return message;
    }
}
