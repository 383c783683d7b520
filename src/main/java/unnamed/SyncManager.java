package unnamed;

import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Automatic synchronization: while started, runs a sync every sync interval of the settings
 * (AUTOMATIC means every 5 minutes, DISABLED means never). Screens that edit orders pause it and
 * resume it when done. A sync only starts when online and signed in; it runs on the
 * EntitySynchronizer's executor.
 */
public class SyncManager {

    private static final String TAG = "SyncManager";
    /** Interval used for the AUTOMATIC setting. */
    public static final long AUTOMATIC_INTERVAL_MS = 5 * 60_000L;

    private static SyncManager instance;

    /** True while a sync started here is running; guarded by this object's monitor. */
    public boolean syncRunning;

    private boolean paused;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> task;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Starts the periodic sync, replacing a running schedule. Does nothing when sync is disabled
     * in the settings.
     */
    public synchronized void start() {
        cancel();
        SettingsDTO settings = SettingsManager.getInstance().getSettings();
        if (!settings.isSyncEnabled()) {
            return;
        }
        long interval = settings.getSyncInterval() > 0 ? settings.getSyncInterval() : AUTOMATIC_INTERVAL_MS;
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        task = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (!isPaused()) {
                    sync();
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /** Stops the periodic sync; a sync already running goes on. */
    public synchronized void stop() {
        cancel();
    }

    /** Skips the periodic syncs until resume(). */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /** True while a sync is queued or running. */
    public boolean isSyncing() {
        synchronized (this) {
            if (syncRunning) {
                return true;
            }
        }
        return EntitySynchronizer.getInstance().getExecutor().isBusy();
    }

    /**
     * Queues one full sync now, when online, signed in and no sync started here is running.
     * Returns whether a sync was queued.
     */
    public boolean sync() {
        if (!NetworkState.isOnline() || !NetworkState.isSignedIn()) {
            return false;
        }
        synchronized (this) {
            if (syncRunning) {
                return false;
            }
            syncRunning = true;
        }
        try {
            EntitySynchronizer.getInstance().getExecutor().submit(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    try {
                        return EntitySynchronizer.getInstance().performSync(false, false, false, false, false);
                    } finally {
                        synchronized (SyncManager.this) {
                            syncRunning = false;
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            synchronized (this) {
                syncRunning = false;
            }
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    private void cancel() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }
}
