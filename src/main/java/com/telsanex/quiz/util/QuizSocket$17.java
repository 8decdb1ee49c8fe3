package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$17 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$17(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    JSONObject userObj = (JSONObject) args[0];
    socket.logMessage("received game connected", userObj);
    QuizHelper.getInstance().loadUser(userObj);
    // The user is loaded first, then a join request is built from DataService and emitted.
    socket.join();
  }
}
