package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$13 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$13(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received round start ", args);
    // Round start carries no data used here, so its arguments are only logged.
    QuizHelper.getInstance().onRoundStart();
  }
}
