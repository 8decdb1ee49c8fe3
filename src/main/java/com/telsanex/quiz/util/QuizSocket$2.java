package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$2 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$2(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("call disco ", args);
    // Any disconnect, whether requested or not, closes the current game in QuizHelper.
    QuizHelper.getInstance().closeGame();
  }
}
