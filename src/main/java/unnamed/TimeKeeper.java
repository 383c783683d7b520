package unnamed;

import android.content.Context;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the time synced with a time server: syncs in the background after initialize, tries
 * again while no sync has succeeded, and leaves the periodic resync to a WorkScheduler.
 */
public final class TimeKeeper {
    public static final TimeKeeper INSTANCE = new TimeKeeper();

    /** Emits every successful sync. */
    public static final Subject<TimeSyncResult> source = PublishSubject.<TimeSyncResult>create().toSerialized();

    /** The latest sync; null until initialize or the first sync in this process. */
    public static volatile TimeSyncCache cache;

    private List<SntpTimeSource> timeSources;
    private DefaultTimeFactory config;
    private ContextTimeSource server;
    private AppWorkerFactory workers;
    private boolean syncQueued;

    /**
     * Sets up the syncs and starts one in the background. A later call keeps the first settings,
     * schedules the periodic resync again (the scheduler keeps an existing one) and asks for a
     * sync unless one is already waiting. The context is the application; what the syncs need
     * comes with the other arguments.
     */
    public synchronized void initialize(Context context, List<SntpTimeSource> timeSources, DefaultTimeFactory config,
                                        ContextTimeSource server, AppWorkerFactory workers, WorkScheduler scheduler) {
        if (this.config == null) {
            this.timeSources = new ArrayList<>(timeSources);
            this.config = config;
            this.server = server;
            this.workers = workers;
        }
        synchronized (TimeKeeper.class) {
            if (cache == null) {
                cache = new TimeSyncCache();
            }
        }
        try {
            scheduler.schedule();
        } catch (RuntimeException e) {
            // The app still syncs at start; only the periodic resync is missing.
            Logger.error("sb0", e);
        }
        requestSync(0L);
    }

    /**
     * Asks the time sources in turn until one answers, then stores and emits the result. Runs on
     * the calling thread (network: not the main thread). Works before initialize too, with the
     * default settings, as when WorkManager starts the resync in a new process.
     *
     * @return false if no time source answered
     */
    public boolean sync(Context context) {
        List<SntpTimeSource> sources;
        DefaultTimeFactory settings;
        ContextTimeSource timeServer;
        synchronized (this) {
            if (config != null) {
                sources = timeSources;
                settings = config;
                timeServer = server;
            } else {
                sources = Collections.singletonList(new SntpTimeSource());
                settings = new DefaultTimeFactory();
                timeServer = new ContextTimeSource(context);
            }
        }
        String host = timeServer.getHost();
        int port = timeServer.getPort();
        for (SntpTimeSource timeSource : sources) {
            try {
                TimeSyncResult result = timeSource.requestTime(host, port, settings.timeoutMillis);
                synchronized (TimeKeeper.class) {
                    if (cache == null) {
                        cache = new TimeSyncCache();
                    }
                    cache.put(result);
                }
                source.onNext(result);
                return true;
            } catch (Exception e) {
                Logger.error("sb0", e);
            }
        }
        return false;
    }

    private synchronized void requestSync(long delayMillis) {
        if (syncQueued) {
            return;
        }
        syncQueued = true;
        workers.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (TimeKeeper.this) {
                    syncQueued = false;
                }
                if (!sync(null) && !cache.hasSyncedTime()) {
                    requestSync(config.retryDelayMillis);
                }
            }
        }, delayMillis);
    }
}
