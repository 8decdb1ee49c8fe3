/*
 * True only for null or zero-length strings; a string of spaces counts as non-empty.
 */
package com.telsanex.android.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
