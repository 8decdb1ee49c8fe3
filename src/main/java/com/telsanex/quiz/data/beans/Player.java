/*
 * A user extended with a score and a total score; updateScores overwrites both with a
 * PlayerAnswer's values rather than adding them.
 */
package com.telsanex.quiz.data.beans;

public class Player extends User {

    private int score;
    private int totalScore;

    public int getTotalScore() {
        return totalScore;
    }

    public int getScore() {
        return score;
    }

    public void updateScores(PlayerAnswer playerAnswer) {
        score = playerAnswer.score;
        totalScore = playerAnswer.totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

}
