package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

class QuizSocket$16 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$16(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    JSONObject gameObject = (JSONObject) args[0];
    socket.logMessage("received game timeout", gameObject);
    try {
      // The themeId field is renamed to theme so the object fits game:join. A missing themeId
      // becomes an empty theme.
      gameObject.put("theme", gameObject.optString("themeId"));
      gameObject.remove("themeId");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    socket.joinGame(gameObject);
  }
}
