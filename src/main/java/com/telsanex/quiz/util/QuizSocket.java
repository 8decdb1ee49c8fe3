package com.telsanex.quiz.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one Socket.IO client for the quiz. It passes server game events to QuizHelper and emits
 * the player's requests.
 */
public class QuizSocket {

    private Socket _socket;

    public QuizSocket(Context pContext) {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        initSocket(pContext, options);
    }

    /**
     * If the server URL can't be parsed, _socket stays null, so no listener is attached and the
     * calls below are skipped.
     */
    protected void initSocket(Context pContext, IO.Options pOptions) {
        Log.w("TAG", "init socket");

        try {
            _socket = IO.socket(pContext.getResources().getString(R.string.server_url), pOptions);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (_socket != null) {
            this._socket.io().on("transport", new QuizSocket$1(this));

            // Each event gets its own listener instance bound to this object.
            _socket.on("connect", new QuizSocket$19(this))
                    .on("receipt", new QuizSocket$18(this))
                    .on("game:player:connected", new QuizSocket$17(this))
                    .on("challenge:timeout", new QuizSocket$16(this))
                    .on("game:waiting", new QuizSocket$15(this))
                    .on("game:init", new QuizSocket$14(this))
                    .on("game:round:start", new QuizSocket$13(this))
                    .on("game:question:start", new QuizSocket$12(this))
                    .on("game:question:end", new QuizSocket$11(this))
                    .on("game:player:answered", new QuizSocket$10(this))
                    .on("game:player:lost", new QuizSocket$9(this))
                    .on("game:end", new QuizSocket$8(this))
                    .on("game:start", new QuizSocket$7(this))
                    .on("cant:add:player", new QuizSocket$6(this))
                    .on("connect_error", new QuizSocket$5(this))
                    .on("error", new QuizSocket$4(this))
                    .on("game:error", new QuizSocket$3(this))
                    .on("disconnect", new QuizSocket$2(this));

            _socket.connect();
        }
    }

    /**
     * Exceptions thrown while closing are printed and swallowed, so disconnect() never throws.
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
     * Called from the game:player:connected listener. A null game object makes joinGame() build
     * the request from DataService.
     */
    final void join() {
        joinGame(null);
    }

    // Without a game object, the request is built from the stored data:
    // a plain theme game, joining a challenge, or launching one
    void joinGame(JSONObject pGameobject) {
        // A given game object, such as the reworked timeout payload, is sent as it is under
        // game:join.
        if (pGameobject != null) {
            this._socket.emit("game:join", pGameobject);
        } else {
            try {
                // With neither an email nor a display name stored, only the token is sent, as the
                // theme.
                if (TextUtils.isEmpty(DataService.getInstance().getEmail()) && TextUtils.isEmpty(DataService.getInstance().getDisplayName())) {
                    String request = "{theme: " + JSONObject.quote(DataService.getInstance().getToken()) + "}";
                    Log.w("TAG", "join request : " + request);
                    _socket.emit("game:join", new JSONObject(request));
                } else {
                    // A stored display name takes priority and is sent as the gameId of the
                    // challenge to join.
                    if (!TextUtils.isEmpty(DataService.getInstance().getDisplayName())) {
                        String request = "{gameId: " + JSONObject.quote(DataService.getInstance().getDisplayName()) + "}";
                        Log.w("TAG", "join request : " + request);
                        _socket.emit("game:challenge:join", new JSONObject(request));
                    } else {
                        // Launching a challenge: the token becomes theme, the email userId and the
                        // cover provider.
                        String request = "{theme: " + JSONObject.quote(DataService.getInstance().getToken())
                                + ", userId: " + JSONObject.quote(DataService.getInstance().getEmail())
                                + ", provider:" + JSONObject.quote(DataService.getInstance().getCover()) + "}";

                        Log.w("TAG", "challenge request : " + request);

                        _socket.emit("game:challenge:launch", new JSONObject(request));
                    }
                }
            } catch (JSONException e) {
                // A request that fails to parse is printed and nothing is emitted.
                e.printStackTrace();
            }
        }
    }

    void logMessage(String pMessage) {
        logMessage(pMessage, (Object[]) null);
    }

    /**
     * With null args only the message is logged. Otherwise the non-null args are joined, so ("x",
     * "a", null, 3) logs "LogMsg : x -> a3".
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
        this._socket.emit("game:player:ready");

    }

    public void goAsync() {
        logMessage("emit goAsync");
        try {
            String request = "{gameId: " + JSONObject.quote(DataService.getInstance().getDisplayName()) + "}";
            this._socket.emit("game:challenge:async", new JSONObject(request));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the same event as ready().
     */
    public void finished() {
        logMessage("emit finished");
        this._socket.emit("game:player:ready");
    }

    public void sendAnswer(String pQuestionId, String pAnswerId) {
        try {
            logMessage("emit answer");
            // The ids go in unquoted, so "12" and "3" build {questionId: 12, answerId: 3} and
            // numeric ids arrive as numbers.
            String request = "{questionId: " + pQuestionId + ", answerId: " + pAnswerId + "}";
            this._socket.emit("game:answer", new JSONObject(request));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
