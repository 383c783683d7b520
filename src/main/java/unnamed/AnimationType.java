package unnamed;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;

/**
 * The view animations of the slide player: library techniques plus the app's own animators.
 */
public enum AnimationType {
    FadeIn,
    Pulse,
    Tada,
    BounceInRightCustom,
    PulseCustomBigBottomRight;

    /** A new animator for this type; each play needs its own. */
    public BaseViewAnimator createAnimator() {
        switch (this) {
            case BounceInRightCustom:
                return new ElasticSlideInAnimator();
            case PulseCustomBigBottomRight:
                return new PulseSlideAnimator();
            case Pulse:
                return Techniques.Pulse.getAnimator();
            case Tada:
                return Techniques.Tada.getAnimator();
            case FadeIn:
            default:
                return Techniques.FadeIn.getAnimator();
        }
    }
}
