// Stand-in for the game's server, Socket.IO side: matches the player with a bot or a friend and plays the rounds (netty-socketio, Socket.IO 1.x).
package com.telsanex.quiz.stub.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.telsanex.quiz.stub.server.StandInServer.QuestionRecord;
import com.telsanex.quiz.stub.server.StandInServer.ThemeRecord;
import com.telsanex.quiz.stub.server.StandInServer.UserRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One game per match. The server advances when every human player has sent game:player:ready (the
 * app sends it when a screen is done: match-up, round screen, question result), so the client sets
 * the pace and the server's own timers only bound a question and the bot's answer.
 */
class SocketGames {

    enum State { WAITING, INIT, BEFORE_QUESTION, QUESTION, AFTER_QUESTION, ENDED, STORED }

    static class Seat {
        UserRecord user;
        SocketIOClient client;      // null for a bot, a replayed challenger or an absent opponent
        boolean plays = true;       // false for the opponent of an async game
        List<Map<String, Object>> recorded; // a challenger's answers replayed, by question index
        List<Map<String, Object>> answers = new ArrayList<>();
        int totalScore;
        boolean ready;
        Map<String, Object> answer;
    }

    static class Game {
        String id;
        ThemeRecord theme;
        List<QuestionRecord> questions;
        List<Seat> seats = new ArrayList<>();
        UserRecord target;          // the challenged user, for challenges
        String notificationId;
        boolean challenge;
        boolean async;
        State state = State.WAITING;
        int questionIndex;
        long answersShownAt;
        List<ScheduledFuture<?>> timers = new ArrayList<>();
    }

    final StandInServer server;
    final int port;
    private SocketIOServer io;
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "stand-in-games");
        t.setDaemon(true);
        return t;
    });
    private final Map<UUID, String> clientUsers = new ConcurrentHashMap<>();
    private final Map<UUID, Game> clientGames = new ConcurrentHashMap<>();
    final Map<String, Game> games = new ConcurrentHashMap<>();
    private final Random random = new Random();

    SocketGames(StandInServer server, int port) {
        this.server = server;
        this.port = port;
    }

    void start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A test that stops the server while the app is still connected must not leave the port
        // unbindable (TIME_WAIT) for the next test.
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addConnectListener(this::onConnect);
        io.addDisconnectListener(this::onDisconnect);
        io.addEventListener("game:join", Map.class, (client, data, ack) -> onJoin(client, data));
        io.addEventListener("game:challenge:launch", Map.class, (client, data, ack) -> onLaunch(client, data));
        io.addEventListener("game:challenge:join", Map.class, (client, data, ack) -> onChallengeJoin(client, data));
        io.addEventListener("game:challenge:async", Map.class, (client, data, ack) -> onAsync(client, data));
        io.addEventListener("game:player:ready", Object.class, (client, data, ack) -> onReady(client));
        io.addEventListener("game:answer", Map.class, (client, data, ack) -> onAnswer(client, data));
        io.start();
    }

    void stop() {
        timer.shutdownNow();
        if (io != null) {
            io.stop();
        }
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void error(SocketIOClient client, int code) {
        client.sendEvent("game:error", map("code", code));
    }

    private UserRecord user(SocketIOClient client) {
        String id = clientUsers.get(client.getSessionId());
        return id == null ? null : server.users.get(id);
    }

    private void later(Game game, long delay, Runnable action) {
        game.timers.add(timer.schedule(() -> {
            synchronized (game) {
                action.run();
            }
        }, Math.max(0, delay), TimeUnit.MILLISECONDS));
    }

    private void cancelTimers(Game game) {
        for (ScheduledFuture<?> future : game.timers) {
            future.cancel(false);
        }
        game.timers.clear();
    }

    private void emit(Game game, String event, Object... payload) {
        for (Seat seat : game.seats) {
            if (seat.client != null) {
                seat.client.sendEvent(event, payload);
            }
        }
    }

    // ---- connection

    private void onConnect(SocketIOClient client) {
        UserRecord user = server.userForCookie(client.getHandshakeData().getHttpHeaders().get("Cookie"));
        if (server.maintenance) {
            error(client, 12);
            return;
        }
        if (user == null) {
            error(client, 401);
            return;
        }
        clientUsers.put(client.getSessionId(), user.id);
        client.sendEvent("game:player:connected", server.userJson(user, true));
    }

    private void onDisconnect(SocketIOClient client) {
        clientUsers.remove(client.getSessionId());
        Game game = clientGames.remove(client.getSessionId());
        if (game == null) {
            return;
        }
        synchronized (game) {
            if (game.state == State.ENDED || game.state == State.STORED) {
                return;
            }
            cancelTimers(game);
            game.state = State.ENDED;
            games.remove(game.id);
            for (Seat seat : game.seats) {
                if (seat.client != null && seat.client != client) {
                    seat.client.sendEvent("game:player:lost", map("playerId", userOf(game, client)));
                    clientGames.remove(seat.client.getSessionId());
                }
            }
        }
    }

    private static String userOf(Game game, SocketIOClient client) {
        for (Seat seat : game.seats) {
            if (seat.client == client) {
                return seat.user.id;
            }
        }
        return null;
    }

    private Seat humanSeat(UserRecord user, SocketIOClient client) {
        Seat seat = new Seat();
        seat.user = user;
        seat.client = client;
        return seat;
    }

    private Game newGame(ThemeRecord theme) {
        Game game = new Game();
        game.id = "g" + server.sequence.incrementAndGet();
        game.theme = theme;
        List<QuestionRecord> pool = server.questions(theme);
        Collections.shuffle(pool, random);
        game.questions = new ArrayList<>(pool.subList(0, Math.min(server.totalQuestions, pool.size())));
        games.put(game.id, game);
        return game;
    }

    private boolean playable(SocketIOClient client, ThemeRecord theme) {
        if (server.maintenance) {
            error(client, 12);
            return false;
        }
        if (server.noOpponent || theme == null || server.questions(theme).isEmpty()) {
            error(client, 1);
            return false;
        }
        return true;
    }

    // ---- matching

    private void onJoin(SocketIOClient client, Map<?, ?> data) {
        UserRecord user = user(client);
        ThemeRecord theme = server.theme(String.valueOf(data == null ? null : data.get("theme")));
        if (user == null || !playable(client, theme)) {
            return;
        }
        List<UserRecord> bots = new ArrayList<>();
        for (UserRecord candidate : server.users.values()) {
            if (candidate.bot && candidate != user) {
                bots.add(candidate);
            }
        }
        if (bots.isEmpty()) {
            error(client, 1);
            return;
        }
        Game game = newGame(theme);
        synchronized (game) {
            game.seats.add(humanSeat(user, client));
            clientGames.put(client.getSessionId(), game);
            client.sendEvent("game:waiting", map("maxWait", server.maxWait, "gameId", game.id));
            UserRecord bot = bots.get(random.nextInt(bots.size()));
            later(game, server.matchDelay, () -> {
                if (game.state == State.WAITING) {
                    Seat seat = new Seat();
                    seat.user = bot;
                    game.seats.add(seat);
                    init(game);
                }
            });
        }
    }

    private Map<String, Object> challengePayload(Game game, UserRecord from) {
        return map("gameId", game.id, "themeId", game.theme.id, "themeName", game.theme.name,
                "themeBackground", server.image("background", game.theme.id), "themeCard", server.image("card", game.theme.id),
                "playerDisplayName", from.displayName, "playerLevel", String.valueOf(StandInServer.level(from)), "playerAvatar", server.image("avatar", from.id));
    }

    private void notifyTarget(Game game, UserRecord from) {
        server.addNotification(game.target, "challenge:new", challengePayload(game, from));
        List<Map<String, Object>> list = server.notifications;
        game.notificationId = (String) list.get(list.size() - 1).get("_id");
    }

    private void markNotificationRead(Game game) {
        synchronized (server.notifications) {
            for (Map<String, Object> notification : server.notifications) {
                if (notification.get("_id").equals(game.notificationId)) {
                    notification.put("read", "1");
                }
            }
        }
    }

    private void onLaunch(SocketIOClient client, Map<?, ?> data) {
        UserRecord user = user(client);
        ThemeRecord theme = server.theme(String.valueOf(data == null ? null : data.get("theme")));
        if (user == null || !playable(client, theme)) {
            return;
        }
        UserRecord target = server.users.get(String.valueOf(data.get("userId")));
        if (target == null || target == user) {
            error(client, 404);
            return;
        }
        Game game = newGame(theme);
        synchronized (game) {
            game.challenge = true;
            game.target = target;
            game.seats.add(humanSeat(user, client));
            clientGames.put(client.getSessionId(), game);
            notifyTarget(game, user);
            client.sendEvent("game:waiting", map("maxWait", server.maxWait, "gameId", game.id));
            if (target.bot && server.botsAcceptChallenges) {
                later(game, server.botAcceptDelay, () -> {
                    if (game.state == State.WAITING && !game.async) {
                        Seat seat = new Seat();
                        seat.user = target;
                        game.seats.add(seat);
                        markNotificationRead(game);
                        init(game);
                    }
                });
            }
            later(game, server.challengeTimeout, () -> {
                if (game.state == State.WAITING && !game.async) {
                    game.state = State.ENDED;
                    games.remove(game.id);
                    clientGames.remove(client.getSessionId());
                    markNotificationRead(game);
                    client.sendEvent("challenge:timeout", map("themeId", game.theme.id, "gameId", game.id));
                }
            });
        }
    }

    private void onAsync(SocketIOClient client, Map<?, ?> data) {
        Game game = games.get(String.valueOf(data == null ? null : data.get("gameId")));
        if (game == null) {
            error(client, 400);
            return;
        }
        synchronized (game) {
            if (!game.challenge || game.state != State.WAITING || game.seats.get(0).client != client) {
                error(client, 400);
                return;
            }
            game.async = true;
            Seat absent = new Seat();
            absent.user = game.target;
            absent.plays = false;
            game.seats.add(absent);
            init(game);
        }
    }

    /** A challenge waiting in the target's notifications, the challenger played by a bot or a replay. */
    String createStoredChallenge(UserRecord from, UserRecord to, ThemeRecord theme) {
        Game game = newGame(theme);
        synchronized (game) {
            game.challenge = true;
            game.target = to;
            game.state = State.STORED;
            Seat seat = new Seat();
            seat.user = from;
            game.seats.add(seat);
            notifyTarget(game, from);
        }
        return game.id;
    }

    /** A game the two users have already played, ended as a played game ends (history, stats, XP). */
    String createFinishedGame(UserRecord first, int firstScore, UserRecord second, int secondScore, ThemeRecord theme) {
        Game game = newGame(theme);
        synchronized (game) {
            game.seats.add(new Seat());
            game.seats.add(new Seat());
            game.seats.get(0).user = first;
            game.seats.get(0).totalScore = firstScore;
            game.seats.get(1).user = second;
            game.seats.get(1).totalScore = secondScore;
            endGame(game);
        }
        return game.id;
    }

    private void onChallengeJoin(SocketIOClient client, Map<?, ?> data) {
        UserRecord user = user(client);
        if (user == null) {
            return;
        }
        if (server.maintenance) {
            error(client, 12);
            return;
        }
        Game game = games.get(String.valueOf(data == null ? null : data.get("gameId")));
        if (game == null) {
            error(client, 400);
            return;
        }
        synchronized (game) {
            if (game.target != user) {
                error(client, 400);
                return;
            }
            markNotificationRead(game);
            if (game.state == State.WAITING && !game.async) {
                // The challenger is still on the match-up screen: a live game for both.
                game.seats.add(humanSeat(user, client));
                clientGames.put(client.getSessionId(), game);
                init(game);
            } else if (game.state == State.STORED) {
                Seat challenger = game.seats.get(0);
                challenger.client = null;
                challenger.plays = true;
                challenger.totalScore = 0;
                game.seats.clear();
                game.seats.add(humanSeat(user, client));
                game.seats.add(challenger);
                game.async = false;
                clientGames.put(client.getSessionId(), game);
                init(game);
            } else {
                error(client, 500);
            }
        }
    }

    // ---- rounds

    private void init(Game game) {
        cancelTimers(game);
        game.state = State.INIT;
        game.questionIndex = 0;
        List<Object> players = new ArrayList<>();
        for (Seat seat : game.seats) {
            seat.ready = false;
            seat.totalScore = 0;
            seat.answers.clear();
            players.add(server.userJson(seat.user, false));
        }
        Map<String, Object> settings = map("totalQuestions", game.questions.size(),
                "maxScore", game.questions.size() * server.pointsPerQuestion,
                "roundScreenDuration", server.roundScreenDuration, "readingTime", server.readingTime,
                "backgroundUrl", server.image("background", game.theme.id), "async", game.async);
        emit(game, "game:init", map("players", players, "game", settings));
    }

    private void onReady(SocketIOClient client) {
        Game game = clientGames.get(client.getSessionId());
        if (game == null) {
            return;
        }
        synchronized (game) {
            for (Seat seat : game.seats) {
                if (seat.client == client) {
                    seat.ready = true;
                }
            }
            for (Seat seat : game.seats) {
                if (seat.client != null && !seat.ready) {
                    return;
                }
            }
            for (Seat seat : game.seats) {
                seat.ready = false;
            }
            switch (game.state) {
                case INIT:
                    game.state = State.BEFORE_QUESTION;
                    emit(game, "game:start");
                    break;
                case BEFORE_QUESTION:
                    startQuestion(game);
                    break;
                case AFTER_QUESTION:
                    if (game.questionIndex + 1 < game.questions.size()) {
                        game.questionIndex++;
                        game.state = State.BEFORE_QUESTION;
                        emit(game, "game:round:start", map("index", game.questionIndex));
                    } else {
                        endGame(game);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void startQuestion(Game game) {
        if (server.botLeavesAtQuestion == game.questionIndex && !game.async) {
            for (Seat seat : game.seats) {
                if (seat.client == null && seat.plays) {
                    game.state = State.ENDED;
                    games.remove(game.id);
                    emit(game, "game:player:lost", map("playerId", seat.user.id));
                    for (Seat other : game.seats) {
                        if (other.client != null) {
                            clientGames.remove(other.client.getSessionId());
                        }
                    }
                    return;
                }
            }
        }
        QuestionRecord question = game.questions.get(game.questionIndex);
        List<Object> answers = new ArrayList<>();
        for (int i = 0; i < question.answers.size(); i++) {
            answers.add(map("answerId", question.answerId(i), "text", question.answers.get(i)));
        }
        game.state = State.QUESTION;
        game.answersShownAt = System.currentTimeMillis() + server.readingTime;
        for (Seat seat : game.seats) {
            seat.answer = null;
        }
        emit(game, "game:question:start", map("questionId", question.id, "text", question.text,
                "duration", server.questionDuration, "answers", answers));
        final int index = game.questionIndex;
        for (Seat seat : game.seats) {
            if (seat.client == null && seat.plays) {
                long delay;
                String answerId;
                Map<String, Object> replay = seat.recorded != null && index < seat.recorded.size() ? seat.recorded.get(index) : null;
                if (seat.recorded != null) {
                    if (replay == null || replay.get("answerId") == null) {
                        continue;
                    }
                    answerId = (String) replay.get("answerId");
                    delay = ((Number) replay.get("elapsed")).longValue();
                } else {
                    int choice = random.nextDouble() < server.botSkill ? question.right
                            : (question.right + 1 + random.nextInt(question.answers.size() - 1)) % question.answers.size();
                    answerId = question.answerId(choice);
                    delay = server.botAnswerDelay >= 0 ? server.botAnswerDelay
                            : (long) (server.questionDuration * (0.3 + 0.5 * random.nextDouble()));
                }
                later(game, server.readingTime + delay, () -> {
                    if (game.state == State.QUESTION && game.questionIndex == index) {
                        answer(game, seat, question.id, answerId);
                    }
                });
            }
        }
        later(game, server.readingTime + server.questionDuration + server.answerGrace, () -> {
            if (game.state == State.QUESTION && game.questionIndex == index) {
                endQuestion(game);
            }
        });
    }

    private void onAnswer(SocketIOClient client, Map<?, ?> data) {
        Game game = clientGames.get(client.getSessionId());
        if (game == null || data == null) {
            return;
        }
        synchronized (game) {
            for (Seat seat : game.seats) {
                if (seat.client == client) {
                    answer(game, seat, String.valueOf(data.get("questionId")), String.valueOf(data.get("answerId")));
                }
            }
        }
    }

    private void answer(Game game, Seat seat, String questionId, String answerId) {
        QuestionRecord question = game.questions.get(game.questionIndex);
        if (game.state != State.QUESTION || !question.id.equals(questionId) || seat.answer != null) {
            return;
        }
        long elapsed = Math.max(0, System.currentTimeMillis() - game.answersShownAt);
        boolean right = question.answerId(question.right).equals(answerId);
        // A right answer is worth half the question's points, plus up to half for speed.
        int half = server.pointsPerQuestion / 2;
        int score = right ? half + (int) (half * Math.max(0, server.questionDuration - elapsed) / server.questionDuration) : 0;
        seat.totalScore += score;
        seat.answer = map("playerId", seat.user.id, "answerId", answerId, "isRight", right, "score", score,
                "totalScore", seat.totalScore);
        seat.answers.add(map("answerId", answerId, "elapsed", elapsed));
        emit(game, "game:player:answered", seat.answer);
        for (Seat other : game.seats) {
            if (other.plays && other.answer == null) {
                return;
            }
        }
        endQuestion(game);
    }

    private void endQuestion(Game game) {
        cancelTimers(game);
        QuestionRecord question = game.questions.get(game.questionIndex);
        List<Object> playersAnswers = new ArrayList<>();
        for (Seat seat : game.seats) {
            if (!seat.plays) {
                continue;
            }
            if (seat.answer == null) {
                seat.answers.add(map("answerId", null, "elapsed", 0L));
                seat.answer = map("playerId", seat.user.id, "answerId", null, "isRight", false, "score", 0,
                        "totalScore", seat.totalScore);
            }
            playersAnswers.add(seat.answer);
        }
        game.state = State.AFTER_QUESTION;
        emit(game, "game:question:end", map("playersAnswers", playersAnswers,
                "rightAnswerId", question.answerId(question.right)));
    }

    private void endGame(Game game) {
        cancelTimers(game);
        int best = Integer.MIN_VALUE;
        for (Seat seat : game.seats) {
            if (seat.plays) {
                best = Math.max(best, seat.totalScore);
            }
        }
        List<Object> players = new ArrayList<>();
        List<String> winners = new ArrayList<>();
        for (Seat seat : game.seats) {
            Map<String, Object> player = server.userJson(seat.user, false);
            player.put("score", seat.totalScore);
            player.put("totalScore", seat.totalScore);
            players.add(player);
            if (seat.plays && !game.async && seat.totalScore == best) {
                winners.add(seat.user.id);
            }
        }
        emit(game, "game:end", map("players", players, "winnersIds", winners));
        for (Seat seat : game.seats) {
            if (seat.client != null) {
                clientGames.remove(seat.client.getSessionId());
            }
        }
        if (game.async) {
            // The challenger's answers wait for the challenged user (game:challenge:join).
            Seat challenger = game.seats.get(0);
            challenger.recorded = new ArrayList<>(challenger.answers);
            challenger.client = null;
            game.seats.remove(1);
            game.async = false;
            game.state = State.STORED;
            return;
        }
        game.state = State.ENDED;
        games.remove(game.id);
        Map<String, Object> history = map("_id", game.id, "players", players, "winners", winners, "winnersIds", winners,
                "theme", server.themeJson(game.theme, false), "endDate", StandInServer.now());
        server.finishedGames.add(history);
        for (Seat seat : game.seats) {
            UserRecord user = seat.user;
            user.stats.total++;
            if (!winners.contains(user.id)) {
                user.stats.defeat++;
            } else if (winners.size() > 1) {
                user.stats.draw++;
            } else {
                user.stats.victory++;
            }
            int xp = Integer.parseInt(user.xp) + seat.totalScore / 10;
            user.xp = String.valueOf(xp);
        }
    }
}
