package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$5 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$5(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    // The arguments aren't logged here, but they are still passed to the error handler.
    socket.logMessage("Connect error");
    QuizHelper.getInstance().onSocketError(args);
  }
}
