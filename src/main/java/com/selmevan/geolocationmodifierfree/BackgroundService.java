/*
 * Runs one background worker at a time as a foreground service. On each start command the
 * SERVICE_MESSAGE extra picks the worker: 2 starts an ItemCheckThread over the shared
 * FileListAdapter items, and any other value starts a FileScanThread over its storage roots. The
 * new worker is stored both here and in the adapter singleton's scanThread, and onDestroy stops
 * whichever worker is current.
 */
package com.selmevan.geolocationmodifierfree;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selmevan.geolocationmodifierfree.worker.FileScanThread;
import com.selmevan.geolocationmodifierfree.worker.ItemCheckThread;
import com.selmevan.geolocationmodifierfree.worker.StoppableThread;
import com.selmevan.geolocationmodifierfree.helper.MessageHelper;
import com.selmevan.geolocationmodifierfree.filebrowser.FileListAdapter;

public final class BackgroundService extends Service {

    /**
     * Latest worker started; the same reference is copied into FileListAdapter's scanThread.
     */
    private StoppableThread workerThread;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.workerThread != null) {
            this.workerThread.cancel();
            // resumeWork runs after cancel, so anything the worker does on resuming happens once
            // cancel has already been called.
            this.workerThread.resumeWork();
        }
        try {
            // Failures from stopForeground are swallowed so that teardown always finishes.
            stopForeground(true);
        } catch (Exception unused) {
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String title;
        StoppableThread stoppableThread;
        // A null intent starts no worker and returns the default start mode.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        // A missing extra reads as 0, so only an explicit 2 picks the item check.
        if (intent.getIntExtra("SERVICE_MESSAGE", 0) == 2) {
            title = getString(R.string.rb);
            try {
                // Both branches use notification id 11129, so a second start replaces the first
                // notification instead of adding another.
                startForeground(11129, MessageHelper.buildNotification(getApplicationContext(), MainActivity.class, title, getString(R.string.n), title));
            } catch (Exception unused) {
            }
            stoppableThread = new ItemCheckThread(FileListAdapter.getInstance().items, LocalBroadcastManager.getInstance(this));
        } else {
            title = getString(R.string.wb);
            try {
                startForeground(11129, MessageHelper.buildNotification(getApplicationContext(), MainActivity.class, title, getString(R.string.n), title));
            } catch (Exception unused) {
            }
            stoppableThread = new FileScanThread(FileListAdapter.getInstance().getStorageRoots(), LocalBroadcastManager.getInstance(this));
        }
        // The earlier worker is cancelled before it is replaced, so onDestroy's stop reaches
        // every worker.
        if (this.workerThread != null) {
            this.workerThread.cancel();
        }
        // The chained assignment makes the service field and the adapter's scanThread point to the
        // same new worker.
        FileListAdapter.getInstance().scanThread = this.workerThread = stoppableThread;
        this.workerThread.start();
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // a new start intent arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
