/*
 * Profile of a user. Its XP numbers arrive as strings and are parsed on demand, and its match
 * statistics sit one level down, inside stats.games. Player extends it with scores.
 */
package com.telsanex.quiz.data.beans;

import android.text.TextUtils;

import java.util.List;

public class User {

    private String playerId;
    private String displayName;
    private String username;
    private String qwiztag;
    private String email;
    private String avatarImageUrl;
    private String coverViewUrl;

    public String level;
    public String xp;
    public String nextLevelXp;
    public String previousLevelXp;

    private List<String> friends;

    /**
     * Marks the main user only when it holds the string "1"; see isMainUser.
     */
    private String mainUser;

    private UserStats stats;
    /**
     * Used at two levels: the outer stats object only carries games, and the total, victory,
     * defeat and draw counts are read from that inner object.
     */
    public class UserStats {
        public UserStats games;
        public int total;

        public int victory;
        public int defeat;
        public int draw;
    }

    public String getId() {
        return playerId;
    }

    public String getName() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getQwiztag() {
        return qwiztag;
    }

    public void setQwiztag(String qwiztag) {
        this.qwiztag = qwiztag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatarImageUrl;
    }

    public String getCover() {
        return coverViewUrl;
    }

    public boolean isMainUser() {
        return mainUser != null && mainUser.equals("1");
    }

    public int getXPInt() {
        // Null or empty gives 0; any non-numeric text makes Integer.parseInt throw
        // NumberFormatException. The two getters below follow the same rule.
        return TextUtils.isEmpty(xp) ? 0 : Integer.parseInt(xp);
    }

    public int getNextLevelXPInt() {
        return TextUtils.isEmpty(nextLevelXp) ? 0 : Integer.parseInt(nextLevelXp);
    }

    public int getXPPrevLevelInt() {
        return TextUtils.isEmpty(previousLevelXp) ? 0 : Integer.parseInt(previousLevelXp);
    }

    public List<String> getFriends() {
        return friends;
    }

    public void setFriends(List<String> friends) {
        this.friends = friends;
    }

    public UserStats getStats() {
        // Returns the nested games counts, not the outer stats object, and null when either one is
        // absent.
        return stats == null ? null : stats.games;
    }

    public String getStatsGames() {
        // Counts are turned into text, with "0" when no stats exist; the three getters below do
        // the same.
        return String.valueOf(getStats() == null ? 0 : getStats().total);
    }

    public String getStatsVictory() {
        return String.valueOf(getStats() == null ? 0 : getStats().victory);
    }

    public String getStatsDefeat() {
        return String.valueOf(getStats() == null ? 0 : getStats().defeat);
    }

    public String getStatsDraw() {
        return String.valueOf(getStats() == null ? 0 : getStats().draw);
    }

}
