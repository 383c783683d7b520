package unnamed;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.helpers.SlideHelper;

/**
 * Runs after the last slide: the slide show starts again from the first slide, with the items
 * loaded anew. With no items left to show the player closes (its dialog, or its activity).
 */
public class SlideEndRunnable implements Runnable {

    public final PlaySlidesFragment fragment;
    public final SlideHelper.PlaySlidesParams params;

    public SlideEndRunnable(PlaySlidesFragment fragment, SlideHelper.PlaySlidesParams params) {
        this.fragment = fragment;
        this.params = params;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.isRemoving()) {
            return;
        }
        if (fragment.pagerAdapter != null && fragment.pagerAdapter.getCount() > 0) {
            // setupSlides adds its page listener again and the indicator re-attaches itself, so
            // the old ones go first.
            if (fragment.views != null) {
                fragment.views.indicator.setViewPager(null);
                fragment.views.pager.clearOnPageChangeListeners();
            }
            fragment.setupSlides(params);
            if (fragment.pagerAdapter != null && fragment.pagerAdapter.getCount() > 0) {
                return;
            }
        }
        closePlayer();
    }

    private void closePlayer() {
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof DialogFragment) {
            ((DialogFragment) parent).dismissAllowingStateLoss();
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
