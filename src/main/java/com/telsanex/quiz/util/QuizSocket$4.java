package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$4 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$4(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("Error", args);
    // Generic socket errors pass their raw arguments on to QuizHelper's error handling.
    QuizHelper.getInstance().onSocketError(args);
  }
}
