package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$11 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$11(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received question end ", args);
    // The question result goes to QuizHelper unchanged, and a missing argument throws
    // ArrayIndexOutOfBoundsException.
    JSONObject questionObj = (JSONObject) args[0];
    QuizHelper.getInstance().onQuestionResult(questionObj);
  }
}
