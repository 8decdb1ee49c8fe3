/*
 * A question with its ID, text, answer choices and duration.
 */
package com.telsanex.quiz.data.beans;

import java.util.List;

public class Question {
    private String questionId; // Question unique ID
    private String text;
    private long duration;
    private List<Answer> answers;

    public String getId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public Answer getAnswerById(String id) {
        for (Answer answer : answers) {
            // The first matching answer wins; id must not be null, and no match returns null.
            if (id.equals(answer.getId())) {
                return answer;
            }
        }
        return null;
    }

    public long getDuration() {
        // An unset or non-positive duration becomes 8000, while 5000 stays 5000.
        return duration > 0 ? duration : 8000;
    }
}
