/*
 * Final outcome of a game: every player's record plus the IDs of the winners.
 */
package com.telsanex.quiz.data.beans;

import java.util.List;

public class GameResult {
    private List<Player> players;
    private List<String> winnersIds;

    public List<Player> getPlayers() {
        return players;
    }

    public List<String> getWinnersIds() {
        return winnersIds;
    }
}
