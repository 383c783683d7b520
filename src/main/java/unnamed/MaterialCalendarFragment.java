/*
 * Fragment that shows a DateSelector's text-input view and passes its selection changes on to the
 * listeners kept by ListenableFragment. The theme resource, selector and constraints are read in
 * onCreate and written back in onSaveInstanceState under the same three keys, so they survive
 * recreation. onCreateView relies on onCreate having filled these fields.
 */
package unnamed;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.OnSelectionChangedListener;

public final class MaterialCalendarFragment<S> extends ListenableFragment<S> {
    public int themeResId;
    public DateSelector<S> dateSelector;
    public CalendarConstraints calendarConstraints;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state takes priority over the launch arguments. If both are null the next line
        // throws, so the arguments must carry the three keys.
        if (bundle == null) {
            bundle = this.getArguments();
        }
        this.themeResId = bundle.getInt("THEME_RES_ID_KEY");
        this.dateSelector = (DateSelector<S>) bundle.getParcelable("DATE_SELECTOR_KEY");
        this.calendarConstraints =
                (CalendarConstraints) bundle.getParcelable("CALENDAR_CONSTRAINTS_KEY");
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.getContext(), this.themeResId);
        // Cloning the inflater applies themeResId to the inflated views without changing the
        // caller's inflater.
        final LayoutInflater themedInflater = layoutInflater.cloneInContext(contextThemeWrapper);
        return this.dateSelector.onCreateTextInputView(themedInflater, viewGroup, bundle, this.calendarConstraints, new OnSelectionChangedListener<S>() {
            @Override
            public void onSelectionChanged(final S selection) {
                // The listener collection is read at each change, so listeners added after the
                // view is built still receive later selections.
                for (final OnSelectionChangedListener<S> listener : MaterialCalendarFragment.this.listeners) {
                    listener.onSelectionChanged(selection);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("THEME_RES_ID_KEY", this.themeResId);
        bundle.putParcelable("DATE_SELECTOR_KEY", this.dateSelector);
        bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", this.calendarConstraints);
    }
}
