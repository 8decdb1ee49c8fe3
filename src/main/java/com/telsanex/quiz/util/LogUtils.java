package com.telsanex.quiz.util;

/**
 * Central logging entry points; currently all calls are no-ops.
 */
public class LogUtils {

    public static void logTagged(String tag, String message) {

    }


    public static void logException(String tag, String message, Throwable t) {

    }

    public static void logWarning(String tag, String message) {

    }

    /**
     * Routes through logTagged under the fixed tag "TAG".
     */
    public static void logMessage(String message) {
        logTagged("TAG", message);
    }


}
