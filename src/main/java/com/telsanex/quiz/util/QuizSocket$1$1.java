package com.telsanex.quiz.util;

import com.github.nkzawa.emitter.Emitter;
import com.telsanex.quiz.data.DataService;

import java.util.Map;

class QuizSocket$1$1 implements Emitter.Listener {
  final QuizSocket$1 owner;
  QuizSocket$1$1(QuizSocket$1 owner) {
    this.owner = owner;
  }
  /**
   * Runs for each transport request, and args[0] is the header map that receives the cookie.
   */
  @Override
  public void call(Object... args) {
    // Send the session cookie with the transport's request headers
    ((Map<String, String>)args[0]).put("Cookie", DataService.getInstance().getSessionId());

  }
}
