/*
 * Applies a hex colour typed into the picker's text field when the keyboard's done action (id 6)
 * fires. It hides the keyboard, adds a missing "#", and either updates the picker or turns the
 * text opaque red (-65536, 0xFFFF0000) when parsing fails.
 */
package unnamed;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixlara.colorpicker.ColorPickerPreferenceView;

public class HexColorEditorListener implements TextView.OnEditorActionListener {
	public final ColorPickerPreferenceView picker;

	public HexColorEditorListener(ColorPickerPreferenceView colorPickerPreferenceView) {
		super();
		this.picker = colorPickerPreferenceView;
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		if (i == 6) {
			((InputMethodManager) textView.getContext().getSystemService("input_method"))
					.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			String string = this.picker.hexEditText.getText().toString();
			if (string.length() <= 5 && string.length() >= 10) {
				this.picker.hexEditText.setTextColor(-65536);
			} else {
				try {
					if (!string.startsWith("#")) {
						string = "#" + string;
					}
					// With a leading "#", parseColor accepts only #RRGGBB or #AARRGGBB; anything
					// else, such as "#12345", throws IllegalArgumentException.
					int color = Color.parseColor(string);
					this.picker.colorPicker.setColor(color, true);
					// A valid entry restores the picker's normal text colour, which clears any
					// earlier red error state.
					this.picker.hexEditText.setTextColor(this.picker.textColor);

				} catch (IllegalArgumentException ex) {
					this.picker.hexEditText.setTextColor(-65536);
				}
			}
			// Returning true consumes the action; other action ids return false and get default
			// handling.
			return true;
		}
		return false;
	}

}
