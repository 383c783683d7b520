/*
 * Supplies a wall-clock time taken from an SNTP sync when one is cached, and falls back to the
 * device clock otherwise. initialize registers a single SNTP source and a periodic worker with
 * TimeKeeper, then logs each sync result its source delivers. isInitialized reports whether
 * TimeKeeper's cache holds a synced time, and both ensureInitialized and now depend on that check.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.SystemClock;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TrustedTime {
	public static final int initialState;
	
	static {
		initialState = 0;
	}
	
	public static void ensureInitialized() throws Exception {
		if(!isInitialized()) {
			// Callers that need synced time call this to fail fast before reading it.
			throw new Exception("Local time is not initialized yet. Please check your Internet connection and try again.");
		}
	}
	
	@SuppressLint("CheckResult")
	public static synchronized void initialize(Application app) {
		if(!isInitialized()) {
			ArrayList timeSources = new ArrayList<>();
			timeSources.add(new SntpTimeSource());
			// The periodic work is registered under the name WorkUpdateTime with 60 as its
			// interval.
			TimeKeeper.INSTANCE.initialize(app, timeSources, new DefaultTimeFactory(), new ContextTimeSource(app), new AppWorkerFactory(app), new PeriodicWorkScheduler("WorkUpdateTime", 60L, app));
			new ObservableWrapper<>(TimeKeeper.source)
				.subscribe(new ThrowingConsumer() {
					@Override
					public void accept(Object value) throws Exception {
						TimeSyncResult state = (TimeSyncResult) value;
						Logger.info("sb0", state.toString());
					}
				}, RxActions.ERROR_CONSUMER, RxActions.EMPTY_ACTION, RxNoOpAction.INSTANCE);
		}
	}
	
	public static synchronized boolean isInitialized() {
		TimeSyncCache cache = TimeKeeper.cache;
		return cache == null ? false : cache.hasSyncedTime();
	}
	
	public static DateTime now() {
		long millis;
		if(isInitialized()) {
			TimeSyncCache cache = TimeKeeper.cache;
			Long trustedMillis = null;
			if(cache != null) {
				TimeSyncResult result = cache.getLatestResult();
				if(result != null) {
					// Advance the synced time by the time elapsed since the sync
					long elapsedRealtime = SystemClock.elapsedRealtime();
					TimeSample sample = result.sample;
					// Example: a sync at elapsed realtime 10,000 ms with time T, read at 15,000
					// ms, gives T + 5,000. Elapsed realtime keeps counting through sleep and
					// ignores changes to the device clock, unlike the fallback below.
					trustedMillis = elapsedRealtime - sample.elapsedRealtimeAtSync + sample.timeAtSync;
				}
			}
			millis = trustedMillis;
		} else {
			millis = DateTime.now().getMillis();
		}
		return new DateTime(millis);
	}
}
