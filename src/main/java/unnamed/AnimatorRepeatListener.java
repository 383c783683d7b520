/*
 * Handles each repeat of a looping ring animation. It finishes the frame, keeps the reached trim
 * and rotation as the next start values, and steps to the next color. A pending restart cancels
 * the animator and starts it again at 1332 ms with the arrow off. Otherwise the rotation count
 * grows by one, and every start resets it to zero.
 */
package unnamed;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} that advances the ring to its next
 * color on every repetition and restarts the animation when requested.
 */
public class AnimatorRepeatListener implements Animator.AnimatorListener {

  public final s9 owner;
  public final s9.Ring state;

  public AnimatorRepeatListener(s9 owner, s9.Ring state) {
    this.owner = owner;
    this.state = state;
  }

  @Override
  public void onAnimationStart(Animator animator) {
    owner.rotationCount = 0;
  }

  @Override public void onAnimationEnd(Animator animator) {

  }

  @Override
  public void onAnimationRepeat(Animator animator) {
    owner.applyAnimationFrame(1f, state, true);
    state.previousTrimStart = state.trimStart;
    state.previousTrimEnd = state.trimEnd;
    state.previousRotation = state.rotationOffset;
    // The index wraps; with three colors, index 2 steps back to 0.
    state.setColorIndex((state.colorIndex + 1) % state.colors.length);
    if (owner.restarting) {
      owner.restarting = false;
      animator.cancel();
      animator.setDuration(1332L);
      animator.start();
      state.setArrowEnabled(false);
    } else {
      owner.rotationCount += 1f;
    }
  }

  @Override public void onAnimationCancel(Animator animation) {
    // no-op
  }
}
