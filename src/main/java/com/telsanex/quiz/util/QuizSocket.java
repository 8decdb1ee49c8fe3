/*
 * Wraps one socket.io connection to the quiz server: construction builds the socket, attaches a
 * listener for each server event and connects. Most listeners log the payload and pass it to the
 * QuizHelper singleton, while outgoing requests are JSON built from values held by the DataService
 * singleton. Two events trigger a request back: "game:player:connected" loads the user and then
 * sends a join, and "challenge:timeout" rewrites the received game object and re-sends it as a
 * join. A transport hook adds the stored session id as a Cookie header to the transport's
 * requests.
 */
package com.telsanex.quiz.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.Transport;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.QuizHelper;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance opens its own connection because of forceNew, so creating a second one does not
 * share listeners or state with the first.
 */
public class QuizSocket {

    /**
     * Stays null when the server URL cannot be parsed; disconnect() checks for that, but the
     * emitting methods use it directly and so need a successful construction first.
     */
    private Socket _socket;

    public QuizSocket(Context pContext) {
        IO.Options options = new IO.Options();
        // With forceNew the client builds a fresh Manager instead of reusing a cached one for the
        // same URL, so listeners registered here are not added to an earlier instance's
        // connection.
        options.forceNew = true;
        initSocket(pContext, options);
    }

    /**
     * Registers every listener before connect() so that events arriving right after the handshake,
     * such as connect, already have a handler.
     */
    protected void initSocket(Context pContext, IO.Options pOptions) {
        Log.w("TAG", "init socket");

        try {
            // The URL comes from the server_url string resource; a URISyntaxException is only
            // printed, which leaves _socket null and skips all registration below.
            _socket = IO.socket(pContext.getResources().getString(R.string.server_url), pOptions);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (_socket != null) {
            // The Manager emits "transport" whenever it creates an engine transport, so hooking it
            // here lets the header listener attach to each transport it creates, not only the
            // first.
            this._socket.io().on("transport", new TransportListener(this));

            // The event names are matched to the server's names exactly; each handler receives
            // this QuizSocket so it can log through it and, for the connect and timeout cases,
            // emit a join back.
            _socket.on("connect", new ConnectListener(this))
                    .on("receipt", new ReceiptListener(this))
                    .on("game:player:connected", new PlayerConnectedListener(this))
                    .on("challenge:timeout", new ChallengeTimeoutListener(this))
                    .on("game:waiting", new GameWaitingListener(this))
                    .on("game:init", new GameInitListener(this))
                    .on("game:round:start", new RoundStartListener(this))
                    .on("game:question:start", new QuestionStartListener(this))
                    .on("game:question:end", new QuestionEndListener(this))
                    .on("game:player:answered", new PlayerAnsweredListener(this))
                    .on("game:player:lost", new PlayerLostListener(this))
                    .on("game:end", new GameEndListener(this))
                    .on("game:start", new GameStartListener(this))
                    .on("cant:add:player", new CantAddPlayerListener(this))
                    .on("connect_error", new ConnectErrorListener(this))
                    .on("error", new ErrorListener(this))
                    .on("game:error", new GameErrorListener(this))
                    .on("disconnect", new DisconnectListener(this));

            _socket.connect();
        }
    }

    /**
     * Any exception thrown while disconnecting is printed and swallowed, so callers never see a
     * failure here.
     */
    public void disconnect() {
        if (this._socket != null) {
            try {
                this._socket.disconnect();
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }
    }

    /**
     * Passing null makes joinGame build the request from DataService instead of sending a
     * ready-made object.
     */
    final void join() {
        joinGame(null);
    }

    // Without a game object, the request is built from the stored data:
    // a plain theme game, joining a challenge, or launching one
    void joinGame(JSONObject pGameobject) {
        // A supplied object is sent unchanged on "game:join"; the challenge timeout handler relies
        // on this to re-send the server's own game object.
        if (pGameobject != null) {
            this._socket.emit("game:join", pGameobject);
        } else {
            try {
                // With neither a player id nor a game id stored, only the theme id is sent, as the
                // theme.
                if (TextUtils.isEmpty(DataService.getInstance().getPlayerId()) && TextUtils.isEmpty(DataService.getInstance().getGameId())) {
                    // JSONObject.quote adds quotes and escapes the value, and the unquoted key is
                    // accepted by the lenient JSON parser, so a theme id abc yields
                    // {"theme":"abc"}.
                    String request = "{theme: " + JSONObject.quote(DataService.getInstance().getThemeId()) + "}";
                    Log.w("TAG", "join request : " + request);
                    _socket.emit("game:join", new JSONObject(request));
                } else {
                    // A stored game id takes priority and is sent as the gameId of the
                    // challenge to join.
                    if (!TextUtils.isEmpty(DataService.getInstance().getGameId())) {
                        String request = "{gameId: " + JSONObject.quote(DataService.getInstance().getGameId()) + "}";
                        Log.w("TAG", "join request : " + request);
                        _socket.emit("game:challenge:join", new JSONObject(request));
                    } else {
                        // Launching a challenge: the theme id goes as theme, the player id as userId
                        // and the provider as provider.
                        String request = "{theme: " + JSONObject.quote(DataService.getInstance().getThemeId())
                                + ", userId: " + JSONObject.quote(DataService.getInstance().getPlayerId())
                                + ", provider:" + JSONObject.quote(DataService.getInstance().getProvider()) + "}";

                        Log.w("TAG", "challenge request : " + request);

                        // For theme t1, player p9 and provider x the emitted object is
                        // {"theme":"t1","userId":"p9","provider":"x"}.
                        _socket.emit("game:challenge:launch", new JSONObject(request));
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only printed, so in that case no join event is sent at all.
                e.printStackTrace();
            }
        }
    }

    void logMessage(String pMessage) {
        // The cast passes a null array rather than an array holding one null, which sends the call
        // to the args == null branch and logs the message alone.
        logMessage(pMessage, (Object[]) null);
    }

    /**
     * Non-null arguments are joined with no separator and null ones are skipped, so ("x", 1, null,
     * "b") logs "LogMsg : x -> 1b".
     */
    void logMessage(String pMessage, Object... args) {
        if (args == null)
            Log.w("TAG", "LogMsg : " + pMessage);
        else {
            String logMsg = "";
            for (Object o : args) {
                if (o != null) {
                    logMsg += o.toString();
                }
            }
            Log.w("TAG", "LogMsg : " + pMessage + " -> " + logMsg);
        }
    }

    public void ready() {
        logMessage("emit ready");
        // Sent with no payload; the server identifies the player from the connection.
        this._socket.emit("game:player:ready");

    }

    public void goAsync() {
        logMessage("emit goAsync");
        try {
            // Asks the server to continue the stored challenge game asynchronously, sending only
            // its id.
            String request = "{gameId: " + JSONObject.quote(DataService.getInstance().getGameId()) + "}";
            this._socket.emit("game:challenge:async", new JSONObject(request));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void finished() {
        logMessage("emit finished");
        // Emits the same "game:player:ready" event as ready(), also with no payload.
        this._socket.emit("game:player:ready");
    }

    public void sendAnswer(String pQuestionId, String pAnswerId) {
        try {
            logMessage("emit answer");
            // The ids are inserted without quoting, so the parser reads them as bare values: ids
            // 12 and 3 give {"questionId":12,"answerId":3} with numeric values.
            String request = "{questionId: " + pQuestionId + ", answerId: " + pAnswerId + "}";
            this._socket.emit("game:answer", new JSONObject(request));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class TransportListener implements Emitter.Listener {
        final QuizSocket socket;
        TransportListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            // The first argument of a "transport" event is the newly created Transport.
            final Transport transport = (Transport)args[0];

            transport.on("requestHeaders", new RequestHeadersListener(this));
        }
    }

    /**
     * The engine.io transport emits "requestHeaders" with a mutable header map before its
     * requests, so writing into that map changes the headers actually sent; the raw session id
     * replaces any Cookie entry already there.
     */
    private static class RequestHeadersListener implements Emitter.Listener {
        final TransportListener owner;
        RequestHeadersListener(TransportListener owner) {
            this.owner = owner;
        }
        @Override
        public void call(Object... args) {
            // Send the session cookie with the transport's request headers
            ((Map<String, String>)args[0]).put("Cookie", DataService.getInstance().getSessionId());

        }
    }

    private static class DisconnectListener implements Emitter.Listener {
        final QuizSocket socket;
        DisconnectListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("call disco ", args);
            // Any disconnect, whatever its cause, closes the current game in QuizHelper.
            QuizHelper.getInstance().closeGame();
        }
    }

    private static class GameErrorListener implements Emitter.Listener {
        final QuizSocket socket;
        GameErrorListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("Error", args);
            // Server-side game errors, socket errors and connection errors all end in the same
            // onSocketError handler with the raw event arguments.
            QuizHelper.getInstance().onSocketError(args);
        }
    }

    private static class ErrorListener implements Emitter.Listener {
        final QuizSocket socket;
        ErrorListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("Error", args);
            QuizHelper.getInstance().onSocketError(args);
        }
    }

    private static class ConnectErrorListener implements Emitter.Listener {
        final QuizSocket socket;
        ConnectErrorListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            // Unlike the other two error handlers, the arguments are not logged here, only
            // forwarded.
            socket.logMessage("Connect error");
            QuizHelper.getInstance().onSocketError(args);
        }
    }

    private static class CantAddPlayerListener implements Emitter.Listener {
        final QuizSocket socket;
        CantAddPlayerListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received can't add");
            try {
                // Blocks the thread delivering this event for 2500 ms; an interrupt ends the wait
                // early without being reported, and nothing is emitted or forwarded afterwards.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
            }
        }
    }

    private static class GameStartListener implements Emitter.Listener {
        final QuizSocket socket;
        GameStartListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received game start");
            QuizHelper.getInstance().startGame();
        }
    }

    private static class GameEndListener implements Emitter.Listener {
        final QuizSocket socket;
        GameEndListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received game end ", args);
            // The payload is expected to be a JSONObject; the cast throws if it is missing or of
            // another type.
            JSONObject resultObj = (JSONObject) args[0];
            QuizHelper.getInstance().onGameResult(resultObj);
        }
    }

    private static class PlayerLostListener implements Emitter.Listener {
        final QuizSocket socket;
        PlayerLostListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received oppo lost ", args);
            QuizHelper.getInstance().onPlayerLost();
        }
    }

    private static class PlayerAnsweredListener implements Emitter.Listener {
        final QuizSocket socket;
        PlayerAnsweredListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received oppo answered ", args);
            JSONObject answerObj = (JSONObject) args[0];
            QuizHelper.getInstance().onPlayerAnswer(answerObj);
        }
    }

    private static class QuestionEndListener implements Emitter.Listener {
        final QuizSocket socket;
        QuestionEndListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received question end ", args);
            JSONObject questionObj = (JSONObject) args[0];
            QuizHelper.getInstance().onQuestionResult(questionObj);
        }
    }

    private static class QuestionStartListener implements Emitter.Listener {
        final QuizSocket socket;
        QuestionStartListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received question start ", args);
            JSONObject quizObj = (JSONObject) args[0];
            QuizHelper.getInstance().onQuestion(quizObj);
        }
    }

    private static class RoundStartListener implements Emitter.Listener {
        final QuizSocket socket;
        RoundStartListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received round start ", args);
            QuizHelper.getInstance().onRoundStart();
        }
    }

    private static class GameInitListener implements Emitter.Listener {
        final QuizSocket socket;
        GameInitListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received init ", args);
            JSONObject initObj = (JSONObject) args[0];
            QuizHelper.getInstance().onGameInit(initObj);
        }
    }

    private static class GameWaitingListener implements Emitter.Listener {
        final QuizSocket socket;
        GameWaitingListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            socket.logMessage("received waiting ", args);
            // This is the only handler that checks for a missing payload; a null or empty argument
            // list returns without notifying QuizHelper.
            if (args == null || args.length <= 0 || args[0] == null)
                return;

            JSONObject waitingObj = (JSONObject) args[0];
            QuizHelper.getInstance().onGameWaiting(waitingObj);
        }
    }

    private static class ChallengeTimeoutListener implements Emitter.Listener {
        final QuizSocket socket;
        ChallengeTimeoutListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            // The server's game object is reused as the next join request after its theme field is
            // renamed.
            JSONObject gameObject = (JSONObject) args[0];
            socket.logMessage("received game timeout", gameObject);
            try {
                // The key is renamed to the one the join request uses:
                // {"gameId":"g1","themeId":"t7"} becomes {"gameId":"g1","theme":"t7"}; if themeId
                // is absent, optString makes theme an empty string.
                gameObject.put("theme", gameObject.optString("themeId"));
                gameObject.remove("themeId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Taking the non-null branch of joinGame, the rewritten object goes out on
            // "game:join".
            socket.joinGame(gameObject);
        }
    }

    private static class PlayerConnectedListener implements Emitter.Listener {
        final QuizSocket socket;
        PlayerConnectedListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            JSONObject userObj = (JSONObject) args[0];
            socket.logMessage("received game connected", userObj);
            // The user is loaded before join(), which reads the player id, game id, theme and
            // provider from DataService at the moment it runs.
            QuizHelper.getInstance().loadUser(userObj);
            socket.join();
        }
    }

    private static class ReceiptListener implements Emitter.Listener {
        final QuizSocket socket;
        ReceiptListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            // Receipts are only logged; no state changes and nothing is forwarded.
            socket.logMessage("event receipt", args);
        }
    }

    private static class ConnectListener implements Emitter.Listener {
        final QuizSocket socket;
        ConnectListener(QuizSocket socket) {
            this.socket = socket;
        }
        @Override
        public void call(Object... args) {
            // Connecting only logs; the join request is sent later, when "game:player:connected"
            // arrives.
            socket.logMessage("call connect", args);
        }
    }
}
