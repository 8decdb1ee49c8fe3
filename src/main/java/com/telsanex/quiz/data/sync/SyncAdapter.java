/*
 * Fetches themes, carousel items and friends from DataService when a sync request sets the
 * matching extras flag, and mirrors each list into the app's content provider; the main user is
 * read and merged through static helpers. Each fetch hands its list to a callback that starts an
 * AsyncTask, which queries the local rows, keys the remote items by id, and walks the cursor to
 * schedule updates for changed rows, deletes for unlisted rows and inserts for the remaining
 * remote items. The scheduled operations go to one applyBatch call. Cursor columns are read by
 * position, so the class-level column arrays fix the indexes every reader uses.
 */
package com.telsanex.quiz.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.data.beans.CarouselItem;
import com.telsanex.quiz.data.beans.Theme;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the sync requested through the extras and writes themes, carousel items, friends and the
 * main user into the content provider. Each merge reads the local rows, compares them with the
 * remote copy, and applies all changes as one batch.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    static final String TAG = "TAG-" + SyncAdapter.class.getSimpleName();

    // Age after which a local entry missing from the remote data is considered stale.
    static final long STALE_MS = TimeUnit.SECONDS.toMillis(0);

    /**
     * Column order is the index map for readMainUser and syncMainUser: getString(0) is id, 8 is
     * level, 12 to 15 are the four stats counts and getLong(16) is timestamp, so inserting or
     * moving a name here shifts every positional read after it.
     */
    static final String[] USER_COLUMNS = new String[] {
            "id",
            "name",
            "username",
            "qwiztag",
            "email",
            "avatar_url",
            "cover_url",

            "main_user",
            "level",
            "xp",
            "xp_next",
            "xp_prev",

            "stats_games",
            "stats_wins",
            "stats_loses",
            "stats_draws",

            "timestamp"
    };

    /**
     * Read by position in mergeThemes, from 0 id through 5 id_parent; timestamp at 6 feeds only
     * the stale check and is never part of the change comparison.
     */
    static final String[] THEME_COLUMNS = new String[] {
            "id",
            "name",
            "icon_url",
            "cover_url",
            "card_url",
            "id_parent",
            "timestamp"
    };

    /**
     * Read by position in mergeCarousel, with type at 7 and timestamp at 8; the insert and update
     * builders name their columns, so only the cursor reads depend on this order.
     */
    static final String[] CAROUSEL_COLUMNS = new String[] {
            "id",
            "id_theme",
            "title",
            "subtitle",
            "button_title",
            "icon_url",
            "background_url",
            "type",
            "timestamp"
    };

    /**
     * autoInitialize goes straight to the framework base class; SyncService builds a single
     * instance with true.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Runs on the framework's sync thread and only dispatches: each fetch reports through a
     * callback, and the merge it starts then runs on its own AsyncTask. The merges reach the
     * tables through getContext().getContentResolver() rather than the provider client passed in,
     * and nothing here writes to syncResult.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {


        LogUtils.logTagged(TAG, "perform sync !!!! ");
        // Every extra key is logged, including the manual and expedited keys that no branch reads.
        for (String key : extras.keySet()) {
            LogUtils.logWarning(TAG, "perform sync on : " + key);
        }

        // The flags are checked independently, so one sync request can refresh themes, account,
        // carousel and friends together. A missing flag counts as false.
        if (extras.getBoolean("SYNC_THEMES", false)) {

            LogUtils.logTagged(TAG, "perform sync THEMES");

            // The callback, not this method, starts the merge; the error callback only logs, so a
            // failed fetch leaves the theme table as it was.
            DataService.getInstance().fetchThemes(new DataService.Callback<List<Theme>>() {
                @Override
                public void onSuccess(List<Theme> themes) {
                    LogUtils.logWarning(TAG, "[SYNC] -> Themes Response!!!!");
                    // syncThemes returns as soon as it has started its AsyncTask, so the callback
                    // does not wait on the database.
                    syncThemes(themes);
                }

                @Override
                public void onError(List<Theme> themes) {
                    LogUtils.logWarning(TAG, "[SYNC] -> Themes Error!!!!");
                }
            });
        }

        // The account refresh is skipped when DataService reports no connection, even with the
        // flag set; the other three branches have no such check.
        if (extras.getBoolean("SYNC_ACCOUNT", false) && DataService.getInstance().isConnected()) {

            LogUtils.logTagged(TAG, "perform sync ACCOUNT");

            LoginUtils.upgradeUser(getContext());
        }

        if (extras.getBoolean("SYNC_CAROUSEL", false)) {

            LogUtils.logTagged(TAG, "perform sync CAROUSEL");

            // An error leaves the carousel rows untouched; an empty success list does too, because
            // mergeCarousel does nothing when the list has size zero.
            DataService.getInstance().fetchCarousel(new DataService.Callback<List<CarouselItem>>() {
                @Override
                public void onSuccess(List<CarouselItem> carouselItems) {
                    LogUtils.logWarning(TAG, "[SYNC] -> Carousel Response!!!!");
                    syncCarousel(carouselItems);
                }

                @Override
                public void onError(List<CarouselItem> carouselItems) {
                    LogUtils.logWarning(TAG, "[SYNC] -> Carousel Error!!!!");
                }
            });

        }

        if (extras.getBoolean("SYNC_FRIENDS", false)) {

            LogUtils.logTagged(TAG, "perform sync FRIENDS");

            // Friends follow the same callback pattern, but syncFriends, unlike the theme and
            // carousel merges, deletes every local friend row when the list comes back empty.
            DataService.getInstance().fetchFriends(new DataService.Callback<List<User>>() {
                @Override
                public void onSuccess(List<User> friends) {
                    LogUtils.logWarning(TAG, "[SYNC] -> Friends Response!!!!");
                    syncFriends(friends);
                }

                @Override
                public void onError(List<User> friends) {
                    LogUtils.logWarning(TAG, "[SYNC] -> Friends Error!!!!");
                }
            });
        }
    }

    // Escapes a value for use inside a quoted JSON string.
    private static String jsonEscape(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // again. For example a"b becomes a\"b. A null input becomes the empty string, which the
        // User getters read as no value.
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Returns the newest row flagged main_user=1 as a User, or null when no such row exists or the
     * query gives no cursor. Rather than set fields directly, it assembles a JSON object with the
     * names User is parsed from and lets Gson build it; the keys are unquoted, which Gson's
     * fromJson accepts because it reads leniently. Only id, the two names, both image urls, level,
     * xp, next-level xp and the four stats are taken from the row; qwiztag, email and
     * previous-level xp are not read.
     */
    public static User readMainUser(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(
                QuizzContract.UserTable.getContentUri(),
                USER_COLUMNS,
                "main_user=?",
                new String[]{"1"},
                "user.timestamp DESC"
        );
        User user = null;
        // With several main rows, moveToFirst takes the first of the DESC sort, the one with the
        // most recent timestamp.
        if (c != null && c.moveToFirst()) {

            String id = c.getString(0);
            String name = c.getString(1);
            String username = c.getString(2);
            String avatar = c.getString(5);
            String cover = c.getString(6);
            String level = c.getString(8);
            String xp = c.getString(9);
            String nextLevelXp = c.getString(10);

            String statsGames = c.getString(12);
            String statsVictory = c.getString(13);
            String statsDefeat = c.getString(14);
            String statsDraw = c.getString(15);

            // Every value is written as a JSON string, level and xp included; mainUser is fixed to
            // "1" because the query selects only such rows. Empty or null stats become "0", so a
            // row whose stats_games is null yields total "0" rather than an empty string.
            user = new Gson().fromJson(new StringBuilder()
                    .append("{playerId:\"").append(jsonEscape(id)).append("\", ")
                    .append("displayName:\"").append(jsonEscape(name)).append("\", ")
                    .append("username:\"").append(jsonEscape(username)).append("\", ")
                    .append("avatarImageUrl:\"").append(jsonEscape(avatar)).append("\", ")
                    .append("coverViewUrl:\"").append(jsonEscape(cover)).append("\", ")
                    .append("mainUser:\"1\", ")
                    .append("level:\"").append(jsonEscape(level)).append("\", ")
                    .append("xp:\"").append(jsonEscape(xp)).append("\", ")
                    .append("nextLevelXp:\"").append(jsonEscape(nextLevelXp)).append("\", ")
                    .append("stats: {")
                    .append("   games: {")
                    .append("      total:   \"").append(TextUtils.isEmpty(statsGames) ? String.valueOf(0) : jsonEscape(statsGames)).append("\",")
                    .append("      victory: \"").append(TextUtils.isEmpty(statsVictory) ? String.valueOf(0) : jsonEscape(statsVictory)).append("\",")
                    .append("      defeat:  \"").append(TextUtils.isEmpty(statsDefeat) ? String.valueOf(0) : jsonEscape(statsDefeat)).append("\",")
                    .append("      draw:    \"").append(TextUtils.isEmpty(statsDraw) ? String.valueOf(0) : jsonEscape(statsDraw)).append("\"")
                    .append("   }")
                    .append("}")
                    .append("}").toString(), User.class);

        }
        // Closed on both the found and the not-found path; a null cursor leaves nothing to close.
        if (c != null) {
            c.close();
        }
        return user;
    }

    /**
     * Merges DataService's current user into the main_user=1 rows on an AsyncTask and returns at
     * once. With no local main rows it inserts the user directly; otherwise a row with the remote
     * id is updated when a compared field differs, and each other main row past STALE_MS is
     * deleted, the first such delete also scheduling an insert of the remote user if no row holds
     * it yet. Nothing is written when DataService has no user.
     */
    public static void syncMainUser(final Context context, final String account) {
        new AsyncTask<Void, Void, Void>() {
            // Called from doInBackground below, so the whole merge runs off the calling thread.
            protected Void mergeMainUser(Void... voids) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri contentUri = QuizzContract.UserTable.getContentUri();

                // Read once before the query; a null user skips the merge and only closes the
                // cursor.
                User mainUser = DataService.getInstance().getUser();
                Cursor cursor = contentResolver.query(
                        contentUri,
                        USER_COLUMNS,
                        "main_user=?",
                        new String[]{"1"},
                        "user.timestamp DESC"
                );


                // Both a remote user and a cursor are needed; otherwise the cursor, if any, is
                // just closed below.
                if (mainUser != null && cursor != null) {
                    LogUtils.logTagged(TAG, "Found " + cursor.getCount() + " local entries. Computing merge solution...");

                    // Find stale data
                    String id;
                    String userName;
                    String name;
                    String qwiztag;
                    String email;
                    String avatarUrl;
                    String coverUrl;
                    String level;
                    String xp;
                    String nextLevelXp;
                    String previousLevelXp;
                    String statsGames;
                    long timestamp;

                    // Gathers the update, delete and insert operations so they reach the provider
                    // in one applyBatch call.
                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                    // No local main user yet: the remote user is added with insert(), outside the
                    // batch, so the batch stays empty and the log further down reports no updates
                    // for this case.
                    if (cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();

                        values.put("id", mainUser.getId());
                        values.put("name", mainUser.getDisplayName());
                        values.put("username", mainUser.getName());
                        values.put("qwiztag", mainUser.getQwiztag());
                        values.put("email", mainUser.getEmail());
                        values.put("avatar_url", mainUser.getAvatar());
                        values.put("cover_url", mainUser.getCover());

                        values.put("xp", mainUser.xp);
                        values.put("level", mainUser.level);
                        values.put("xp_next", mainUser.nextLevelXp);
                        values.put("xp_prev", mainUser.previousLevelXp);

                        values.put("stats_games",   mainUser.getStatsGames());
                        values.put("stats_wins", mainUser.getStatsVictory());
                        values.put("stats_loses",  mainUser.getStatsDefeat());
                        values.put("stats_draws",    mainUser.getStatsDraw());

                        // Marks the row for the main_user filters used throughout this class, so
                        // readMainUser and later merges find it.
                        values.put("main_user", true);

                        // The timestamp is the local write time, not a server time; it drives the
                        // DESC sort and the stale test.
                        values.put("timestamp", System.currentTimeMillis());
                        contentResolver.insert(contentUri, values);

                    } else {

                        // Whether a row already holds the remote user; if none does, the first
                        // other row replaced inserts it, once.
                        boolean remoteUserStored = false;
                        // First pass over every row: a fresh cursor sits before the first row, so
                        // moveToNext visits each one. Example: rows with ids A and B and remote id
                        // B give true, so deleting A below schedules no insert.
                        while (cursor.moveToNext()) {
                            remoteUserStored |= mainUser.getId().equals(cursor.getString(0));
                        }
                        // Rewinds to before the first row so the second loop starts again at row
                        // 0; without it the loop would find the cursor past the end and handle
                        // nothing.
                        cursor.moveToPosition(-1);

                        while (cursor.moveToNext()) {

                            id = cursor.getString(0);
                            name = cursor.getString(1);
                            userName = cursor.getString(2);
                            qwiztag = cursor.getString(3);
                            email = cursor.getString(4);
                            avatarUrl = cursor.getString(5);
                            coverUrl = cursor.getString(6);
                            level = cursor.getString(8);
                            xp = cursor.getString(9);
                            statsGames = cursor.getString(12);
                            cursor.getString(13);
                            cursor.getString(14);
                            cursor.getString(15);

                            nextLevelXp = cursor.getString(10);
                            previousLevelXp = cursor.getString(11);
                            // Column 16 is timestamp, used only by the stale test for rows whose
                            // id differs from the remote one.
                            timestamp = cursor.getLong(16);

                            // A row whose id matches the remote user is updated in place. Any
                            // other main_user row is deleted, and the remote user inserted if no
                            // row holds it yet.
                            Uri userUri = QuizzContract.UserTable.buildItemUri(id);
                            // Check to see if the entry needs to be updated
                            if (id.equals(mainUser.getId())) {
                                // Each field passes when the local value is null and the remote
                                // one is null or empty, or when the local value equals the remote
                                // one. Example: local name null with remote "" passes; local ""
                                // with remote null fails, because "".equals(null) is false, so
                                // that row is rewritten. Among the stats only stats_games is
                                // compared, so a change in wins, losses or draws alone schedules
                                // no update.
                                if (
                                    id.equals(mainUser.getId())
                                && (name == null || name.equals(mainUser.getDisplayName())) && (name != null || TextUtils.isEmpty(mainUser.getDisplayName()))
                                && (userName == null || userName.equals(mainUser.getName())) && (userName != null || TextUtils.isEmpty(mainUser.getName()))
                                && (qwiztag == null || qwiztag.equals(mainUser.getQwiztag())) && (qwiztag != null || TextUtils.isEmpty(mainUser.getQwiztag()))
                                && (email == null || email.equals(mainUser.getEmail())) && (email != null || TextUtils.isEmpty(mainUser.getEmail()))
                                && (avatarUrl == null || avatarUrl.equals(mainUser.getAvatar())) && (avatarUrl != null || TextUtils.isEmpty(mainUser.getAvatar()))
                                && (coverUrl == null || coverUrl.equals(mainUser.getCover())) && (coverUrl != null || TextUtils.isEmpty(mainUser.getCover()))
                                && (level == null || level.equals(mainUser.level)) && (level != null || TextUtils.isEmpty(mainUser.level))
                                && (xp == null || xp.equals(mainUser.xp)) && (xp != null || TextUtils.isEmpty(mainUser.xp))

                                && (statsGames == null || statsGames.equals(mainUser.getStatsGames())) && (statsGames != null || TextUtils.isEmpty(mainUser.getStatsGames()))
                                // TODO : check stats items

                                && (nextLevelXp == null || nextLevelXp.equals(mainUser.nextLevelXp)) && (nextLevelXp != null || TextUtils.isEmpty(mainUser.nextLevelXp))
                                && (previousLevelXp == null || previousLevelXp.equals(mainUser.previousLevelXp)) && (previousLevelXp != null || TextUtils.isEmpty(mainUser.previousLevelXp))
                                ) {
                                    // Entry exists and is up to date
                                    LogUtils.logWarning(TAG, "No update necessary: " + userUri);
                                } else {
                                    // Update existing record
                                    LogUtils.logWarning(TAG, "Scheduling update: " + userUri);
                                    // The update rewrites every column, id and main_user included,
                                    // and refreshes the timestamp.
                                    batch.add(ContentProviderOperation.newUpdate(userUri)
                                            .withValue("id", mainUser.getId())
                                            .withValue("name", mainUser.getDisplayName())
                                            .withValue("username", mainUser.getName())
                                            .withValue("qwiztag", mainUser.getQwiztag())
                                            .withValue("email", mainUser.getEmail())
                                            .withValue("avatar_url", mainUser.getAvatar())
                                            .withValue("cover_url", mainUser.getCover())

                                            .withValue("xp", mainUser.xp)
                                            .withValue("level", mainUser.level)
                                            .withValue("xp_next", mainUser.nextLevelXp)
                                            .withValue("xp_prev", mainUser.previousLevelXp)

                                            .withValue("stats_games",   mainUser.getStatsGames())
                                            .withValue("stats_wins", mainUser.getStatsVictory())
                                            .withValue("stats_loses",  mainUser.getStatsDefeat())
                                            .withValue("stats_draws",    mainUser.getStatsDraw())

                                            .withValue("main_user", true)

                                            .withValue("timestamp", System.currentTimeMillis())
                                            .build());
                                }

                            } else {
                                // Scehdule delete of invalid data
                                // Check to see if the data is stale
                                if (System.currentTimeMillis() - timestamp > STALE_MS) {
                                    // With STALE_MS at zero, any row whose timestamp is earlier
                                    // than the current millisecond qualifies; a row written in
                                    // this same millisecond is kept, and because the insert below
                                    // sits inside this test, it triggers no insert either.
                                    LogUtils.logWarning(TAG, "Scheduling delete: " + userUri);
                                    batch.add(ContentProviderOperation.newDelete(userUri).build());

                                    // When a row already holds the remote user, or an earlier
                                    // deleted row already scheduled the insert, only the delete is
                                    // kept, so the batch holds at most one insert of the remote
                                    // user however many rows are deleted.
                                    if (remoteUserStored) {
                                        continue;
                                    }
                                    remoteUserStored = true;
                                    // Same values as the update path; the insert comes after its
                                    // delete in the batch, and applyBatch runs operations in list
                                    // order.
                                    batch.add(ContentProviderOperation.newInsert(contentUri)
                                            .withValue("id", mainUser.getId())
                                            .withValue("name", mainUser.getDisplayName())
                                            .withValue("username", mainUser.getName())
                                            .withValue("qwiztag", mainUser.getQwiztag())
                                            .withValue("email", mainUser.getEmail())
                                            .withValue("avatar_url", mainUser.getAvatar())
                                            .withValue("cover_url", mainUser.getCover())

.withValue("xp", mainUser.xp)
                                            .withValue("level", mainUser.level)
                                            .withValue("xp_next", mainUser.nextLevelXp)
                                            .withValue("xp_prev", mainUser.previousLevelXp)

                                            .withValue("stats_games",   mainUser.getStatsGames())
                                            .withValue("stats_wins", mainUser.getStatsVictory())
                                            .withValue("stats_loses",  mainUser.getStatsDefeat())
                                            .withValue("stats_draws",    mainUser.getStatsDraw())

                                            .withValue("main_user", true)

                                            .withValue("timestamp", System.currentTimeMillis())
                                            .build());
                                }
                            }
                        }
                    }
                    // Closed before applyBatch, so the cursor is not held while the provider
                    // writes.
                    cursor.close();


                    // Apply and commit all the updates
                    if (batch.size() > 0) {
                        LogUtils.logTagged(TAG, "Merge solution ready. Applying batch update");
                        try {
                            // A RemoteException or OperationApplicationException is only printed
                            // and the task ends, with no retry and nothing reported to the sync
                            // framework.
                            contentResolver.applyBatch("com.telsanex.quiz.provider", batch);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.logTagged(TAG, "No updates for main user");
                    }
                } else if (cursor != null) {
                    // No remote user: the table is left alone and only the cursor is released.
                    cursor.close();
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return mergeMainUser();
            }
        }.execute();
    }

    /**
     * Mirrors the fetched themes and their direct children into the theme table on an AsyncTask; a
     * null or empty list leaves the table unchanged, so an empty response never deletes local
     * themes.
     */
    private void syncThemes(final List<Theme> themes) {

        new AsyncTask<Void, Void, Void>() {
            protected Void mergeThemes(Void... voids) {
                // When the adapter is built by SyncService this is the application context.
                ContentResolver contentResolver = getContext().getContentResolver();
                Uri contentUri = QuizzContract.ThemeTable.getContentUri();

                Cursor cursor = contentResolver.query(
                        contentUri,
                        THEME_COLUMNS,
                        null,
                        null,
                        "theme.timestamp DESC"
                );

                // Requiring a non-empty list means stale deletes happen only when the server
                // returned at least one theme.
                if (themes != null && themes.size() != 0 && cursor != null) {
                    LogUtils.logTagged(TAG, "Found " + cursor.getCount() + " local entries. Computing merge solution...");

                    // Find stale data
                    String id;
                    String name;
                    String icon_url;
                    String cover_url;
                    String card_url;
                    String id_parent;
                    long timestamp;

                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                    // Keyed by id over the parents and one level of children, so a child that has
                    // children of its own contributes only itself. Duplicate ids keep the last one
                    // put; for example a parent and a child both with id 7 leave the child's data
                    // in the map.
                    Map<String, Theme> expectedMap = new HashMap<>();
                    for (Theme theme: themes) {
                        expectedMap.put(theme.getId(), theme);
                        // A leaf theme may come without a children list.
                        if (theme.getChildren() != null) {
                            for (Theme themeChild: theme.getChildren()) {
                                expectedMap.put(themeChild.getId(), themeChild);
                            }
                        }
                    }

                    if (cursor.getCount() > 0) {

                        while (cursor.moveToNext()) {

                            id = cursor.getString(0);
                            name = cursor.getString(1);
                            icon_url = cursor.getString(2);
                            cover_url = cursor.getString(3);
                            card_url = cursor.getString(4);
                            id_parent = cursor.getString(5);
                            timestamp = cursor.getLong(6);

                            Uri entryUri = QuizzContract.ThemeTable.buildItemUri(id);

                            // Check to see if the entry needs to be updated
                            Theme expected = expectedMap.get(id);
                            // Removing a matched entry consumes it, so a second local row with the
                            // same id finds no match and is handled as absent from the remote
                            // list.
                            if (expected != null) {
                                // Entry exists. Remove from entry map to prevent insert later.
                                expectedMap.remove(expected.getId());
                                // Check to see if the existing entry needs to be updated; a null on
                                // one side only counts as a change.
                                if (    !TextUtils.equals(id, expected.getId())
                                    ||  !TextUtils.equals(name, expected.getName())
                                    ||  !TextUtils.equals(icon_url, expected.getIconUrl())
                                    ||  !TextUtils.equals(cover_url, expected.getCoverUrl())
                                    ||  !TextUtils.equals(card_url, expected.getCardUrl())
                                    ||  !TextUtils.equals(id_parent, expected.getParentId()))
                                {

                                    // Update existing record
                                    LogUtils.logWarning(TAG, "Scheduling update: " + entryUri);
                                    // TextUtils.equals treats two nulls as equal, so the update
                                    // fires only on a real difference in id, name, the three urls
                                    // or parent id; timestamp is not compared, so an unchanged
                                    // theme keeps its old timestamp.
                                    batch.add(ContentProviderOperation.newUpdate(entryUri)
                                            .withValue("id", expected.getId())
                                            .withValue("name", expected.getName())
                                            .withValue("icon_url", expected.getIconUrl())
                                            .withValue("cover_url", expected.getCoverUrl())
                                            .withValue("card_url", expected.getCardUrl())
                                            .withValue("id_parent", expected.getParentId())
                                            .withValue("timestamp", System.currentTimeMillis())
                                            .build());

                                }
                                else {
                                    // Entry exists and is up to date
                                    LogUtils.logWarning(TAG, "No update necessary: " + entryUri);
                                }

                            } else {
                                // Scehdule delete of invalid data
                                // Check to see if the data is stale
                                if (System.currentTimeMillis() - timestamp > STALE_MS) {
                                    // Same zero-age rule as the main user merge: a local theme
                                    // absent from the response is deleted unless it was written in
                                    // this same millisecond.
                                    LogUtils.logWarning(TAG, "Scheduling delete: " + entryUri);
                                    batch.add(ContentProviderOperation.newDelete(entryUri).build());
                                }
                            }
                        }
                    }
                    // Closed before the inserts are built; the rest of the merge works only on the
                    // map and the batch.
                    cursor.close();

                    // Add all themes and their children
                    for (Theme themeInsert: expectedMap.values()) {
                        // Whatever is left in the map had no local row, so each is inserted; map
                        // iteration order is not the server order, and id_parent alone carries the
                        // hierarchy.
                        LogUtils.logWarning(TAG, "Scheduling insert: " + contentUri + " / " + themeInsert.getId());

                        batch.add(ContentProviderOperation.newInsert(contentUri)
                                .withValue("id", themeInsert.getId())
                                .withValue("name", themeInsert.getName())
                                .withValue("icon_url", themeInsert.getIconUrl())
                                .withValue("cover_url", themeInsert.getCoverUrl())
                                .withValue("card_url", themeInsert.getCardUrl())
                                .withValue("id_parent", themeInsert.getParentId())
                                .withValue("timestamp", System.currentTimeMillis())
                                .build());
                    }


                    // Apply and commit all the updates
                    if (batch.size() > 0) {
                        LogUtils.logTagged(TAG, "Merge solution ready. Applying batch update");
                        try {
                            // Deletes, updates and inserts go to the provider as one list in the
                            // order they were added.
                            contentResolver.applyBatch("com.telsanex.quiz.provider", batch);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.logTagged(TAG, "No updates for themes");
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return mergeThemes();
            }
        }.execute();

    }

    /**
     * Same merge as syncThemes for the flat carousel list: keyed by id, matched rows updated when
     * a field differs, unmatched local rows deleted when stale, unmatched remote items inserted; a
     * null or empty list changes nothing.
     */
    final void syncCarousel(final List<CarouselItem> carouselItems) {

        new AsyncTask<Void, Void, Void>() {
            Void mergeCarousel(Void... voids) {
                ContentResolver contentResolver = getContext().getContentResolver();
                Uri contentUri = QuizzContract.CarouselTable.getContentUri();

                Cursor cursor = contentResolver.query(
                        contentUri,
                        CAROUSEL_COLUMNS,
                        null,
                        null,
                        "carousel.timestamp DESC"
                );

                if (carouselItems != null && carouselItems.size() != 0 && cursor != null) {
                    LogUtils.logTagged(TAG, "Found " + cursor.getCount() + " local entries. Computing merge solution...");

                    // Find stale data
                    String id;
                    String theme_id;
                    String title;
                    String subtitle;
                    String button_title;
                    String icon;
                    String background;
                    String type;
                    long timestamp;

                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                    Map<String, CarouselItem> expectedMap = new HashMap<>();
                    for (CarouselItem carouselItem: carouselItems) {
                        // A later item with a repeated id replaces the earlier one, so at most one
                        // row per id is inserted.
                        expectedMap.put(carouselItem.id, carouselItem);
                    }

                    if (cursor.getCount() > 0) {

                        while (cursor.moveToNext()) {

                            id = cursor.getString(0);
                            theme_id = cursor.getString(1);
                            title = cursor.getString(2);
                            subtitle = cursor.getString(3);
                            button_title = cursor.getString(4);
                            icon = cursor.getString(5);
                            background = cursor.getString(6);
                            type = cursor.getString(7);
                            timestamp = cursor.getLong(8);

                            Uri entryUri = QuizzContract.CarouselTable.buildItemUri(id);

                            // Check to see if the entry needs to be updated
                            CarouselItem expected = expectedMap.get(id);
                            // A matched row is consumed from the map, and the field check that
                            // follows compares title, theme id, both subtitles and urls and type,
                            // but not timestamp.
                            if (expected != null) {
                                // Entry exists. Remove from entry map to prevent insert later.
                                expectedMap.remove(expected.id);
                                // Check to see if the existing entry needs to be updated
                                // A null on one side only counts as a change.
                                if (id.equals(expected.id)
                                    && TextUtils.equals(title, expected.title)
                                    && TextUtils.equals(theme_id, expected.themeId)
                                    && TextUtils.equals(subtitle, expected.subtitle)
                                    && TextUtils.equals(button_title, expected.buttonTitle)
                                    && TextUtils.equals(icon, expected.icon)
                                    && TextUtils.equals(background, expected.background)
                                    && TextUtils.equals(type, expected.type)) {

                                    // Entry exists and is up to date
                                    LogUtils.logWarning(TAG, "No update necessary: " + entryUri);

                                } else {
                                    // Update existing record
                                    LogUtils.logWarning(TAG, "Scheduling update: " + entryUri);
                                    // All content columns are rewritten, with a fresh timestamp,
                                    // whenever any single compared field differs.
                                    batch.add(ContentProviderOperation.newUpdate(entryUri)
                                            .withValue("id", expected.id)
                                            .withValue("id_theme", expected.themeId)
                                            .withValue("title", expected.title)
                                            .withValue("subtitle", expected.subtitle)
                                            .withValue("button_title", expected.buttonTitle)
                                            .withValue("icon_url", expected.icon)
                                            .withValue("background_url", expected.background)
                                            .withValue("timestamp", System.currentTimeMillis())
                                            .withValue("type", expected.type)
                                            .build());
                                }
                            } else {
                                // Scehdule delete of invalid data
                                // Check to see if the data is stale
                                if (System.currentTimeMillis() - timestamp > STALE_MS) {
                                    // A carousel row the server no longer lists is deleted unless
                                    // it was written in this same millisecond.
                                    LogUtils.logWarning(TAG, "Scheduling delete: " + entryUri);
                                    batch.add(ContentProviderOperation.newDelete(entryUri).build());
                                }
                            }
                        }
                    }
                    cursor.close();

                    // Add all carousel items
                    for (CarouselItem carouselItemInsert: expectedMap.values()) {
                        LogUtils.logWarning(TAG, "Scheduling insert: " + contentUri + " / " + carouselItemInsert.id);

                        // Remaining map entries had no local row; each is inserted with the
                        // current time as its timestamp.
                        batch.add(ContentProviderOperation.newInsert(contentUri)
                                .withValue("id", carouselItemInsert.id)
                                .withValue("id_theme", carouselItemInsert.themeId)
                                .withValue("title", carouselItemInsert.title)
                                .withValue("subtitle", carouselItemInsert.subtitle)
                                .withValue("button_title", carouselItemInsert.buttonTitle)
                                .withValue("icon_url", carouselItemInsert.icon)
                                .withValue("background_url", carouselItemInsert.background)
                                .withValue("timestamp", System.currentTimeMillis())
                                .withValue("type", carouselItemInsert.type)
                                .build());
                    }


                    // Apply and commit all the updates
                    if (batch.size() > 0) {
                        LogUtils.logTagged(TAG, "Merge solution ready. Applying batch update");
                        try {
                            // A failure is only printed, so the carousel table keeps whatever
                            // state the provider left it in.
                            contentResolver.applyBatch("com.telsanex.quiz.provider", batch);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.logTagged(TAG, "No updates for carousel");
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return mergeCarousel();
            }
        }.execute();

    }

    /**
     * Merges the fetched friends into the user table as rows with main_user=0 on an AsyncTask: a
     * listed friend is updated or inserted, a local friend no longer listed is deleted. The main
     * user in the list (withMe) is left to syncMainUser.
     */
    final void syncFriends(final List<User> friends) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ContentResolver contentResolver = getContext().getContentResolver();
                Uri contentUri = QuizzContract.UserTable.getContentUri();

                // Only the id column of non-main rows is read; no sort is given because each row
                // is handled by id alone.
                Cursor cursor = contentResolver.query(contentUri, new String[]{"id"}, "main_user=?", new String[]{"0"}, null);

                // A null list or cursor skips everything; an empty list still runs, and with no
                // expected ids every friend row is deleted.
                if (friends != null && cursor != null) {
                    Map<String, User> expectedMap = new HashMap<>();
                    for (User friend : friends) {
                        // Entries flagged as the main user are left out, so the main user is
                        // neither updated here as a friend nor inserted with main_user false.
                        if (!friend.isMainUser()) {
                            expectedMap.put(friend.getId(), friend);
                        }
                    }

                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Uri entryUri = QuizzContract.UserTable.buildItemUri(cursor.getString(0));
                        // remove both fetches and consumes the match: a listed friend is updated
                        // with all friendValues columns on every sync, without comparing fields,
                        // and a row whose id is absent or already consumed is deleted with no
                        // stale test.
                        User expected = expectedMap.remove(cursor.getString(0));
                        batch.add(expected != null
                                ? ContentProviderOperation.newUpdate(entryUri).withValues(friendValues(expected)).build()
                                : ContentProviderOperation.newDelete(entryUri).build());
                    }
                    cursor.close();

                    // Friends left in the map had no local row and are inserted.
                    for (User friend : expectedMap.values()) {
                        batch.add(ContentProviderOperation.newInsert(contentUri).withValues(friendValues(friend)).build());
                    }

                    // Applied even when the batch is empty, which gives applyBatch nothing to run.
                    try {
                        contentResolver.applyBatch("com.telsanex.quiz.provider", batch);
                    } catch (RemoteException | OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    // The columns that the friends lists read back (CarouselFragment, FriendsFBFragment).
    private static ContentValues friendValues(User friend) {
        // Besides id, flag and timestamp only name, both image urls, level, xp and xp_next are
        // set, so an update leaves username, qwiztag, email, xp_prev and the stats of an existing
        // row as they were, and an insert leaves them to the table defaults.
        ContentValues values = new ContentValues();
        values.put("id", friend.getId());
        values.put("name", friend.getDisplayName());
        values.put("avatar_url", friend.getAvatar());
        values.put("cover_url", friend.getCover());
        values.put("level", friend.level);
        values.put("xp", friend.xp);
        values.put("xp_next", friend.nextLevelXp);
        // main_user false keeps friends out of the main_user=1 queries and inside the main_user=0
        // query that syncFriends reads.
        values.put("main_user", false);
        values.put("timestamp", System.currentTimeMillis());
        return values;
    }
}
