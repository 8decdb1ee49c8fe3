package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$3 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$3(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("Error", args);
    // Game errors take the same QuizHelper path as socket and connection errors.
    QuizHelper.getInstance().onSocketError(args);
  }
}
