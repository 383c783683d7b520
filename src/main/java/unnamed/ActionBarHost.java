package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * A dialog that hosts one content fragment under a title bar with three buttons. The content
 * fragment finds its host by the tag passed in its "FRAGMENT_TAG" argument and fills in the title
 * and the buttons it needs; the buttons start hidden.
 */
public interface ActionBarHost {

    TextView getTitleView();

    /** The left button (back, discard). */
    Button getBackButton();

    /** The middle button (cancel). */
    Button getCancelButton();

    /** The right button (accept, ok, next, confirm). */
    Button getActionButton();

    /** A listener that closes the host dialog; the clicked view may be null. */
    View.OnClickListener getDismissListener();

    FragmentActivity getActivity();
}
