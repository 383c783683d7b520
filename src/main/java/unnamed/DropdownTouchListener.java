/*
 * Touch listener for an AutoCompleteTextView that acts only when a touch ends: it sets the
 * delegate's j field to false if i() returns true, then passes the delegate and view to the static
 * g.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class DropdownTouchListener implements View.OnTouchListener {

    public final com.google.android.material.textfield.b delegate;
    public final AutoCompleteTextView autoCompleteView;

    public DropdownTouchListener(com.google.android.material.textfield.b delegate, AutoCompleteTextView autoCompleteView) {
        this.delegate = delegate;
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so down and move events fall straight through to the
        // return below.
        if (event.getAction() == 1) {
            boolean isShowing = delegate.i();

            if (isShowing) {
                delegate.j = false;
            }

            com.google.android.material.textfield.b.g(delegate, autoCompleteView);
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
