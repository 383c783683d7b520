package unnamed;

import android.animation.Animator;

import com.daimajia.androidanimations.library.YoYo;

/**
 * After the name's entrance, pulses the name every few seconds until the slide is reset.
 */
public class NameEndCallback implements YoYo.AnimatorCallback {

    public final ItemViewFragment fragment;

    public NameEndCallback(ItemViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Animator animation) {
        if (fragment.destroyed || fragment.viewHolder == null || !fragment.nameVisible) {
            return;
        }
        AnimationManager.getInstance().playLoop(AnimationType.Pulse, 1000, 5000, -1, fragment.viewHolder.nameView);
    }
}
