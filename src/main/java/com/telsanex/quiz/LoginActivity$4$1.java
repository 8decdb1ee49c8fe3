package com.telsanex.quiz;

class LoginActivity$4$1 implements Runnable {

    final LoginActivity$4 callback;

    LoginActivity$4$1(LoginActivity$4 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Posted to the main looper, so navigation runs on the UI thread after the delay.
        this.callback.activity.openMainActivity();
    }
}
