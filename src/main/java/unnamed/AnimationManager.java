package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Repeats an animation on a view: it plays, waits the interval, and plays again. A view has at
 * most one loop; a new loop or {@link #stop(View)} ends the old one. Main thread only.
 */
public class AnimationManager {

    private static AnimationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, Loop> loops = new WeakHashMap<View, Loop>();

    public static synchronized AnimationManager getInstance() {
        if (instance == null) {
            instance = new AnimationManager();
        }
        return instance;
    }

    /**
     * Plays the animation repeatCount times (-1 = until stopped), each run lasting durationMillis
     * and followed by intervalMillis of rest.
     */
    public void playLoop(AnimationType type, long durationMillis, long intervalMillis, int repeatCount, View view) {
        playLoop(type, durationMillis, intervalMillis, repeatCount, view, null);
    }

    /**
     * As above; onFinished runs once the last run and its rest are over (not when stopped).
     */
    public void playLoop(AnimationType type, long durationMillis, long intervalMillis, int repeatCount, View view, Runnable onFinished) {
        if (view == null) {
            return;
        }
        stop(view);
        Loop loop = new Loop(type, durationMillis, intervalMillis, repeatCount, view, onFinished);
        loops.put(view, loop);
        handler.post(loop);
    }

    /** Ends the view's loop, cancelling a run in progress. */
    public void stop(View view) {
        if (view == null) {
            return;
        }
        Loop loop = loops.remove(view);
        if (loop != null) {
            loop.cancel();
        }
    }

    private class Loop implements Runnable {
        private final AnimationType type;
        private final long durationMillis;
        private final long intervalMillis;
        private int remaining;
        private final View view;
        private final Runnable onFinished;
        private BaseViewAnimator animator;
        private boolean cancelled;

        Loop(AnimationType type, long durationMillis, long intervalMillis, int repeatCount, View view, Runnable onFinished) {
            this.type = type;
            this.durationMillis = durationMillis;
            this.intervalMillis = intervalMillis;
            this.remaining = repeatCount;
            this.view = view;
            this.onFinished = onFinished;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (remaining == 0) {
                if (loops.get(view) == this) {
                    loops.remove(view);
                }
                if (onFinished != null) {
                    onFinished.run();
                }
                return;
            }
            if (remaining > 0) {
                remaining--;
            }
            AnimationPlayer.Request request = AnimationPlayer.create(type);
            request.duration = durationMillis;
            animator = request.play(view);
            handler.postDelayed(this, durationMillis + intervalMillis);
        }

        void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }
}
