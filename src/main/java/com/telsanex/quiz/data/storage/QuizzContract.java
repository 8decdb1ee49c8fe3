/*
 * Defines the content URIs and MIME types for the user, theme and carousel tables that the
 * provider serves. Each nested class derives its directory URI from the shared base URI by
 * appending the table name. It builds item URIs by appending one more segment, which the provider
 * matches against a row's id column.
 */
package com.telsanex.quiz.data.storage;

import android.net.Uri;
import android.provider.BaseColumns;

public class QuizzContract {

    protected static Uri baseUri = Uri.parse("content://com.telsanex.quiz.provider");
    /**
     * Placed after the cursor dir or item type so that each table gets its own MIME subtype, for
     * example vnd.android.cursor.dir, then this prefix, then user.
     */
    protected static String mimeTypePrefix = "/vnd.telsanex.quizz.";


    public static class UserTable implements BaseColumns {

        public static final Uri contentUri = baseUri.buildUpon().appendPath("user").build();

        public static final String contentTypeDir = "vnd.android.cursor.dir" + mimeTypePrefix + "user";
        public static final String contentTypeItem = "vnd.android.cursor.item" + mimeTypePrefix + "user";

        public static Uri getContentUri() {
            return contentUri;
        }

        public static Uri buildItemUri(String userId) {
            // String.valueOf turns a null ID into the segment "null"; otherwise the ID is appended
            // as given, so "42" yields the path user/42. The other tables build item URIs the same
            // way.
            return contentUri.buildUpon().appendPath(String.valueOf(userId)).build();
        }

    }


    public static class ThemeTable implements BaseColumns {

        public static final Uri contentUri = baseUri.buildUpon().appendPath("theme").build();

        public static final String contentTypeDir = "vnd.android.cursor.dir" + mimeTypePrefix + "theme";
        public static final String contentTypeItem = "vnd.android.cursor.item" + mimeTypePrefix + "theme";

        public static Uri getContentUri() {
            return contentUri;
        }

        public static Uri buildItemUri(String themeId) {
            return contentUri.buildUpon().appendPath(String.valueOf(themeId)).build();
        }

    }


    public static class CarouselTable implements BaseColumns {

        public static final Uri contentUri = baseUri.buildUpon().appendPath("carousel").build();

        public static final String contentTypeDir = "vnd.android.cursor.dir" + mimeTypePrefix + "carousel";
        public static final String contentTypeItem = "vnd.android.cursor.item" + mimeTypePrefix + "carousel";

        public static Uri getContentUri() {
            return contentUri;
        }

        public static Uri buildItemUri(String carouselItemId) {
            return contentUri.buildUpon().appendPath(String.valueOf(carouselItemId)).build();
        }

    }

}
