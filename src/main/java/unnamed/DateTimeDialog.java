package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.joda.time.DateTime;

/**
 * Picks a date and then a time. The chosen DateTime is broadcast as app event 38 (action
 * {@link LicenseAction#ACTION}, the DateTime under the Serializable class name), which the order
 * detail screens listen for.
 */
public class DateTimeDialog {

    public static final int EVENT_DATE_PICKED = 38;

    /**
     * @param theme   the theme to show the pickers with (0 for the context's own)
     * @param initial the date and time the pickers start at (now when null)
     * @param title   the title of both pickers
     */
    public static void show(final Context context, int theme, DateTime initial, final String title) {
        final DateTime start = initial != null ? initial : TrustedTime.now();
        final Context themed = theme != 0 ? new ContextThemeWrapper(context, theme) : context;
        DatePickerDialog dateDialog = new DatePickerDialog(themed,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                        TimePickerDialog timeDialog = new TimePickerDialog(themed,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hour, int minute) {
                                        // DatePicker months are 0-based, Joda's 1-based.
                                        DateTime picked = new DateTime(year, month + 1, day, hour, minute);
                                        ColorBlender.sendEvent(LicenseAction.ACTION, EVENT_DATE_PICKED, picked);
                                    }
                                }, start.getHourOfDay(), start.getMinuteOfHour(),
                                DateFormat.is24HourFormat(context));
                        timeDialog.setTitle(title);
                        timeDialog.show();
                    }
                }, start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        dateDialog.setTitle(title);
        dateDialog.show();
    }
}
