package com.telsanex.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.telsanex.android.tools.push.UAUtils;
import com.telsanex.android.utils.ContainerHolderSingleton;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.android.utils.gtm.ContainerLoadedCallback;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.gcm.CustomNotificationFactory;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.concurrent.TimeUnit;

/**
 * Central Application for all Activities, saves Database instance in DataService, opens the
 * UAirship with notification settings
 */
public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Name of the most recent activity lifecycle callback, shared by all activities; only
     * onTrimMemory reads it.
     */
    private static String lifecycleState = "";
    /**
     * Stays true until the first activity is created, then is recomputed on every onTrimMemory
     * call.
     */
    public static boolean inBackground = true;

    @Override
    public void onCreate() {
        super.onCreate();

        /* create database */
        DataService.init(getApplicationContext());
        /* create analytics stats */
        StatUtils.init(getApplicationContext());
        /* needed for onTrimMemory */
        this.registerActivityLifecycleCallbacks(this);

        //PUSH
        Batch.setConfig(new Config(getString(R.string.batch_api_key)));
        // The sender ID and icon are set in onCreate, straight after the Batch config, so they
        // apply before any activity starts.
        Batch.Push.setGCMSenderId(getString(R.string.gcm_defaultSenderId));
        Batch.Push.setSmallIconResourceId(R.drawable.notification_icon);

        // The ready callback swaps in the custom notification factory for Airship pushes.
        UAUtils.initialize(this, new AirshipReadyCallback(this), true);

        // This call only starts the load; onCreate goes on without waiting for the container.
        loadTagContainer();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // Token tracking is started here and stopped only in onTerminate, so it normally runs for
        // the whole process.
        LoginUtils.startTokenTracking(this.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        LoginUtils.stopTokenTracking();
    }

    /**
     * Wait for 2 seconds for fresh data from google tag manager. If it is not available the
     * default data is used.
     */
    private void loadTagContainer() {
        TagManager tagManager = TagManager.getInstance(this);

        // Modify the log level of the logger to print out not only warning and error messages,
        // but also verbose, debug, info messages.
        tagManager.setVerboseLoggingEnabled(true);

        // Load container, fetching the latest version from the container servers. If fresh
        // data is not available in 2 seconds, fall back to the saved container version.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferFresh(getString(R.string.container), R.raw.defaultcontainer);

        // The onResult method will be called as soon as one of the following happens:
        //     1. A saved container is loaded.
        //     2. If there is no saved container, a network container is loaded.
        //     3. The 2-second timeout occurs.
        pending.setResultCallback(new ContainerResultCallback(this), 2, TimeUnit.SECONDS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating any activity marks the app as being in the foreground.
        inBackground = false;
        lifecycleState = "Create";
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleState = "Start";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifecycleState = "Resume";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleState = "Pause";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifecycleState = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        inBackground = false;
        lifecycleState = "Destroy";
    }

    /**
     * Moving between activities ends on the old one's stop too, so background is reported only
     * when the UI is hidden (TRIM_MEMORY_UI_HIDDEN or above) and the last callback seen was a stop.
     */
    @Override
    public void onTrimMemory(int level) {
        /* Determine which lifecycle or system event was raised. */
        inBackground = level >= TRIM_MEMORY_UI_HIDDEN && lifecycleState.equals("Stop");
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // DataService was set up in onCreate, which always runs before this.
        DataService.getInstance().clearImageCache();
    }

    /**
     * Runs once UAirship is ready and installs the custom factory for Airship notifications.
     */
    private static class AirshipReadyCallback implements UAirship.OnReadyCallback {
        final CustomApplication application;

        AirshipReadyCallback(CustomApplication application) {
            this.application = application;
        }

        @Override
        public void onAirshipReady(UAirship uAirship) {
            // Set a DefaultNotificationFactory with our own small icon resource ID
            DefaultNotificationFactory notificationFactory = new CustomNotificationFactory(application.getApplicationContext());
            notificationFactory.setSmallIconId(R.drawable.notification_icon);
            notificationFactory.setColor(0);
            // The factory is configured before it is handed over, so the first notification already
            // uses it.
            uAirship.getPushManager().setNotificationFactory(notificationFactory);
        }
    }

    private static class ContainerResultCallback implements ResultCallback<ContainerHolder> {
        final CustomApplication application;

        ContainerResultCallback(CustomApplication application) {
            this.application = application;
        }

        @Override
        public void onResult(ContainerHolder containerHolder) {
            this.handleContainerHolder(containerHolder);
        }

        /**
         * The holder is cached even when the load fails, so readers still get the returned container,
         * which may be the default one.
         */
        public void handleContainerHolder(ContainerHolder containerHolder) {
            // cache containerHolder in singleton for getting container without check if already
            // loaded
            ContainerHolderSingleton.setContainerHolder(containerHolder);

            Container container = containerHolder.getContainer();
            // On failure no callbacks are registered and no update listener is set.
            if (!containerHolder.getStatus().isSuccess()) {
                Log.e("TAG", "failure loading container");
            } else {
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                ContainerLoadedCallback containerLoadedCallback = new ContainerLoadedCallback(this.application.getApplicationContext());
                containerLoadedCallback.registerCallbacks(container);
                // The same callback object also handles later container updates.
                containerHolder.setContainerAvailableListener(containerLoadedCallback);
            }
        }
    }
}
