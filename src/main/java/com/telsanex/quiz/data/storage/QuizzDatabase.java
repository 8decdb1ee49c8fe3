/*
 * Creates and migrates the SQLite schema for the user, theme and carousel tables. A fresh install
 * gets the full current layout from the three create methods. An existing database at an older
 * version is brought up to date by the chained steps in onUpgrade, each step covering a range of
 * older versions.
 */
package com.telsanex.quiz.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuizzDatabase extends SQLiteOpenHelper {
    private static final String tag = QuizzDatabase.class.getSimpleName();

    public static String databaseName = "quizz_db";
    /**
     * The provider passes this as the helper's version; raising it makes the framework call
     * onUpgrade with the stored version as oldVersion.
     */
    public static int databaseVersion = 11;


    public QuizzDatabase(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }


    /**
     * Each create method already holds every column that the upgrade steps add, so a new database
     * needs no upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        createUserTable(db);
        createThemeTable(db);
        createCarouselTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: every if whose bound is at or above oldVersion runs, in order.
        // From version 7, for example, the blocks for 7, 8, 9 and 10 add xp_prev, username,
        // qwiztag, email and the four stats columns.
        if (oldVersion == 0) {
            db.execSQL("DROP TABLE user");
            createUserTable(db);
        }
        if (oldVersion <= 1) {
            createThemeTable(db);
        }
        if (oldVersion <= 2) {
            db.execSQL("alter table user add column main_user BOOLEAN before timestamp");
        }
        if (oldVersion <= 3) {
            // A database at version 3 or below gets the carousel table here; the step for 5 and
            // below then drops and recreates it, so only the current layout remains.
            createCarouselTable(db);
        }
        // From 1 the theme table was just created with both columns.
        if (oldVersion > 1 && oldVersion <= 4) {
            db.execSQL("alter table theme add column card_url TEXT before timestamp");

            db.execSQL("alter table theme add column id_parent TEXT after id");
        }
        if (oldVersion <= 5) {
            // The table's rows are dropped along with it and are not copied over.
            db.execSQL("DROP TABLE carousel");
            createCarouselTable(db);
        }
        if (oldVersion <= 6) {
            db.execSQL("alter table user add column level INTEGER before timestamp");

            db.execSQL("alter table user add column xp INTEGER before timestamp");

            db.execSQL("alter table user add column xp_next INTEGER before timestamp");
        }
        if (oldVersion <= 7) {
            db.execSQL("alter table user add column xp_prev INTEGER before timestamp");
        }
        if (oldVersion <= 8) {
            db.execSQL("alter table user add column username TEXT after name");
        }
        if (oldVersion <= 9) {
            db.execSQL("alter table user add column qwiztag TEXT after username");

            db.execSQL("alter table user add column email TEXT after qwiztag");
        }
        if (oldVersion <= 10) {
            db.execSQL("alter table user add column stats_games INTEGER before timestamp");

            db.execSQL("alter table user add column stats_wins INTEGER before timestamp");

            db.execSQL("alter table user add column stats_loses INTEGER before timestamp");

            db.execSQL("alter table user add column stats_draws INTEGER before timestamp");
        }
    }

    protected void createUserTable(SQLiteDatabase db) {
        // The concatenation wraps each column name in single quotes: the quote that ends one piece
        // opens the name that begins the next. _id is the local key, while id holds the item's own
        // ID, which the provider's item URIs match.
        db.execSQL("CREATE TABLE user ( '"
                + "_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '"
                + "id' INTEGER NOT NULL, '"
                + "name' TEXT, '"
                + "username' TEXT, '"
                + "qwiztag' TEXT, '"
                + "email' TEXT, '"
                + "avatar_url' TEXT, '"
                + "cover_url' TEXT, '"
                + "main_user' BOOLEAN, '"
                + "level' INTEGER, '"
                + "xp' INTEGER, '"
                + "xp_next' INTEGER, '"
                + "xp_prev' INTEGER, '"
                + "stats_games' INTEGER, '"
                + "stats_wins' INTEGER, '"
                + "stats_loses' INTEGER, '"
                + "stats_draws' INTEGER, '"
                + "timestamp' TIMESTAMP NOT NULL" +
        " );");
    }

    protected void createThemeTable(SQLiteDatabase db) {
        // timestamp is NOT NULL here as in the other tables, so every insert must supply it.
        db.execSQL("CREATE TABLE theme ( '"
                + "_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '"
                + "id' INTEGER NOT NULL, '"
                + "id_parent' TEXT, '"
                + "name' TEXT, '"
                + "icon_url' TEXT, '"
                + "cover_url' TEXT, '"
                + "card_url' TEXT, '"
                + "timestamp' TIMESTAMP NOT NULL"
        + " );");
    }

    protected void createCarouselTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE carousel ( '"
                + "_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '"
                + "id' INTEGER NOT NULL, '"
                + "id_theme' TEXT, '"
                + "title' TEXT, '"
                + "subtitle' TEXT, '"
                + "button_title' TEXT, '"
                + "icon_url' TEXT, '"
                + "background_url' TEXT, '"
                + "type' TEXT, '"
                + "timestamp' TIMESTAMP NOT NULL"
                + " );");
    }

}
