package com.telsanex.quiz.data.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

/**
 * Registers the quiz sync account and asks the system to sync the "com.telsanex.quiz.provider"
 * authority, either on a schedule or on demand.
 */
public class SyncUtils {

    // Constants
    // Every 12 hour refresh
    private static final long syncPeriodSeconds = TimeUnit.HOURS.toSeconds(12);

    public static void initAccount(Context context) {
        // Default shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean newAccount = false;
        // The "setup_complete" preference is kept apart from the account, so a first full sync is
        // still requested if the account already exists but setup was never recorded.
        boolean setupComplete = prefs.getBoolean("setup_complete", false);
        // Create account, if needed
        Account account = GenericAccountService.getAccount("com.telsanex.quiz.account");
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so sync flags and
        // the periodic schedule are set only when the account is first created.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, "com.telsanex.quiz.provider", 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, "com.telsanex.quiz.provider", true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            Bundle syncParams = new Bundle();
            syncParams.putBoolean("SYNC_ACCOUNT", true);
            syncParams.putBoolean("SYNC_THEMES", true);
            syncParams.putBoolean("SYNC_FRIENDS", true);
            // The period is 12 hours, which is 43200 seconds. The periodic extras cover account,
            // themes and friends; the carousel is left out.
            ContentResolver.addPeriodicSync(account, "com.telsanex.quiz.provider", syncParams, syncPeriodSeconds);
            newAccount = true;
        }
        // A full sync runs on a new account, and also when the preference was never set, for
        // example after the preferences were cleared.
        if(newAccount || !setupComplete) {
            requestFullSync();
            // Remember that we've completed the setup flow
            prefs.edit().putBoolean("setup_complete", true).commit();
        }
    }

    /**
     * Each explicit request is marked manual and expedited so it runs now rather than waiting for
     * the schedule. The caller's bundle is changed in place.
     */
    private static void requestSync(Bundle extras) {
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(GenericAccountService.getAccount("com.telsanex.quiz.account"),
                "com.telsanex.quiz.provider", extras);
    }

    public static void requestCarouselSync() {
        Bundle extras = new Bundle();
        extras.putBoolean("SYNC_CAROUSEL", true);
        requestSync(extras);
    }

    public static void requestThemesSync() {
        Bundle extras = new Bundle();
        extras.putBoolean("SYNC_THEMES", true);
        requestSync(extras);
    }

    public static void requestFriendsSync() {
        Bundle extras = new Bundle();
        extras.putBoolean("SYNC_FRIENDS", true);
        requestSync(extras);
    }

    public static void requestFullSync() {
        Bundle extras = new Bundle();
        extras.putBoolean("SYNC_ACCOUNT", true);
        extras.putBoolean("SYNC_THEMES", true);
        extras.putBoolean("SYNC_FRIENDS", true);
        extras.putBoolean("SYNC_CAROUSEL", true);
        // A full sync adds the carousel to the three parts used by the periodic sync.
        requestSync(extras);
    }

}
