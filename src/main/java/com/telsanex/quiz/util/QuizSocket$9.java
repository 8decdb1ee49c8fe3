package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$9 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$9(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received oppo lost ", args);
    // Only the fact that the opponent left is passed on, while the payload is just logged.
    QuizHelper.getInstance().onPlayerLost();
  }
}
