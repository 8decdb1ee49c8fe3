/*
 * Exposes the user, theme and carousel tables through a content provider. onCreate must run first,
 * because it builds the shared database helper and the URI matcher. Every query, insert, update
 * and delete matches the URI to pick a table, and item URIs also filter on the id column using the
 * last path segment. Filters and queries go through SelectionBuilder, and each write notifies
 * observers of the URI it was given.
 */
package com.telsanex.quiz.data.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class QuizzProvider extends ContentProvider {
    private static final String tag = QuizzProvider.class.getSimpleName();

    /**
     * Static, so all provider instances share one helper and one matcher; onCreate replaces both.
     */
    protected static QuizzDatabase database;
    protected static UriMatcher uriMatcher;


    protected static UriMatcher buildUriMatcher(String authority) {
        // A URI with no registered pattern matches as NO_MATCH, which none of the switches below
        // handles.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // User
        matcher.addURI(authority, "user/*", UriTypes.ITEM);
        // The * wildcard matches one segment of any text, so user/42 maps to ITEM and a bare user
        // to DIR; a deeper path such as user/42/x matches neither.
        matcher.addURI(authority, "user", UriTypes.DIR);

        // Theme
        matcher.addURI(authority, "theme/*", UriTypes.ITEM_THEME_TABLE);
        matcher.addURI(authority, "theme", UriTypes.DIR_THEME_TABLE);

        // Carousel
        matcher.addURI(authority, "carousel/*", UriTypes.ITEM_CAROUSEL_TABLE);
        matcher.addURI(authority, "carousel", UriTypes.DIR_CAROUSEL_TABLE);

        return matcher;
    }

    protected static class UriTypes {
        /**
         * The codes pair a directory type with an item type for each table; they only need to
         * differ from each other and from NO_MATCH, which is -1.
         */
        protected static final int DIR = 100;
        protected static final int ITEM = 101;
        protected static final int DIR_THEME_TABLE = 105;
        protected static final int ITEM_THEME_TABLE = 106;
        protected static final int DIR_CAROUSEL_TABLE = 110;
        protected static final int ITEM_CAROUSEL_TABLE = 111;
    }

    @Override
    public boolean onCreate() {
        // Uses the current schema version; the helper creates or upgrades the database when it is
        // first opened, not here.
        database = new QuizzDatabase(getContext(), null, QuizzDatabase.databaseVersion);
        // This authority must match the one in the contract's base URI, or none of the contract's
        // URIs will match.
        uriMatcher = buildUriMatcher("com.telsanex.quiz.provider");
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Maps each match code to its contract MIME type: a directory URI gets the dir type and an
        // item URI gets the item type.
        switch (uriMatcher.match(uri)) {
            case UriTypes.DIR:
                return QuizzContract.UserTable.contentTypeDir;
            case UriTypes.ITEM:
                return QuizzContract.UserTable.contentTypeItem;
            case UriTypes.DIR_THEME_TABLE:
                return QuizzContract.ThemeTable.contentTypeDir;
            case UriTypes.ITEM_THEME_TABLE:
                return QuizzContract.ThemeTable.contentTypeItem;
            case UriTypes.DIR_CAROUSEL_TABLE:
                return QuizzContract.CarouselTable.contentTypeDir;
            case UriTypes.ITEM_CAROUSEL_TABLE:
                return QuizzContract.CarouselTable.contentTypeItem;
        }

        // Unknown URIs have no type.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortBy) {
        // Opening may create or upgrade the database on the first call.
        SQLiteDatabase db = database.getReadableDatabase();
        // Stays null for an unmatched URI or a closed database, and is returned as is.
        Cursor cursor = null;

        if (null != db && db.isOpen()) {

            switch (uriMatcher.match(uri)) {
                case UriTypes.DIR: {

                    // Directory query: the caller's selection and args filter the whole user
                    // table.
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("user").where(selection, args);

                    cursor = builder.query(db, projection, sortBy);
                    // Registers the cursor on the requested URI so that its observers learn of
                    // later changes notified for that URI.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }

                case UriTypes.ITEM: {
                    // The last segment is compared with the id column, not with the local _id key.
                    final String id = uri.getLastPathSegment();
                    // Adds an id=? clause bound to that segment before the caller's selection and
                    // args.
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("user")
                            .where("id=?", id)
                            .where(selection, args);

                    cursor = builder.query(db, projection, sortBy);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }

                // Same pattern as the user cases, on the theme table.
                case UriTypes.DIR_THEME_TABLE: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("theme").where(selection, args);

                    cursor = builder.query(db, projection, sortBy);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }

                case UriTypes.ITEM_THEME_TABLE: {
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("theme")
                            .where("id=?", id)
                            .where(selection, args);

                    cursor = builder.query(db, projection, sortBy);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }

                // Same pattern again, for the carousel table.
                case UriTypes.DIR_CAROUSEL_TABLE: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("carousel").where(selection, args);

                    cursor = builder.query(db, projection, sortBy);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }

                case UriTypes.ITEM_CAROUSEL_TABLE: {
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("carousel")
                            .where("id=?", id)
                            .where(selection, args);

                    cursor = builder.query(db, projection, sortBy);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }

            }
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        Uri newItemUri = null;

        if(null != db && db.isOpen()) {
            switch (uriMatcher.match(uri)) {
                case UriTypes.DIR:
                // Directory and item URIs both insert into the table; any id in an item URI is
                // ignored, and the row's id comes from values.
                case UriTypes.ITEM: {
                    // Throws SQLException when a constraint fails, for example when values lack id
                    // or timestamp, both NOT NULL, so the lines after it are skipped.
                    db.insertOrThrow("user", null, values);
                    // Notifies the URI that was passed in, not the new item's URI.
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The returned URI uses the id entry of values, not the generated _id; with id
                    // 42 it ends in user/42.
                    newItemUri = QuizzContract.UserTable.buildItemUri(values.getAsString("id"));
                    break;
                }

                case UriTypes.DIR_THEME_TABLE:
                // Same as the user insert, on the theme table.
                case UriTypes.ITEM_THEME_TABLE: {
                    db.insertOrThrow("theme", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    newItemUri = QuizzContract.ThemeTable.buildItemUri(values.getAsString("id"));
                    break;
                }

                case UriTypes.DIR_CAROUSEL_TABLE:
                // Same again, for the carousel table.
                case UriTypes.ITEM_CAROUSEL_TABLE: {
                    db.insertOrThrow("carousel", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    newItemUri = QuizzContract.CarouselTable.buildItemUri(values.getAsString("id"));
                    break;
                }

            }
        }

        // Null when the URI matched no table or the database was not open.
        return newItemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = database.getWritableDatabase();
        // Stays 0 when the URI matches nothing or the database is not open.
        int rowCount = 0;


        if(null != db && db.isOpen()) {

            switch (uriMatcher.match(uri)) {

                case UriTypes.DIR: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("user").where(where, args);

                    // SelectionBuilder's result becomes the method's return value.
                    rowCount = builder.update(db, values);
                    // Observers are notified even when no row changed.
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.ITEM: {
                    // Item update: targets this segment's id, further limited by the caller's
                    // where clause and args.
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("user")
                            .where("id=?", id)
                            .where(where, args);

                    rowCount = builder.update(db, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                // The theme and carousel updates below repeat the user pattern on their own
                // tables.
                case UriTypes.DIR_THEME_TABLE: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("theme").where(where, args);

                    rowCount = builder.update(db, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.ITEM_THEME_TABLE: {
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("theme")
                            .where("id=?", id)
                            .where(where, args);

                    rowCount = builder.update(db, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.DIR_CAROUSEL_TABLE: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("carousel").where(where, args);

                    rowCount = builder.update(db, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.ITEM_CAROUSEL_TABLE: {
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("carousel")
                            .where("id=?", id)
                            .where(where, args);

                    rowCount = builder.update(db, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

            }
        }

        return rowCount;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        SQLiteDatabase db = database.getWritableDatabase();
        // Stays 0 if nothing matched or the database is closed.
        int rowCount = 0;

        if (null != db && db.isOpen()) {

            switch (uriMatcher.match(uri)) {
                case UriTypes.DIR: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("user").where(where, args);

                    // SelectionBuilder's count of deleted rows is what delete returns.
                    rowCount = builder.delete(db);
                    // Fires even when nothing was deleted, so observers may requery after no
                    // change.
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.ITEM: {
                    // Narrows the delete to this segment's id, plus the caller's where clause and
                    // args.
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("user")
                            .where("id=?", id)
                            .where(where, args);

                    rowCount = builder.delete(db);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                // The theme and carousel deletes follow the same pattern on their own tables.
                case UriTypes.DIR_THEME_TABLE: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("theme").where(where, args);

                    rowCount = builder.delete(db);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.ITEM_THEME_TABLE: {
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("theme")
                            .where("id=?", id)
                            .where(where, args);

                    rowCount = builder.delete(db);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.DIR_CAROUSEL_TABLE: {

                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("carousel").where(where, args);

                    rowCount = builder.delete(db);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }

                case UriTypes.ITEM_CAROUSEL_TABLE: {
                    final String id = uri.getLastPathSegment();
                    final SelectionBuilder builder = new SelectionBuilder()
                            .table("carousel")
                            .where("id=?", id)
                            .where(where, args);

                    rowCount = builder.delete(db);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                }
            }
        }

        // The number of deleted rows, or 0 when nothing ran.
        return rowCount;
    }

}
