/*
 * Builds every API request from the api_base_url string resource, pairs it with a listener and an
 * error listener class from this package, and queues it with the caller's callback as its Volley
 * tag. Those listeners parse replies with the shared gson and report through Callback; the login
 * and profile listeners also write the user id and User back through setUserId and setUser.
 * Settings and flags use synchronous SharedPreferences commits. init must run once before
 * getInstance, and image preloading goes through Picasso.
 */
package com.telsanex.quiz.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.telsanex.android.datas.BitmapLruCache;
import com.telsanex.android.datas.CustomJsonArrayRequest;
import com.telsanex.android.datas.CustomJsonObjectRequest;
import com.telsanex.android.datas.volley.CustomImageLoader;
import com.telsanex.android.utils.StringUtils;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.beans.CarouselItem;
import com.telsanex.quiz.data.beans.Game;
import com.telsanex.quiz.data.beans.GameEnd;
import com.telsanex.quiz.data.beans.Notification;
import com.telsanex.quiz.data.beans.RankUser;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.data.sync.SyncAdapter;
import com.telsanex.quiz.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding the Volley queue, the image cache and session state. Ids, tokens
 * and flags persist in default SharedPreferences; themeId, gameId, playerId and provider live only in
 * memory and are gone with the process.
 */
public class DataService {
    /**
     * Result channel for every request; onError takes the same type T, and the listeners here pass
     * it null, a fixed string or an error message.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(T result);
    }

    static final String logTag = "TAG-" + LoginUtils.class.getSimpleName();
    /**
     * Package-private so the listener classes in this package can reach them: gson maps replies,
     * and context is handed to SyncAdapter.
     */
    Context context;
    Gson gson;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;
    /**
     * Strong references to Picasso targets that are still loading; Picasso keeps targets only
     * weakly, and each ImagePreloadTarget removes itself when done.
     */
    List<Target> preloadTargets = new ArrayList<>();
    private static DataService instance;
    /**
     * Nothing in this class reads these four beyond their getters.
     */
    private String themeId;
    private String gameId;
    private String playerId;
    private String provider;
    /**
     * Cached profile, filled lazily by getUser from local storage and replaced by setUser after
     * each login or profile reply.
     */
    private User user;


    /**
     * Builds the queue and an image loader over the bitmap cache, starts the queue, then loads any
     * stored user, so that user's cover preload begins at startup.
     */
    private DataService(Context context) {
        this.context = context;
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(context);
        imageCache = new BitmapLruCache();
        imageLoader = new CustomImageLoader(requestQueue, imageCache);
        requestQueue.start();

        // preload user
        getUser();
    }

    /**
     * Only the first call creates the instance; later calls keep the first Context and ignore
     * theirs.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataService(context);
        }
    }

    /**
     * Throws a NullPointerException with a message when init has not run, instead of returning
     * null.
     */
    public static DataService getInstance() {
        if (instance == null) {
            throw new NullPointerException("DataService should have been initialized ...");
        }
        return instance;
    }

    // base URL of the API, from a string resource
    private String getBaseUrl() {
        // Every endpoint URL starts from this resource value, so changing the API host means
        // changing only the string.
        return context.getString(R.string.api_base_url);
    }

    /**
     * Clears the stored ids, the Facebook flag and the guest token, deletes every row of the user
     * table, and logs out of the Facebook SDK. The in-memory user, themeId, gameId, playerId and provider
     * fields are left as they are.
     */
    public void logout() {
        setUserId(null);
        setSessionId(null);
        setFacebookConnected(false);
        clearGuestToken();
        context.getContentResolver().delete(QuizzContract.UserTable.getContentUri(), null, null);
        LoginManager.getInstance().logOut();
    }

    //SESSION
    public boolean setFacebookConnected(boolean fbConnected) {
        // Each setter here commits synchronously and returns commit's result, true when the write
        // reached storage.
        Editor se = getPreferences().edit();
        se.putBoolean("connected_fb", fbConnected);
        return se.commit();
    }

    /**
     * Writes only when the token differs from the stored one; either way it commits and returns
     * the commit's result.
     */
    public boolean setFacebookToken(String fbToken) {
        Editor se = getPreferences().edit();

        if (!fbToken.equals(getPreference("connected_fb_token"))) {
            se.putString("connected_fb_token", fbToken);
        }
        return se.commit();
    }

    /**
     * The two failure flags are set to true and later removed rather than set to false; both read
     * false when absent.
     */
    public boolean markFacebookUpgradeFailed() {
        Editor se = getPreferences().edit();
        se.putBoolean("connected_fb_upgrade_failed", true);
        return se.commit();

    }

    public boolean isFacebookUpgradeFailed() {
        return getPreferences().getBoolean("connected_fb_upgrade_failed", false);
    }

    public boolean clearFacebookUpgradeFailed() {
        Editor se = getPreferences().edit();
        se.remove("connected_fb_upgrade_failed");
        return se.commit();
    }

    public boolean markFacebookUpdateTokenFailed() {
        Editor se = getPreferences().edit();
        se.putBoolean("connected_fb_update_token_failed", true);
        return se.commit();

    }

    public boolean isFacebookUpdateTokenFailed() {
        return getPreferences().getBoolean("connected_fb_update_token_failed", false);
    }

    public boolean clearFacebookUpdateTokenFailed() {
        Editor se = getPreferences().edit();
        se.remove("connected_fb_update_token_failed");
        return se.commit();
    }

    public int getGamesPlayed() {
        return getPreferences().getInt("games_played", 0);
    }

    /**
     * Read, add one, write: a stored 3 becomes 4, and the first call on a fresh install stores 1.
     */
    public boolean incrementGamesPlayed() {
        int gamesPlayed = getGamesPlayed();
        gamesPlayed++;

        Editor se = getPreferences().edit();
        se.putInt("games_played", gamesPlayed);
        return se.commit();
    }

    public boolean isFeedbackShown() {
        return getPreferences().getBoolean("feedback_shown", false);
    }

    public boolean setFeedbackShown() {
        Editor se = getPreferences().edit();
        se.putBoolean("feedback_shown", true);
        return se.commit();
    }

    public String getFacebookToken() {
        return getPreference("connected_fb_token");
    }

    public boolean setGuestToken(String guestToken) {
        Editor se = getPreferences().edit();

        // Same write-if-changed rule as setFacebookToken; GuestConnectListener and SignUpListener
        // store the User's name here.
        if (!guestToken.equals(getPreference("connected_guest_token"))) {
            se.putString("connected_guest_token", guestToken);
        }

        return se.commit();
    }

    /**
     * Removes the key, so getGuestToken then returns "" rather than null.
     */
    public boolean clearGuestToken() {
        Editor se = getPreferences().edit();
        se.remove("connected_guest_token");
        return se.commit();
    }

    public String getGuestToken() {
        return getPreference("connected_guest_token");
    }

    public boolean isFacebookConnected() {
        return getPreferences().getBoolean("connected_fb", false);
    }

    /**
     * True only when both the session id and the user id are non-empty; logout clears both, and a
     * fresh install has neither.
     */
    public boolean isConnected() {
        return !StringUtils.isEmpty(getSessionId()) && !StringUtils.isEmpty(getUserId());
    }

    public boolean isTutorialRead() {
        return getPreferences().getBoolean("read_tutorial", false);
    }

    public boolean setTutorialRead(boolean tutorialRead) {
        Editor se = getPreferences().edit();
        se.putBoolean("read_tutorial", tutorialRead);
        return se.commit();
    }

    /**
     * Notifications and vibration default to on when never set, unlike the other flags, which
     * default to off.
     */
    public boolean isNotificationsAccepted() {
        return getPreferences().getBoolean("accept_notifications", true);
    }

    public boolean setNotificationsAccepted(boolean acceptNotifications) {
        Editor se = getPreferences().edit();
        se.putBoolean("accept_notifications", acceptNotifications);
        return se.commit();
    }

    public boolean isVibrateAccepted() {
        return getPreferences().getBoolean("accept_vibrate", true);
    }

    public boolean setVibrateAccepted(boolean acceptVibrate) {
        Editor se = getPreferences().edit();
        se.putBoolean("accept_vibrate", acceptVibrate);
        return se.commit();
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A null value removes the key, so setUserId(null) and setSessionId(null) erase the value
     * rather than store "null".
     */
    private boolean savePreference(String name, String value) {
        Editor se = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (value == null) {
            se.remove(name);
        } else {
            se.putString(name, value);
        }

        return se.commit(); // je le fais sur le thread courant pour avoir une persistance assurée
    }

    /**
     * Missing keys read as "", so the string getters here never return null for an unset key.
     */
    private String getPreference(String name) {
        return getPreferences().getString(name, "");
    }

    public String getSessionId() {
        return getPreference("sessionid");
    }

    public void setSessionId(String sessionId) {
        savePreference("sessionid", sessionId);
    }

    public String getUserId() {
        return getPreference("userId");
    }

    public void setUserId(String userId) {
        savePreference("userId", userId);
    }

    /**
     * The tag is the callback in every request here, so requestQueue.cancelAll(callback) cancels
     * that caller's pending requests.
     */
    public void addToQueue(Request request, Object tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        // Never returns null; an unset id reads as "".
        return TextUtils.isEmpty(gameId) ? "" : gameId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    // PRELOADING

    public void preloadImage(String src, Callback<String> callback) {
        // An empty or null src is skipped.
        if (!TextUtils.isEmpty(src)) {
            LogUtils.logWarning(logTag, "Start preloading : " + src);

            ImagePreloadTarget target = new ImagePreloadTarget(this, src, callback);
            // Added before the load starts, so the target stays referenced until it removes
            // itself.
            preloadTargets.add(target);
            Picasso.with(context).load(src).into(target);
        }
    }

    /**
     * The URL comes from UiUtils.getScreenSizedImageUrl applied to the game's background URL;
     * GameBackgroundCallback then turns both outcomes into onSuccess on the caller's callback.
     */
    public void preloadGameBackground(Game game, Callback<String> callback) {
        String url = UiUtils.getScreenSizedImageUrl(context, game.getBackgroundUrl());
        if (!TextUtils.isEmpty(url)) {
            getInstance().preloadImage(url, new GameBackgroundCallback(this, callback));
        }
    }

    // USER

    public void fetchCurrentUser(Callback<String> callback) {
        // Sent with a null body; CurrentUserListener refreshes the stored id and User from the
        // reply.
        String url = getBaseUrl() + "/users/me";
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, null, new CurrentUserListener(this, callback), new CurrentUserErrorListener(this, callback));
        // Every request here turns off Volley's response cache with setShouldCache(false) before
        // it is queued.
        this.addToQueue(req.setShouldCache(false), callback);

    }

    /**
     * Sends only displayName and email as a PUT; no other User field is sent. On success,
     * UpdateUserListener also writes the reply to local storage.
     */
    public void updateUser(User objectToSave, Callback<String> callback) {
        String url = getBaseUrl() + "/users/me";
        JSONObject jsonObject = null;
        try {
            // JSONObject.quote escapes the name and email, so quotes in them cannot break the JSON;
            // org.json accepts the unquoted keys. If parsing fails, jsonObject stays null and is
            // passed on as is.
            jsonObject = new JSONObject("{displayName: " + JSONObject.quote(objectToSave.getDisplayName()) + ", email: " + JSONObject.quote(objectToSave.getEmail()) + "}");
        } catch (JSONException e) {
            LogUtils.logException(logTag, "Error while parsing object on request : " + url, e);
        }
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, Request.Method.PUT, jsonObject, new UpdateUserListener(this, callback), new UpdateUserErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    // CONNECTION

    public void connectFacebook(String facebookToken, Callback<String> callback) {
        // The Facebook access token goes in the body as access_token, quoted by JSONObject.quote.
        String url = getBaseUrl() + "/auth/facebook";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{\"access_token\": " + JSONObject.quote(facebookToken) + "}");
        } catch (JSONException e) {
            LogUtils.logException(logTag, "Error while parsing object on request : " + url, e);
        }
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, jsonObject, new FacebookConnectListener(this, callback), new FacebookConnectErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    /**
     * Creates an anonymous account from a chosen name; GuestConnectListener keeps the returned
     * name as the guest token.
     */
    public void guestConnect(String username, Callback<String> callback) {
        String url = getBaseUrl() + "/auth/anon";
        JSONObject jsonObject = null;
        try {
            // Quoted as the other requests' values are, so the typed name stays one string.
            jsonObject = new JSONObject("{username:" + JSONObject.quote(username) + "}");
        } catch (JSONException e) {
            LogUtils.logException(logTag, "Error while parsing object on request : " + url, e);
        }
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, jsonObject, new GuestConnectListener(this, callback), new GuestConnectErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    /**
     * Logs out on HTTP 400 or 401 only; a null error, or one without a network response such as a
     * timeout, changes nothing.
     */
    void handleAuthError(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            if (statusCode == 400 || statusCode == 401) {
                logout();
            }
        }
    }

    /**
     * Sends the name as displayName; SignUpListener stores the result as a guest login does, and a
     * failure here never triggers handleAuthError.
     */
    public void signUp(String username, Callback<String> callback) {
        String url = getBaseUrl() + "/auth/signup";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{displayName: " + JSONObject.quote(username) + "}");
        } catch (JSONException e) {
            LogUtils.logException(logTag, "Error while parsing object on request : " + url, e);
        }

        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, jsonObject, new SignUpListener(this, callback), new SignUpErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    /**
     * Returns the cached User, or on first use reads the main user from local storage through
     * SyncAdapter; it returns null when none is stored and tries the read again on the next call.
     */
    public User getUser() {
        if (user == null) {
            User localUser = SyncAdapter.readMainUser(context);
            if (localUser != null) {
                setUser(localUser);
                Log.w("TAG", "has main user : " + localUser);
            }
        }
        return user;
    }

    /**
     * Replaces the cached User and starts a cover preload with no callback; user must not be null,
     * as getCover is called on it.
     */
    public void setUser(User user) {
        this.user = user;

        // preload image
        if (!StringUtils.isEmpty(user.getCover())) {
            preloadImage(user.getCover(), null);
        }
    }

    /**
     * Uses Volley's plain JsonArrayRequest; ThemesListener links each child theme to its parent.
     */
    public void fetchThemes(Callback<List<Theme>> callback) {
        String url = getBaseUrl() + "/themes/available";
        JsonArrayRequest req = new JsonArrayRequest(url, new ThemesListener(this, callback), new ThemesErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    public void fetchFriends(Callback<List<User>> callback) {
        // withMe=true is sent in the query, and FriendsListener maps every element it gets back.
        String url = getBaseUrl() + "/users/me/friends?withMe=true";
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(url, new FriendsListener(this, callback), new FriendsErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    /**
     * Builds one repeated query parameter per id, fbids[] in Facebook mode and userids[]
     * otherwise, each ending in "&". Ids ["a","b"] with facebookMode true give
     * /users/list?fbids[]=a&fbids[]=b&; an empty list gives /users/list?.
     */
    public void fetchUsersByIds(Callback<List<User>> callback, List<String> ids, boolean facebookMode) {
        String url = getBaseUrl() + "/users/list?";
        for (String id : ids) {
            if (facebookMode) {
                url += "fbids[]=" + id + "&";
            } else {
                url += "userids[]=" + id + "&";
            }
        }
        JsonArrayRequest req = new JsonArrayRequest(url, new UsersByIdsListener(this, callback), new UsersByIdsErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);

    }

    /**
     * Does nothing unless the connected_fb flag is set. Otherwise the id list starts with myId
     * when one is given, the Graph friends request appends each friend's id, and fetchUsersByIds
     * then resolves them all; usersCallback gets the users and errorCallback gets message strings.
     */
    public void fetchFacebookFriends(String myId, Callback<List<User>> callback, final Callback<String> errorCallback) {
        if (getInstance().isFacebookConnected()) {
            final List<String> ids = new ArrayList<>();
            if (!TextUtils.isEmpty(myId)) {
                ids.add(myId);
            }
            // Uses the SDK's current access token, not the one saved by setFacebookToken.
            GraphRequest gr = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new FacebookFriendsCallback(this, errorCallback, ids, callback));
            gr.executeAsync();
        }
    }

    public void addFriend(String userId, Callback<User> callback) {
        // The id is trimmed before it goes into the path, and the PUT has no body; removeFriend
        // builds the same URL for its DELETE.
        String url = getBaseUrl() + "/users/me/friends/" + userId.trim();
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, Request.Method.PUT, null, new AddFriendListener(this, callback), new AddFriendErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    public void removeFriend(String userId, Callback<User> callback) {
        String url = getBaseUrl() + "/users/me/friends/" + userId.trim();
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, Request.Method.DELETE, null, new RemoveFriendListener(this, callback), new RemoveFriendErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    public void fetchRanking(String filter, Callback<List<RankUser>> callback) {
        // filter is appended unchanged as the last path segment.
        String url = getBaseUrl() + "/users/ranking/" + filter;
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(url, new RankingListener(this, callback), new RankingErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    public void fetchCarousel(Callback<List<CarouselItem>> callback) {
        String url = getBaseUrl() + "/carousel";
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, null, new CarouselListener(this, callback), new CarouselErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);

    }

    public void fetchNotifications(Callback<List<Notification>> callback, int page, boolean forceRefresh) {
        // Always asks for unread new challenges only: the flags turn on unread=1 and
        // types[]=challenge:new and leave the waiting and ended types off.
        fetchNotificationsPage(callback, true, true, false, false, page, forceRefresh);
    }

    public void fetchGames(Callback<List<GameEnd>> callback, int page, boolean forceRefresh) {
        String url = getBaseUrl() + "/users/games";
        // limit is fixed at 20 and offset takes page unchanged, so page 2 gives
        // ?limit=20&offset=2.
        url += "?limit=20&";
        url += "offset=" + page;
        Request req = new CustomJsonObjectRequest(url, null, new GamesListener(this, callback), new GamesErrorListener(this, callback));
        req = req.setShouldCache(false);
        // forceRefresh expires any stored cache entry for this URL's key, so it cannot be served
        // from Volley's cache.
        if (forceRefresh) {
            Cache cache = getRequestQueue().getCache();
            cache.invalidate(req.getCacheKey(), true);
        }
        this.addToQueue(req, callback);
    }

    /**
     * Each true flag adds one parameter ending in "&" before the paging pair. With fetchNew and
     * fetchNewChallenges true and page 0, the URL ends in
     * notifications?unread=1&types[]=challenge:new&limit=20&offset=0.
     */
    private void fetchNotificationsPage(Callback<List<Notification>> callback, boolean fetchNew, boolean fetchNewChallenges, boolean fetchWaitingChallenges, boolean fetchEndedChallenges, int page, boolean forceRefresh) {
        String url = getBaseUrl() + "/users/notifications?";
        if (fetchNew) {
            url += "unread=1&";
        }
        if (fetchNewChallenges) {
            url += "types[]=challenge:new&";
        }
        if (fetchWaitingChallenges) {
            url += "types[]=challenge:waiting&";
        }
        if (fetchEndedChallenges) {
            url += "types[]=challenge:end&";
        }
        url += "limit=20&";
        url += "offset=" + page;
        Request req = new CustomJsonObjectRequest(url, null, new NotificationsListener(this, callback), new NotificationsErrorListener(this, callback));

        req = req.setShouldCache(false);
        if (forceRefresh) {
            Cache cache = getRequestQueue().getCache();
            cache.invalidate(req.getCacheKey(), true);
        }
        this.addToQueue(req, callback);
    }

    public void markNotificationRead(String notificationId, Callback<String> callback) {
        String url = getBaseUrl() + "/users/notifications/read/" + notificationId;
        // An empty JSON object is sent as the body; both listeners accept a null callback.
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, new JSONObject(), new MarkReadListener(this, callback), new MarkReadErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    // BACKEND TOOLS
    public void setGcmToken(String gcmToken) {
        // Saving either token re-sends both, so each registration carries the other token as
        // currently stored, or "" if it was never set.
        savePreference("GCM-TOKEN", gcmToken);

        sendDeviceTokens();
    }

    public void setUairshipToken(String uairshipToken) {
        savePreference("UAIRSHIP-TOKEN", uairshipToken);

        sendDeviceTokens();
    }

    private void sendDeviceTokens() {
        String userAirShipId = getPreference("UAIRSHIP-TOKEN");
        String originalToken = getPreference("GCM-TOKEN");

        // DeviceTokenCallback only logs the outcome.
        getInstance().registerDevice(userAirShipId, originalToken, new DeviceTokenCallback(this));
    }

    public void registerDevice(String userAirShipId, String originalToken, Callback<String> callback) {
        String url = getBaseUrl() + "/users/device/register";
        JSONObject jsonObject = null;
        try {
            // type and platform are fixed; both ids are quoted, so an unset token is sent as an
            // empty string.
            jsonObject = new JSONObject("{type: \"ua\", platform: \"android\", id: " + JSONObject.quote(userAirShipId) + ", originalToken: " + JSONObject.quote(originalToken) + "}");
        } catch (JSONException e) {
            LogUtils.logException(logTag, "Error while parsing object on request : " + url, e);
        }

        CustomJsonObjectRequest req = new CustomJsonObjectRequest(url, jsonObject, new RegisterDeviceListener(this, callback), new RegisterDeviceErrorListener(this, callback));
        this.addToQueue(req.setShouldCache(false), callback);
    }

    /**
     * The cast requires BitmapLruCache to be an android.util.LruCache; evictAll empties the
     * in-memory bitmap cache.
     */
    public void clearImageCache() {
        ((LruCache) imageCache).evictAll();
    }
}
