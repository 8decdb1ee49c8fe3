// Stand-in for the Batch SDK's Batch: records the configuration and push settings it is given.
package com.batch.android;

public final class Batch {

    private static volatile Config config;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    /** Push settings. */
    public static final class Push {

        private static volatile String gcmSenderId;
        private static volatile int smallIconResourceId;

        private Push() {
        }

        public static void setGCMSenderId(String senderId) {
            gcmSenderId = senderId;
        }

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }
    }
}
