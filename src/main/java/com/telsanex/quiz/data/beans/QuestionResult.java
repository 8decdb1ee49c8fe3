package com.telsanex.quiz.data.beans;

import java.util.List;

/**
 * Both fields are public and start null; nothing is checked on assignment.
 */
public class QuestionResult {
    public String rightAnswerId;
    public List<PlayerAnswer> playersAnswers;
}
