package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$12 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$12(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received question start ", args);
    // QuizHelper starts the question from the first argument, which is cast without a check.
    JSONObject quizObj = (JSONObject) args[0];
    QuizHelper.getInstance().onQuestion(quizObj);
  }
}
