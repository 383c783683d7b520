package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Small view animations.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    /**
     * Fades the view from one alpha to another over the duration. With keepResult the view keeps
     * the final alpha; otherwise it returns to its own alpha afterwards.
     */
    public static void fade(View view, float fromAlpha, float toAlpha, long durationMillis, boolean keepResult) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        animation.setFillAfter(keepResult);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.RESTART);
        view.startAnimation(animation);
    }
}
