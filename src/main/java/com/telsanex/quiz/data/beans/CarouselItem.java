/*
 * Plain public-field record of one carousel entry: theme link, titles, icon, background and type.
 */
package com.telsanex.quiz.data.beans;

public class CarouselItem {
    public String id;
    public String themeId;
    public String title;
    public String subtitle;
    public String buttonTitle;
    public String icon;
    public String background;
    public String type;
}
