package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;

class QuizSocket$19 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$19(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    // Connecting only logs, and joining waits for the game:player:connected event.
    socket.logMessage("call connect", args);
  }
}
