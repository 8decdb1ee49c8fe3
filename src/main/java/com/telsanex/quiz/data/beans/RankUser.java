package com.telsanex.quiz.data.beans;

/**
 * user may be null; rank defaults to 0 until assigned.
 */
public class RankUser {
    public User user;
    public int rank;

}
