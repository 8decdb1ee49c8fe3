package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$10 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$10(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received oppo answered ", args);
    // The first argument is cast to JSONObject unchecked, so any other type throws
    // ClassCastException here.
    JSONObject answerObj = (JSONObject) args[0];
    QuizHelper.getInstance().onPlayerAnswer(answerObj);
  }
}
