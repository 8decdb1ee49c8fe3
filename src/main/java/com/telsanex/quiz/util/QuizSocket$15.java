package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$15 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$15(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received waiting ", args);
    // Unlike the other listeners, a waiting event with no payload is logged and then ignored
    // instead of cast.
    if (args == null || args.length <= 0 || args[0] == null)
      return;

    JSONObject waitingObj = (JSONObject) args[0];
    QuizHelper.getInstance().onGameWaiting(waitingObj);
  }
}
