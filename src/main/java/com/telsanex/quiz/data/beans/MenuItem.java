/*
 * One menu entry: a title and an icon reference.
 */
package com.telsanex.quiz.data.beans;

public class MenuItem {
    public String title;
    public String icon;
}
