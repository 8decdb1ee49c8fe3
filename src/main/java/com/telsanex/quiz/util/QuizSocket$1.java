package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.Transport;

class QuizSocket$1 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$1(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    // Called with each new transport as args[0], and each one gets its own header listener.
    final Transport transport = (Transport)args[0];

    transport.on("requestHeaders", new QuizSocket$1$1(this));
  }
}
