/*
 * Checks that an EditText holds a date or time. Empty text passes. Otherwise the text is tried
 * against each configured format in order, and it passes as soon as one format parses it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormatValidator extends Validator {
	public String[] formats;

	public DateFormatValidator(String message, String attributes) {
		super(message);
		// With no attributes, the three default styles are tried. Otherwise attributes is a
		// semicolon-separated list, so "yyyy-MM-dd;HH:mm" gives two patterns.
		this.formats = TextUtils.isEmpty(attributes) ? new String[] {"DefaultDate", "DefaultTime", "DefaultDateTime"} : attributes.split(";");
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean isValid(EditText et) {
		boolean ret = false;
		if (TextUtils.isEmpty(et.getText())) {
			ret = true;
		} else {
			String value = et.getText().toString();
			for (String format : formats) {
				DateFormat dateFormat;
				// The three named values match case-insensitively and map to the locale's default
				// date, time and date-time formats. Any other entry is used as a SimpleDateFormat
				// pattern.
				if ("DefaultDate".equalsIgnoreCase(format)) {
					dateFormat = SimpleDateFormat.getDateInstance();
				} else if ("DefaultTime".equalsIgnoreCase(format)) {
					dateFormat = SimpleDateFormat.getTimeInstance();
				} else if ("DefaultDateTime".equalsIgnoreCase(format)) {
					dateFormat = SimpleDateFormat.getDateTimeInstance();
				} else {
					dateFormat = new SimpleDateFormat(format);
				}

				try {
					// A format that returns null is treated as a failure, and the loop goes on.
					ret = dateFormat.parse(value) != null;
					if (ret) {
						break;
					}
				} catch (ParseException e) {
					// a parse failure moves on to the next format
					continue;
				}
			}
		}
		return ret;
	}
}
