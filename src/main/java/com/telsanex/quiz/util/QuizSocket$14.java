package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.QuizHelper;

import org.json.JSONObject;

class QuizSocket$14 implements Emitter.Listener {
  final QuizSocket socket;
  QuizSocket$14(QuizSocket socket) {
    this.socket = socket;
  }
  @Override
  public void call(Object... args) {
    socket.logMessage("received init ", args);
    // The init payload is forwarded as it is, and a first argument that isn't a JSONObject throws.
    JSONObject initObj = (JSONObject) args[0];
    QuizHelper.getInstance().onGameInit(initObj);
  }
}
