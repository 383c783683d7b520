/*
 * Shows a themed date picker and time picker inside a toolbar fragment and returns the chosen
 * moment. onAttach takes the host as the result listener. onCreateView reads the theme, toolbar
 * tag, title and starting DateTime from the arguments, fills the pickers, and wires the toolbar's
 * cancel and accept buttons. On accept, the picked values go to the listener; with no listener,
 * they are posted as an event and the toolbar is dismissed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.ixlara.ecatmanager.R;

import org.joda.time.DateTime;

public class DateTimePickerFragment extends Fragment {
    public static final String TAG = DateTimePickerFragment.class.getSimpleName();
    public int theme;
    public PickerHolder pickers;
    public OnDateTimeSetListener listener;
    public ActionBarHost toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and accept then takes
        // the event branch below.
        try {
            listener = (OnDateTimeSetListener) context;
        } catch (ClassCastException e) {
            // listener not set
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The arguments must hold THEME, FRAGMENT_TAG, TITLE and a DateTime under its class name;
        // a missing bundle, toolbar fragment or DateTime throws a NullPointerException further
        // down.
        theme = getArguments().getInt("THEME");
        toolbar = (ActionBarHost) getActivity().getSupportFragmentManager()
                .findFragmentByTag(getArguments().getString("FRAGMENT_TAG"));
        // Cloning the inflater into a themed wrapper makes the layout use the theme from the
        // arguments instead of the activity's theme.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
        final LayoutInflater localInflater = ((LayoutInflater) contextThemeWrapper
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(contextThemeWrapper);
        final View view = localInflater.inflate(R.layout.date_time_picker, container, false);

        pickers = new PickerHolder();
        pickers.datePicker = (DatePicker) view.findViewById(R.id.pckr_date);
        pickers.timePicker = (TimePicker) view.findViewById(R.id.pckr_time);

        final String title = getArguments().getString("TITLE");
        toolbar.getTitleView().setText(title);
        pickers.datePicker.updateDate(TrustedTime.now().getYear()+1, TrustedTime.now().getMonthOfYear()-1,TrustedTime.now().dayOfMonth().get());
        // Dates before the current moment cannot be selected.
        pickers.datePicker.setMinDate(TrustedTime.now().getMillis());
        final DateTime dateTime = (DateTime) getArguments().getSerializable(DateTime.class.getName());
        // DatePicker counts months from 0 and Joda from 1, so one is subtracted here and added
        // back on accept; a March DateTime (month 3) becomes picker month 2.
        pickers.datePicker.updateDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
        // Matches the device's 12- or 24-hour setting.
        pickers.timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        pickers.timePicker.setCurrentHour(dateTime.getHourOfDay());
        pickers.timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
        toolbar.getCancelButton().setVisibility(View.VISIBLE);
        toolbar.getCancelButton().setText(getString(R.string.cancel));
        toolbar.getCancelButton().setOnClickListener(toolbar.getDismissListener());
        toolbar.getActionButton().setVisibility(View.VISIBLE);
        toolbar.getActionButton().setText(getString(R.string.accept));
        toolbar.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (listener != null) {
                        // In this branch the fragment does not dismiss itself; the listener
                        // receives the toolbar along with the values.
                        listener.onDateTimeSet(toolbar,
                                pickers.datePicker.getYear(),
                                pickers.datePicker.getMonth() + 1, // month is starting from 0
                                pickers.datePicker.getDayOfMonth(),
                                pickers.timePicker.getCurrentHour(),
                                pickers.timePicker.getCurrentMinute()
                        );
                    } else { // no listener set
                        // This DateTime is built in Joda's default time zone, posted as an event,
                        // and then the toolbar closes through the same dismiss listener that
                        // cancel uses.
                        DateTime zoneDateTime = new DateTime(pickers.datePicker.getYear(),
                                pickers.datePicker.getMonth() + 1, // month is starting from 0
                                pickers.datePicker.getDayOfMonth(),
                                pickers.timePicker.getCurrentHour(),
                                pickers.timePicker.getCurrentMinute());
                        ColorBlender.sendEvent(LicenseAction.ACTION, 38, zoneDateTime);
                        toolbar.getDismissListener().onClick(null);
                    }
                } catch (Exception e) {
                    // Any failure, such as a date Joda rejects, is logged instead of escaping the
                    // click handler.
                    Logger.debug(TAG, e);
                }
            }
        });

        return view;
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(ActionBarHost toolbar, int year, int month, int dayOfMonth, Integer hourOfDay, Integer minute);
    }

    /**
     * Keeps the two inflated pickers so the accept click can read their current values.
     */
    public static class PickerHolder {
        public TimePicker timePicker;
        public DatePicker datePicker;
    }
}
