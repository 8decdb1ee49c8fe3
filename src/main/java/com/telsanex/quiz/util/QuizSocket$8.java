package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$8 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$8(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received game end ", args);
    // The final results arrive as the first argument, which is cast without a check.
    JSONObject resultObj = (JSONObject) args[0];
    QuizHelper.getInstance().onGameResult(resultObj);
  }
}
