/*
 * Holds one answer choice of a question: its ID and display text.
 */
package com.telsanex.quiz.data.beans;

public class Answer {
    private String answerId; // Answer unique ID
    private String text;

    public String getId() {
        return answerId;
    }

    public String getText() {
        return text;
    }
}
