/*
 * A user's notification record: its type, read and created strings, and payload.
 */
package com.telsanex.quiz.data.beans;

public class Notification {
    public String _id;
    public String user;
    public String type;
    public String read;
    public String created;

    public PushPayload payload;
}
