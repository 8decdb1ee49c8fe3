package com.telsanex.quiz.data.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Bound service that hands the system the binder of one shared SyncAdapter.
 */
public class SyncService extends Service {
    // Storage for an instance of the sync adapter
    private static SyncAdapter syncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object LOCK = new Object();

    @Override
    public void onCreate() {

        super.onCreate();
        Log.i("SyncService", "Service created");

        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (LOCK) {
            // The static field and the lock ensure at most one adapter is created, however many
            // times the service is created. It is built with the application context and
            // autoInitialize set to true.
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("SyncService", "Service destroyed");
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return syncAdapter.getSyncAdapterBinder();
    }
}
