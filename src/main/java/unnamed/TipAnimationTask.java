package unnamed;

import android.view.View;

/**
 * Starts the slide player's exit tip animation: the tip plays repeatCount times (-1 = as long as
 * the player is open), one run every 5.7 s, and is hidden after the last run.
 */
public class TipAnimationTask implements Runnable {

    /** One run: 700 ms of animation and 5000 ms of rest. */
    public static final long DURATION_MILLIS = 700L;
    public static final long INTERVAL_MILLIS = 5000L;

    public final AnimationManager animationManager;
    public final AnimationType type;
    public final int repeatCount;
    public final View view;

    public TipAnimationTask(AnimationManager animationManager, AnimationType type, int repeatCount, View view) {
        this.animationManager = animationManager;
        this.type = type;
        this.repeatCount = repeatCount;
        this.view = view;
    }

    @Override
    public void run() {
        animationManager.playLoop(type, DURATION_MILLIS, INTERVAL_MILLIS, repeatCount, view, new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
