package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;

class QuizSocket$6 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$6(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received can't add");
    try {
      // Blocks the calling thread for 2.5 seconds, and an interrupt silently cuts the wait short.
      Thread.sleep(2500);
    } catch (InterruptedException e) {
    }
  }
}
