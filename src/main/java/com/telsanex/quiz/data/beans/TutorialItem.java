/*
 * One tutorial item: an image reference, a title and body text.
 */
package com.telsanex.quiz.data.beans;

public class TutorialItem {
    public String image;
    public String title;
    public String text;
}
