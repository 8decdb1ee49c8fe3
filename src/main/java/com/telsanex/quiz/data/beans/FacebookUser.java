package com.telsanex.quiz.data.beans;

/**
 * A Facebook Graph user, as /me and /me/friends give it.
 */
public class FacebookUser {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "FacebookUser{id=" + id + ", name=" + name + "}";
    }
}
