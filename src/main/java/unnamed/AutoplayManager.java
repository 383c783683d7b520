package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the slide player's autoplay task once after a delay, on the main thread. Scheduling again
 * restarts the countdown, so every user interaction pushes autoplay back.
 */
public class AutoplayManager {

    private static AutoplayManager instance;

    /** Delay of the last schedule, in milliseconds. */
    public long delayMillis;
    /** The task of the last schedule; null when autoplay is off. */
    public Runnable task;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AutoplayManager getInstance() {
        if (instance == null) {
            instance = new AutoplayManager();
        }
        return instance;
    }

    /**
     * Drops any pending run and runs the task once after the delay. A null task only clears the
     * schedule.
     */
    public synchronized void schedule(long delayMillis, Runnable task) {
        cancel();
        this.delayMillis = delayMillis;
        this.task = task;
        if (task != null) {
            handler.postDelayed(task, Math.max(0L, delayMillis));
        }
    }

    /** Drops the pending run but keeps the task, so the next schedule with it can start again. */
    public synchronized void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    /** Drops the pending run and forgets the task: autoplay stays off until scheduled again. */
    public synchronized void reset() {
        cancel();
        task = null;
        delayMillis = 0L;
    }
}
