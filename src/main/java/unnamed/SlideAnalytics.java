package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecatmanager.R;

/**
 * The slide player shown as a dialog over the current screen (when full screen play is off or
 * not licensed). It hosts a {@link PlaySlidesFragment} with the same arguments: "THEME",
 * "PLAY_SLIDES_PARAMS_KEY" and "SHOW_LICENSE_INDICATOR_KEY". A tap on a slide closes it.
 */
public class SlideAnalytics extends DialogFragment {

    public static final String TAG = SlideAnalytics.class.getSimpleName();
    private static final String CONTENT_TAG = "SLIDE_PLAYER_DIALOG_CONTENT_FRAGMENT_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(R.id.slide_player_container);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // After recreation the child fragment manager restores the player itself.
        if (getChildFragmentManager().findFragmentByTag(CONTENT_TAG) == null) {
            PlaySlidesFragment player = new PlaySlidesFragment();
            player.setArguments(getArguments() == null ? new Bundle() : new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction()
                    .add(R.id.slide_player_container, player, CONTENT_TAG)
                    .commit();
        }
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player fills the screen, like the full screen one.
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Called after a tap on a slide has opened its target: logs it and closes the slide player
     * dialog of the activity, if one is shown.
     */
    public static void trackSlideTap(Activity activity) {
        Logger.debug(TAG, "slide tapped");
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof SlideAnalytics) {
            ((SlideAnalytics) fragment).dismissAllowingStateLoss();
        }
    }
}
