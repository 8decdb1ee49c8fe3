package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

class QuizSocket$7 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$7(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received game start");
    // The start event carries no data used here, and QuizHelper starts the game.
    QuizHelper.getInstance().startGame();
  }
}
