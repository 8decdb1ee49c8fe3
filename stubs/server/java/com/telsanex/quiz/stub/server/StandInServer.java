// Stand-in for the game's server: REST API, Facebook side and placeholder images over the JDK HttpServer, Socket.IO game in SocketGames.
package com.telsanex.quiz.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Holds users, themes, carousel, friends, notifications and finished games in memory, seeded from
 * stubs/server/data.json (path relative to the project directory, the working directory of Maven
 * and of the launcher). Start with {@link #start()} or {@code new StandInServer().start(restPort,
 * socketPort)}; stop with {@link #stop()}.
 */
public class StandInServer {

    public static final int DEFAULT_REST_PORT = 18080;
    public static final int DEFAULT_SOCKET_PORT = 18081;
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";
    static final String COOKIE = "connect.sid";

    final Gson gson = new Gson();
    final Map<String, UserRecord> users = new ConcurrentHashMap<>();
    final List<ThemeRecord> themes = new ArrayList<>();
    final List<Map<String, Object>> carousel = new ArrayList<>();
    final Map<String, FacebookUser> facebookUsers = new ConcurrentHashMap<>();
    final Map<String, String> facebookTokens = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final List<Map<String, Object>> notifications = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> finishedGames = Collections.synchronizedList(new ArrayList<>());
    final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();
    final AtomicInteger sequence = new AtomicInteger(100);
    List<String> newUserFriends = new ArrayList<>();
    List<String> newUserChallengers = new ArrayList<>();

    private HttpServer http;
    SocketGames games;
    String baseUrl;

    // Settable knobs for tests (milliseconds unless told).
    volatile boolean maintenance;
    volatile boolean refuseFacebookConnect;
    volatile boolean noOpponent;
    volatile boolean botsAcceptChallenges = true;
    volatile int botLeavesAtQuestion = -1;
    volatile double botSkill = 0.6;
    volatile long botAnswerDelay = -1;
    volatile int totalQuestions = 3;
    volatile int pointsPerQuestion = 200;
    volatile long questionDuration = 8000;
    volatile long readingTime = 1500;
    volatile long roundScreenDuration = 2000;
    volatile long answerGrace = 1000;
    volatile long matchDelay = 1000;
    volatile int maxWait = 5000;
    volatile long botAcceptDelay = 2000;
    volatile long challengeTimeout = 30000;

    public StandInServer() {
        this(new File(DEFAULT_DATA_FILE));
    }

    public StandInServer(File dataFile) {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            seed(gson.fromJson(reader, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile.getAbsolutePath(), e);
        }
    }

    /** Starts on the default ports (the app's string resources) and returns the server. */
    public static StandInServer start() {
        return new StandInServer().start(DEFAULT_REST_PORT, DEFAULT_SOCKET_PORT);
    }

    public StandInServer start(int restPort, int socketPort) {
        try {
            baseUrl = "http://127.0.0.1:" + restPort;
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
            http.createContext("/", this::handle);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-rest");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            games = new SocketGames(this, socketPort);
            games.start();
            for (Map<String, String> challenge : pendingSeedChallenges) {
                addChallenge(challenge.get("from"), challenge.get("to"), challenge.get("themeId"));
            }
            pendingSeedChallenges.clear();
            return this;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server", e);
        }
    }

    public void stop() {
        if (games != null) {
            games.stop();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public static void main(String[] args) {
        StandInServer server = args.length >= 2
                ? new StandInServer().start(Integer.parseInt(args[0]), Integer.parseInt(args[1]))
                : start();
        System.out.println("Stand-in server: REST " + server.baseUrl + ", Socket.IO port " + server.games.port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---- knobs and what tests read

    public void setMaintenance(boolean maintenance) { this.maintenance = maintenance; }
    /** /auth/facebook answers 401, as the game's server does for a Facebook token it refuses. */
    public void setRefuseFacebookConnect(boolean refuse) { this.refuseFacebookConnect = refuse; }
    public void setNoOpponent(boolean noOpponent) { this.noOpponent = noOpponent; }
    public void setBotsAcceptChallenges(boolean accept) { this.botsAcceptChallenges = accept; }
    /** The bot leaves (game:player:lost) when question {@code index} (0-based) would start; -1 never. */
    public void setBotLeavesAtQuestion(int index) { this.botLeavesAtQuestion = index; }
    /** Chance of a right bot answer, 0..1. */
    public void setBotSkill(double skill) { this.botSkill = skill; }
    /** Bot answer time after the answers show; -1 picks a random time within the question. */
    public void setBotAnswerDelay(long ms) { this.botAnswerDelay = ms; }
    public void setTotalQuestions(int count) { this.totalQuestions = count; }
    public void setQuestionDuration(long ms) { this.questionDuration = ms; }
    public void setReadingTime(long ms) { this.readingTime = ms; }
    public void setRoundScreenDuration(long ms) { this.roundScreenDuration = ms; }
    public void setMatchDelay(long ms) { this.matchDelay = ms; }
    public void setMaxWait(int ms) { this.maxWait = ms; }
    public void setBotAcceptDelay(long ms) { this.botAcceptDelay = ms; }
    public void setChallengeTimeout(long ms) { this.challengeTimeout = ms; }

    /** Sets every game timing at once, for fast tests. */
    public void setFastTimings() {
        questionDuration = 1500;
        readingTime = 100;
        roundScreenDuration = 100;
        answerGrace = 300;
        matchDelay = 100;
        maxWait = 500;
        botAcceptDelay = 200;
        botAnswerDelay = 200;
    }

    public String getBaseUrl() { return baseUrl; }

    /** Device tokens registered through /users/device/register, as their JSON bodies. */
    public List<Map<String, Object>> getDeviceTokens(String userId) {
        UserRecord user = users.get(userId);
        return user == null ? Collections.emptyList() : new ArrayList<>(user.devices);
    }

    /** Ids of the user's friends. */
    public List<String> getFriendIds(String userId) {
        return new ArrayList<>(users.get(userId).friends);
    }

    /** Notifications sent to a user (challenges), as their JSON bodies. */
    public List<Map<String, Object>> getNotifications(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (notifications) {
            for (Map<String, Object> notification : notifications) {
                if (userId.equals(notification.get("user"))) {
                    list.add(notification);
                }
            }
        }
        return list;
    }

    /** Finished games as the server recorded them (players with totalScore, winnersIds). */
    public List<Map<String, Object>> getFinishedGames() {
        synchronized (finishedGames) {
            return new ArrayList<>(finishedGames);
        }
    }

    public String findUserIdByDisplayName(String displayName) {
        for (UserRecord user : users.values()) {
            if (displayName.equals(user.displayName)) {
                return user.id;
            }
        }
        return null;
    }

    /** Creates a pending challenge from a bot (played when the target joins it). Returns the game id. */
    public String addChallenge(String fromUserId, String toUserId, String themeId) {
        return games.createStoredChallenge(users.get(fromUserId), users.get(toUserId), theme(themeId));
    }

    /** Stores a finished game between two users with their scores, as a played game ends. Returns the game id. */
    public String addFinishedGame(String userId, int score, String opponentId, int opponentScore, String themeId) {
        return games.createFinishedGame(users.get(userId), score, users.get(opponentId), opponentScore, theme(themeId));
    }

    /** Drops a theme or a carousel item from what the server serves, as a content update would. */
    public void removeItem(String id) {
        themes.removeIf(theme -> id.equals(theme.id));
        carousel.removeIf(item -> id.equals(item.get("id")));
    }

    // ---- seed

    static class Seed {
        List<ThemeRecord> themes;
        List<Map<String, Object>> carousel;
        List<UserRecord> users;
        List<FacebookUser> facebookUsers;
        List<Map<String, String>> challenges;
        List<String> newUserFriends;
        List<String> newUserChallengers;
    }

    static class Stats {
        int total, victory, defeat, draw;
    }

    static class UserRecord {
        String id, displayName, username, qwiztag, email, xp = "0", facebookId;
        boolean bot;
        List<String> friends = new ArrayList<>();
        Stats stats = new Stats();
        transient List<Map<String, Object>> devices = Collections.synchronizedList(new ArrayList<>());
    }

    static class QuestionRecord {
        String id, text;
        List<String> answers;
        int right;

        String answerId(int index) {
            return id + "a" + (index + 1);
        }
    }

    static class ThemeRecord {
        String id, parentId, name;
        List<QuestionRecord> questions = new ArrayList<>();
    }

    static class FacebookUser {
        String id, name, email;
        List<String> friends = new ArrayList<>();
    }

    private void seed(Seed seed) {
        for (ThemeRecord theme : seed.themes) {
            for (QuestionRecord question : theme.questions) {
                question.id = "q" + sequence.incrementAndGet();
            }
            themes.add(theme);
        }
        carousel.addAll(seed.carousel);
        for (UserRecord user : seed.users) {
            user.devices = Collections.synchronizedList(new ArrayList<>());
            users.put(user.id, user);
        }
        for (FacebookUser user : seed.facebookUsers) {
            facebookUsers.put(user.id, user);
        }
        if (seed.newUserFriends != null) {
            newUserFriends = seed.newUserFriends;
        }
        if (seed.newUserChallengers != null) {
            newUserChallengers = seed.newUserChallengers;
        }
        // Challenges need the game side; they are stored once it exists (see SocketGames).
        pendingSeedChallenges = seed.challenges == null ? new ArrayList<>() : seed.challenges;
    }

    List<Map<String, String>> pendingSeedChallenges;

    // ---- JSON shapes read by the app's beans

    String image(String kind, String name) {
        return baseUrl + "/images/" + kind + "/" + name + ".png";
    }

    Map<String, Object> userJson(UserRecord user, boolean mainUser) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("playerId", user.id);
        json.put("displayName", user.displayName);
        json.put("username", user.username);
        json.put("qwiztag", user.qwiztag);
        json.put("email", user.email);
        json.put("avatarImageUrl", image("avatar", user.id));
        json.put("coverViewUrl", image("cover", user.id));
        int level = level(user);
        json.put("level", String.valueOf(level));
        json.put("xp", user.xp);
        json.put("previousLevelXp", String.valueOf((level - 1) * (level - 1) * 30));
        json.put("nextLevelXp", String.valueOf(level * level * 30));
        json.put("friends", new ArrayList<>(user.friends));
        json.put("mainUser", mainUser ? "1" : "0");
        Map<String, Object> games = new LinkedHashMap<>();
        games.put("total", user.stats.total);
        games.put("victory", user.stats.victory);
        games.put("defeat", user.stats.defeat);
        games.put("draw", user.stats.draw);
        json.put("stats", Collections.singletonMap("games", games));
        return json;
    }

    /** Level from XP: level L spans (L-1)²×30 to L²×30 XP. */
    static int level(UserRecord user) {
        return (int) Math.sqrt(Integer.parseInt(user.xp) / 30.0) + 1;
    }

    Map<String, Object> themeJson(ThemeRecord theme, boolean withChildren) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", theme.id);
        json.put("name", theme.name);
        json.put("iconUrl", image("icon", theme.id));
        json.put("backgroundUrl", image("background", theme.id));
        json.put("cardUrl", image("card", theme.id));
        if (theme.parentId != null) {
            json.put("parentId", theme.parentId);
        }
        List<Object> children = new ArrayList<>();
        if (withChildren) {
            for (ThemeRecord child : themes) {
                if (theme.id.equals(child.parentId)) {
                    children.add(themeJson(child, false));
                }
            }
        }
        if (!children.isEmpty()) {
            // a leaf theme comes without a children list
            json.put("children", children);
        }
        return json;
    }

    ThemeRecord theme(String id) {
        for (ThemeRecord theme : themes) {
            if (theme.id.equals(id)) {
                return theme;
            }
        }
        return null;
    }

    /** A theme's own questions, or its sub-themes' when it has none. */
    List<QuestionRecord> questions(ThemeRecord theme) {
        List<QuestionRecord> list = new ArrayList<>(theme.questions);
        for (ThemeRecord child : themes) {
            if (theme.id.equals(child.parentId)) {
                list.addAll(child.questions);
            }
        }
        return list;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    UserRecord newUser(String displayName, String email, String facebookId) {
        UserRecord user = new UserRecord();
        int number = sequence.incrementAndGet();
        user.id = "u" + number;
        user.displayName = displayName;
        // The guest token: the app sends it back unquoted in {username: ...}, so letters, digits, '-'.
        user.username = "guest-" + number + "-" + UUID.randomUUID().toString().substring(0, 8);
        user.qwiztag = displayName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + number;
        user.email = email;
        user.facebookId = facebookId;
        for (String friendId : newUserFriends) {
            if (users.containsKey(friendId)) {
                user.friends.add(friendId);
            }
        }
        users.put(user.id, user);
        if (games != null) {
            ThemeRecord first = themes.isEmpty() ? null : themes.get(0);
            for (String challengerId : newUserChallengers) {
                if (users.containsKey(challengerId) && first != null) {
                    games.createStoredChallenge(users.get(challengerId), user, first);
                }
            }
        }
        return user;
    }

    void addNotification(UserRecord to, String type, Map<String, Object> payload) {
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("_id", "n" + sequence.incrementAndGet());
        notification.put("user", to.id);
        notification.put("type", type);
        notification.put("read", "0");
        notification.put("created", now());
        notification.put("payload", payload);
        notifications.add(notification);
    }

    UserRecord sessionUser(HttpExchange exchange) {
        return userForCookie(exchange.getRequestHeaders().getFirst("Cookie"));
    }

    /** Reads connect.sid from a Cookie header, as the app sends back what Set-Cookie gave it. */
    UserRecord userForCookie(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String cookie = part.trim();
            if (cookie.startsWith(COOKIE + "=")) {
                String userId = sessions.get(cookie.substring(COOKIE.length() + 1));
                return userId == null ? null : users.get(userId);
            }
        }
        return null;
    }

    // ---- HTTP

    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/") || path.equals("/img")) {
                serveImage(exchange, path, query);
                return;
            }
            JsonObject body = readBody(exchange);
            Object result = route(exchange, method, path, query, body);
            send(exchange, 200, result);
        } catch (HttpError e) {
            Map<String, Object> error = new LinkedHashMap<>();
            // The Facebook error object here holds only a message. Real Graph API errors also
            // carry fields such as type and code.
            if (exchange.getRequestURI().getPath().startsWith("/facebook/")) {
                error.put("error", Collections.singletonMap("message", e.getMessage()));
            } else {
                error.put("error", e.getMessage());
            }
            send(exchange, e.status, error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, Collections.singletonMap("error", String.valueOf(e)));
        }
    }

    private Object route(HttpExchange exchange, String method, String path, Map<String, List<String>> query, JsonObject body) throws HttpError {
        // Facebook side
        if (path.equals("/facebook/login") && method.equals("POST")) {
            return facebookLogin(string(body, "name"));
        }
        if (path.equals("/facebook/me") && method.equals("GET")) {
            FacebookUser user = facebookUser(first(query, "access_token"));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", user.id);
            json.put("name", user.name);
            json.put("email", user.email);
            return json;
        }
        if (path.equals("/facebook/me/friends") && method.equals("GET")) {
            FacebookUser user = facebookUser(first(query, "access_token"));
            // The friends answer is only a data array. The Graph API's answer also has paging and
            // summary objects.
            List<Object> data = new ArrayList<>();
            for (String friendId : user.friends) {
                FacebookUser friend = facebookUsers.get(friendId);
                if (friend != null) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", friend.id);
                    json.put("name", friend.name);
                    data.add(json);
                }
            }
            return Collections.singletonMap("data", data);
        }

        // Sign-in
        if (method.equals("POST") && path.equals("/auth/signup")) {
            String displayName = string(body, "displayName");
            if (displayName == null || displayName.trim().isEmpty()) {
                throw new HttpError(400, "displayName required");
            }
            return signIn(exchange, newUser(displayName.trim(), null, null));
        }
        if (method.equals("POST") && path.equals("/auth/anon")) {
            String username = string(body, "username");
            if (username == null || username.isEmpty()) {
                throw new HttpError(400, "username required");
            }
            for (UserRecord user : users.values()) {
                if (username.equals(user.username) && !user.bot) {
                    return signIn(exchange, user);
                }
            }
            throw new HttpError(401, "unknown guest");
        }
        if (method.equals("POST") && path.equals("/auth/facebook")) {
            String token = string(body, "access_token");
            if (token == null || token.isEmpty()) {
                throw new HttpError(400, "access_token required");
            }
            if (refuseFacebookConnect) {
                throw new HttpError(401, "Facebook token refused");
            }
            FacebookUser facebook = facebookUser(token);
            for (UserRecord user : users.values()) {
                if (facebook.id.equals(user.facebookId)) {
                    return signIn(exchange, user);
                }
            }
            return signIn(exchange, newUser(facebook.name, facebook.email, facebook.id));
        }

        // Public lists (the app sends them with plain Volley requests, no cookie)
        if (method.equals("GET") && path.equals("/themes/available")) {
            List<Object> list = new ArrayList<>();
            for (ThemeRecord theme : themes) {
                if (theme.parentId == null) {
                    list.add(themeJson(theme, true));
                }
            }
            return list;
        }
        if (method.equals("GET") && path.equals("/users/list")) {
            List<Object> list = new ArrayList<>();
            for (String facebookId : all(query, "fbids[]")) {
                for (UserRecord user : users.values()) {
                    if (facebookId.equals(user.facebookId)) {
                        list.add(userJson(user, false));
                    }
                }
            }
            for (String userId : all(query, "userids[]")) {
                UserRecord user = users.get(userId);
                if (user != null) {
                    list.add(userJson(user, false));
                }
            }
            return list;
        }

        // Everything else needs the session
        UserRecord me = sessionUser(exchange);
        if (me == null) {
            throw new HttpError(401, "not signed in");
        }
        if (path.equals("/users/me")) {
            if (method.equals("PUT")) {
                String displayName = string(body, "displayName");
                if (displayName == null || displayName.trim().isEmpty()) {
                    throw new HttpError(400, "displayName required");
                }
                me.displayName = displayName.trim();
                String email = string(body, "email");
                if (email != null) {
                    me.email = email;
                }
            }
            return userJson(me, true);
        }
        if (method.equals("GET") && path.equals("/users/me/friends")) {
            List<Object> list = new ArrayList<>();
            if ("true".equals(first(query, "withMe"))) {
                list.add(userJson(me, true));
            }
            for (String friendId : me.friends) {
                UserRecord friend = users.get(friendId);
                if (friend != null) {
                    list.add(userJson(friend, false));
                }
            }
            return list;
        }
        if (path.startsWith("/users/me/friends/")) {
            String tag = path.substring("/users/me/friends/".length()).trim();
            UserRecord friend = null;
            for (UserRecord user : users.values()) {
                if (tag.equalsIgnoreCase(user.qwiztag) || tag.equals(user.id)) {
                    friend = user;
                }
            }
            if (friend == null) {
                throw new HttpError(404, "no user " + tag);
            }
            if (method.equals("PUT")) {
                if (friend == me) {
                    throw new HttpError(400, "cannot add yourself");
                }
                if (!me.friends.contains(friend.id)) {
                    me.friends.add(friend.id);
                }
                return userJson(friend, false);
            }
            if (method.equals("DELETE")) {
                if (!me.friends.remove(friend.id)) {
                    throw new HttpError(404, "not a friend");
                }
                return userJson(friend, false);
            }
        }
        if (method.equals("GET") && path.startsWith("/users/ranking/")) {
            List<UserRecord> ranked = new ArrayList<>(users.values());
            ranked.sort((a, b) -> Integer.parseInt(b.xp) - Integer.parseInt(a.xp));
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ranked.size(); i++) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("user", userJson(ranked.get(i), ranked.get(i) == me));
                json.put("rank", i + 1);
                list.add(json);
            }
            return list;
        }
        if (method.equals("GET") && path.equals("/carousel")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> item : carousel) {
                Map<String, Object> json = new LinkedHashMap<>(item);
                json.put("icon", image("icon", String.valueOf(item.get("themeId"))));
                json.put("background", image("background", String.valueOf(item.get("themeId"))));
                list.add(json);
            }
            return list;
        }
        if (method.equals("GET") && path.equals("/users/notifications")) {
            boolean unread = "1".equals(first(query, "unread"));
            List<String> types = all(query, "types[]");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (notifications) {
                for (Map<String, Object> notification : notifications) {
                    if (me.id.equals(notification.get("user"))
                            && (!unread || "0".equals(notification.get("read")))
                            && (types.isEmpty() || types.contains(notification.get("type")))) {
                        list.add(notification);
                    }
                }
            }
            Collections.reverse(list);
            return page(list, query);
        }
        if (method.equals("GET") && path.equals("/users/games")) {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (finishedGames) {
                for (Map<String, Object> game : finishedGames) {
                    for (Object player : (List<?>) game.get("players")) {
                        if (me.id.equals(((Map<?, ?>) player).get("playerId"))) {
                            list.add(game);
                        }
                    }
                }
            }
            Collections.reverse(list);
            return page(list, query);
        }
        if (method.equals("POST") && path.startsWith("/users/notifications/read/")) {
            String id = path.substring("/users/notifications/read/".length());
            synchronized (notifications) {
                for (Map<String, Object> notification : notifications) {
                    if (id.equals(notification.get("_id")) && me.id.equals(notification.get("user"))) {
                        notification.put("read", "1");
                        return notification;
                    }
                }
            }
            throw new HttpError(404, "no notification " + id);
        }
        if (method.equals("POST") && path.equals("/users/device/register")) {
            if (body == null || string(body, "id") == null) {
                throw new HttpError(400, "device id required");
            }
            Map<String, Object> device = gson.fromJson(body, LinkedHashMap.class);
            me.devices.add(device);
            return Collections.singletonMap("ok", true);
        }
        throw new HttpError(404, "no route " + method + " " + path);
    }

    private Map<String, Object> signIn(HttpExchange exchange, UserRecord user) {
        String sid = "s%3A" + UUID.randomUUID();
        sessions.put(sid, user.id);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return userJson(user, true);
    }

    private Map<String, Object> facebookLogin(String name) throws HttpError {
        if (name == null || name.trim().isEmpty()) {
            throw new HttpError(400, "name required");
        }
        name = name.trim();
        FacebookUser found = null;
        for (FacebookUser user : facebookUsers.values()) {
            if (user.name.equalsIgnoreCase(name)) {
                found = user;
            }
        }
        if (found == null) {
            found = new FacebookUser();
            found.id = "fb" + sequence.incrementAndGet();
            found.name = name;
            found.email = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ".") + "@facebook.test";
            facebookUsers.put(found.id, found);
        }
        String token = "fbtoken-" + UUID.randomUUID();
        facebookTokens.put(token, found.id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("token", token);
        json.put("userId", found.id);
        json.put("name", found.name);
        return json;
    }

    private FacebookUser facebookUser(String token) throws HttpError {
        String id = token == null ? null : facebookTokens.get(token);
        if (id == null) {
            throw new HttpError(401, "Invalid OAuth access token.");
        }
        return facebookUsers.get(id);
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, List<String>> query) {
        int limit = parseInt(first(query, "limit"), 20);
        int offset = parseInt(first(query, "offset"), 0);
        int from = Math.min(offset, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String string(JsonObject body, String key) {
        if (body == null || !body.has(key) || body.get(key).isJsonNull()) {
            return null;
        }
        return body.get(key).getAsString();
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? new ArrayList<>() : values;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException, HttpError {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return null;
            }
            try {
                JsonElement element = JsonParser.parseString(text);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                throw new HttpError(400, "bad JSON body");
            }
        }
    }

    private void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- placeholder images: one solid colour per kind

    static Color colour(String kind) {
        switch (kind) {
            case "avatar": return new Color(0x3F51B5);
            case "cover": return new Color(0x009688);
            case "background": return new Color(0x37474F);
            case "card": return new Color(0xFF9800);
            case "icon": return new Color(0xE91E63);
            default: return new Color(0x9E9E9E);
        }
    }

    /**
     * /images/{kind}/{name}.png, or /img?url=…&w=…&h=… for the sized URLs the app builds from an
     * image URL (URL-encoded, dots written ".2E").
     */
    private void serveImage(HttpExchange exchange, String path, Map<String, List<String>> query) throws IOException {
        String imagePath = path;
        int width = 0;
        int height = 0;
        if (path.equals("/img")) {
            String url = first(query, "url");
            imagePath = url == null ? "" : url.replace(".2E", ".");
            width = Math.min(parseInt(first(query, "w"), 0), 1920);
            height = Math.min(parseInt(first(query, "h"), 0), 1920);
        }
        int at = imagePath.indexOf("/images/");
        String kind = at < 0 ? "other" : imagePath.substring(at + 8).split("/")[0];
        if (width <= 0 || height <= 0) {
            boolean small = kind.equals("avatar") || kind.equals("icon");
            width = small ? 96 : 480;
            height = small ? 96 : 270;
        }
        byte[] png = imageCache.computeIfAbsent(kind + ":" + width + "x" + height, key -> png(kind, parseSize(key)));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static int[] parseSize(String key) {
        String[] size = key.substring(key.indexOf(':') + 1).split("x");
        return new int[] {Integer.parseInt(size[0]), Integer.parseInt(size[1])};
    }

    private static byte[] png(String kind, int[] size) {
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        int rgb = colour(kind).getRGB();
        for (int y = 0; y < size[1]; y++) {
            for (int x = 0; x < size[0]; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
