/*
 * One player's answer to a question, its correctness and resulting scores.
 */
package com.telsanex.quiz.data.beans;

public class PlayerAnswer {
    public String playerId;
    public String answerId;
    public boolean isRight;
    public int score;
    public int totalScore;
}
