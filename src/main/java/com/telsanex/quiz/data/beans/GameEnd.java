package com.telsanex.quiz.data.beans;

import java.util.List;

/**
 * A finished game of the games history, as the server lists it: its players with their scores,
 * the ids of the winners, the theme played and the end date (read by DateUtils.getRelativeTime).
 */
public class GameEnd {
    public List<Player> players;
    public List<String> winners;
    public Theme theme;
    public String endDate;

    /**
     * Null when no player has that id.
     */
    public Player getPlayerById(String playerId) {
        for (Player player : players) {
            if (player.getId() != null && player.getId().equals(playerId)) {
                return player;
            }
        }
        return null;
    }
}
