/*
 * Holds a work Scheduler, a RunnableScheduler used as its clock, and an initially empty map from
 * String keys to Runnables; it defines no behaviour of its own.
 */
package unnamed;

import androidx.work.RunnableScheduler;
import androidx.work.impl.Scheduler;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
	public static final String TAG = Logger2.createTag("DelayedWorkTracker");

	public final Scheduler scheduler;
	public final Map<String, Runnable> runnables;
	public final RunnableScheduler clock;

	public DelayedWorkTracker(Scheduler scheduler, RunnableScheduler clock) {
		super();
		this.scheduler = scheduler;
		this.clock = clock;
		this.runnables = new HashMap<>();
	}
}
