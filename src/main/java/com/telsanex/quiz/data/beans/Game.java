/*
 * Wraps the JSON of one game. The constructor parses its players array into a map keyed by player
 * ID, and the settings getters read the nested game object of the kept JSON on each call. The main
 * player is chosen later through setMainPlayerId and looked up in the same map.
 */
package com.telsanex.quiz.data.beans;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game {

    private Map<String, Player> players = new HashMap<>();
    private String mainPlayerId;
    private JSONObject obj;

    public Game(JSONObject jsonGame) {
        Gson gson = new Gson();
        obj = jsonGame;

        try {
            JSONArray jsonPlayers = obj.getJSONArray("players");
            for (int i = 0; i < jsonPlayers.length(); i++) {
                // Each entry is read as a string and parsed by Gson; a later player with the same
                // ID replaces an earlier one.
                Player player = gson.fromJson(jsonPlayers.getString(i), Player.class);
                players.put(player.getId(), player);
            }

        } catch (JSONException e) {
            // A missing or malformed players array stops parsing, and only the players read before
            // it are kept.
            e.printStackTrace();
        }
    }

    public Map<String, Player> getPlayers() {
        return players;
    }

    public Player getPlayerById(String playerId) {
        return players.get(playerId);
    }

    /**
     * Looks up mainPlayerId in the same map, so an ID that no parsed player carries gives null.
     */
    public Player getMainPlayer() {
        return players.get(mainPlayerId);
    }

    public void setMainPlayerId(String playerId) {
        mainPlayerId = playerId;
    }

    public int getTotalQuestions() {
        return obj.optJSONObject("game").optInt("totalQuestions");
    }

    public int getMinRoundScreenDuration() {
        return obj.optJSONObject("game").optInt("roundScreenDuration");
    }

    public int getReadingTime() {
        return obj.optJSONObject("game").optInt("readingTime");
    }

    public int getMaxScore() {
        return obj.optJSONObject("game").optInt("maxScore");
    }

    public String getBackgroundUrl() {
        return obj.optJSONObject("game").optString("backgroundUrl");
    }

    public boolean isAsync() {
        return obj.optJSONObject("game").optBoolean("async");
    }

}
