/*
 * A theme node with image URLs, a parent ID and a list of child themes; setParentId lets a child
 * record its parent.
 */
package com.telsanex.quiz.data.beans;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class Theme {
    private String _id;
    private String name;
    private String iconUrl;
    private String backgroundUrl;
    private String cardUrl;
    private String parentId;
    private List<Theme> children;


    public String getId() {
        return _id;
    }

    public String getParentId() {
        return parentId;
    }


    public String getName() {
        // Uppercases only the first character in the default locale, so "history" becomes
        // "History"; a null or empty name gives an empty string.
        return TextUtils.isEmpty(name) ? "" : (name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1));
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return backgroundUrl;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public List<Theme> getChildren() {
        return children;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

}
