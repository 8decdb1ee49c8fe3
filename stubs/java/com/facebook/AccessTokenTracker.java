// Stand-in for the Facebook SDK's AccessTokenTracker: told of every change of the current AccessToken until stopped.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> startedTrackers = new ArrayList<>();

    /** A new tracker is started at once. */
    public AccessTokenTracker() {
        synchronized (startedTrackers) {
            startedTrackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (startedTrackers) {
            startedTrackers.remove(this);
        }
    }

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (startedTrackers) {
            trackers = new ArrayList<>(startedTrackers);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
