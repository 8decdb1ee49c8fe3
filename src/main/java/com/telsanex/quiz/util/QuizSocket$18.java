package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;

class QuizSocket$18 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$18(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    // Receipts are only logged, and nothing else reacts to them.
    socket.logMessage("event receipt", args);
  }
}
