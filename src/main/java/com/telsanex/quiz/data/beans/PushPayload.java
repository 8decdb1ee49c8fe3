/*
 * Push data: a game ID, theme details and one player's name, level and avatar.
 */
package com.telsanex.quiz.data.beans;

public class PushPayload {
    public String gameId;
    public String themeId;
    public String themeName;
    public String themeBackground;
    public String themeCard;

    public String playerDisplayName;
    public String playerLevel;
    public String playerAvatar;
}
