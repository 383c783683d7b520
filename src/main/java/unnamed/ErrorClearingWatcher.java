/*
 * Clears an error shown on a FormEditText as soon as the user enters text; only onTextChanged
 * acts, and the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.andreabaccega.widget.FormEditText;

public class ErrorClearingWatcher implements TextWatcher {

    public final FormEditText owner;

    public ErrorClearingWatcher(FormEditText holder) {

        this.owner = holder;

    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text leaves the error in place, e.g. deleting the last character keeps a
        // required-field error visible; setError is only called when an error is actually shown.
        if (s != null && s.length() > 0 && this.owner.getError() != null) {
            this.owner.setError(null);
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

}
