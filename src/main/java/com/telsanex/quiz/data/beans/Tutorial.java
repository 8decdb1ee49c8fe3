/*
 * A tutorial as a list of items, each an image, title and text.
 */
package com.telsanex.quiz.data.beans;

import java.util.List;

public class Tutorial {
    public List<TutorialItem> items;
}
