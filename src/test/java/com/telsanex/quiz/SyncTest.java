/*
 * Checks how the sync fills and prunes the content provider from the test server, reading rows
 * back through the ContentResolver. signUpAndSync brings each test to the same start: a stored
 * guest main-user row, a sync account, the requested syncs run, and 5 themes, 3 carousel items and
 * 2 friends stored. The next two tests change the server or the local rows, request a full sync
 * again and compare the result. The last test instead writes a version-1 database file and opens
 * it with the current QuizzDatabase to check the upgrade.
 */
package com.telsanex.quiz;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.data.SimpleCallback;
import com.telsanex.quiz.data.beans.User;
import com.telsanex.quiz.data.storage.QuizzContract;
import com.telsanex.quiz.data.storage.QuizzDatabase;
import com.telsanex.quiz.data.sync.SyncAdapter;
import com.telsanex.quiz.data.sync.SyncUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public final AppHost host = new AppHost();

    /** Rows of a provider query, each as its columns joined with '|'. */
    private static List<String> rows(Uri uri, String[] columns, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by the id column so the joined strings can be compared against fixed
        // lists. Columns are read with getString, so a SQL NULL after the first column shows as
        // "null", e.g. a root theme gives "geo|null".
        try (Cursor c = AppHost.app().getContentResolver().query(uri, columns, selection, args, "id")) {
            while (c.moveToNext()) {
                // The first column must not be null, since StringBuilder's String constructor
                // throws on null.
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < columns.length; i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static final Uri THEMES = QuizzContract.ThemeTable.getContentUri();
    private static final Uri CAROUSEL = QuizzContract.CarouselTable.getContentUri();
    private static final Uri USERS = QuizzContract.UserTable.getContentUri();

    /** Signs up as a guest as the Login screen does, then sets up the sync as Main's onCreate does. */
    private void signUpAndSync() {
        LoginUtils.signUpGuest(AppHost.app(), "Zoé", new SimpleCallback<String>());
        // main_user is 1 for the signed-in user's row and 0 for friends' rows, so this selection
        // counts only the signed-in user.
        host.waitFor("the main user row", () -> rows(USERS, new String[]{"id"}, "main_user=?", "1").size() == 1, 10000);
        SyncUtils.initAccount(AppHost.app());
        // Runs the syncs requested so far; the counts below are polled rather than read once.
        host.runRequestedSyncs(10000);
        // The counts are what the test server serves: 5 themes, 3 carousel items and 2 friends.
        host.waitFor("themes, carousel and friends", () -> rows(THEMES, new String[]{"id"}, null).size() == 5
                && rows(CAROUSEL, new String[]{"id"}, null).size() == 3
                && rows(USERS, new String[]{"id"}, "main_user=?", "0").size() == 2, 10000);
    }

    @Test
    public void fullSyncFillsProviderFromServer() {
        signUpAndSync();
        // Themes come back ordered by id with their parent id, null for a root theme; carousel
        // items carry their theme id and title.
        assertEquals("[cinema|null, cinema-animation|cinema, cinema-series|cinema, geo|null, sport|null]",
                rows(THEMES, new String[]{"id", "id_parent"}, null).toString());
        assertEquals("[c1|geo|Géographie, c2|sport|Sport, c3|cinema-series|Séries]",
                rows(CAROUSEL, new String[]{"id", "id_theme", "title"}, null).toString());
        assertEquals("[u1|Alice, u2|Bruno]", rows(USERS, new String[]{"id", "name"}, "main_user=?", "0").toString());
        // selection by id (item URI), alone and with the caller's selection
        assertEquals("[cinema-series|Séries]", rows(QuizzContract.ThemeTable.buildItemUri("cinema-series"), new String[]{"id", "name"}, null).toString());
        String me = DataService.getInstance().getUserId();
        assertEquals("[" + me + "|Zoé]", rows(QuizzContract.UserTable.buildItemUri(me), new String[]{"id", "name"}, "main_user=?", "1").toString());
        // u1 exists only as a friend (main_user 0), so its item URI together with main_user=1
        // matches nothing. Both the id and the caller's selection are therefore applied.
        assertEquals("[]", rows(QuizzContract.UserTable.buildItemUri("u1"), new String[]{"id"}, "main_user=?", "1").toString());
        assertEquals("Zoé", SyncAdapter.readMainUser(AppHost.app()).getDisplayName());
    }

    @Test
    public void secondSyncDeletesRowsTheServerDropped() {
        signUpAndSync();
        // The server drops one child theme and one carousel item, and the friend u2 is removed
        // through the app.
        host.server().removeItem("cinema-series");
        host.server().removeItem("c2");
        // A one-element array lets the anonymous callback set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] removed = {false};
        DataService.getInstance().removeFriend("u2", new SimpleCallback<User>() {
            @Override
            public void onSuccess(User friend) {
                removed[0] = true;
            }
        });
        host.waitFor("the friend removal", () -> removed[0], 5000);
        // The full sync must delete local rows whose ids the server no longer lists: themes go
        // from 5 to 4, carousel items from 3 to 2 and friends from 2 to 1.
        SyncUtils.requestFullSync();
        host.runRequestedSyncs(10000);
        host.waitFor("the dropped rows to go", () -> rows(THEMES, new String[]{"id"}, null).size() == 4
                && rows(CAROUSEL, new String[]{"id"}, null).size() == 2
                && rows(USERS, new String[]{"id"}, "main_user=?", "0").size() == 1, 10000);
        // Only the dropped ids go: cinema stays although its child cinema-series was removed.
        assertEquals("[cinema, cinema-animation, geo, sport]", rows(THEMES, new String[]{"id"}, null).toString());
        assertEquals("[c1, c3]", rows(CAROUSEL, new String[]{"id"}, null).toString());
        assertEquals("[u1]", rows(USERS, new String[]{"id"}, "main_user=?", "0").toString());
    }

    @Test
    public void secondSyncRefreshesLocalNullsAndKeepsOneMainUser() {
        signUpAndSync();
        ContentResolver resolver = AppHost.app().getContentResolver();
        // Blanks one theme icon and one carousel title locally, although the server still has
        // them; the next sync must fill them in again.
        ContentValues nulls = new ContentValues();
        nulls.putNull("icon_url");
        resolver.update(THEMES, nulls, "id=?", new String[]{"geo"});
        nulls = new ContentValues();
        nulls.putNull("title");
        resolver.update(CAROUSEL, nulls, "id=?", new String[]{"c1"});
        // a main-user row left by an account used before, beside the current one
        ContentValues former = new ContentValues();
        former.put("id", "u9");
        former.put("main_user", true);
        former.put("timestamp", 0);
        resolver.insert(USERS, former);

        SyncUtils.requestFullSync();
        host.runRequestedSyncs(10000);
        String me = DataService.getInstance().getUserId();
        // The sync must remove u9 from the main-user rows.
        host.waitFor("the former main user to go", () -> !rows(USERS, new String[]{"id"}, "main_user=?", "1").contains("u9"), 10000);
        // Runs a further 500 after u9 has gone, so a late write would still show before the check
        // that the current user is the only main user.
        host.run(500);
        assertEquals("[" + me + "]", rows(USERS, new String[]{"id"}, "main_user=?", "1").toString());
        // The restored icon URL is built on the server's base URL, e.g. <base>/images/icon/geo.png
        // for theme geo.
        assertEquals("[geo|" + host.server().getBaseUrl() + "/images/icon/geo.png]", rows(THEMES, new String[]{"id", "icon_url"}, "id=?", "geo").toString());
        assertEquals("[c1|Géographie]", rows(CAROUSEL, new String[]{"id", "title"}, "id=?", "c1").toString());
    }

    @Test
    public void upgradeFromVersionOneAddsTheLaterColumns() {
        // Builds a version-1 file by hand. It drops the three tables, recreates only user in its
        // old form (integer id, none of the later columns) and sets the version to 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppHost.app().getDatabasePath(QuizzDatabase.databaseName), null);
        for (String table : new String[]{"user", "theme", "carousel"}) {
            old.execSQL("DROP TABLE IF EXISTS " + table);
        }
        old.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER NOT NULL, name TEXT,"
                + " avatar_url TEXT, cover_url TEXT, timestamp TIMESTAMP NOT NULL)");
        old.setVersion(1);
        old.close();

        // getWritableDatabase on a file at version 1 runs the helper's upgrade. Each query below
        // throws if a column it names is missing, so reaching close shows they were all added.
        SQLiteDatabase db = new QuizzDatabase(AppHost.app(), null, QuizzDatabase.databaseVersion).getWritableDatabase();
        assertEquals(QuizzDatabase.databaseVersion, db.getVersion());
        // theme does not exist in the version-1 file, so the upgrade must create it with these
        // columns.
        db.query("theme", new String[]{"id_parent", "card_url"}, null, null, null, null, null).close();
        db.query("user", new String[]{"main_user", "username", "qwiztag", "email", "xp_prev", "stats_draws"}, null, null, null, null, null).close();
        db.close();
    }
}
