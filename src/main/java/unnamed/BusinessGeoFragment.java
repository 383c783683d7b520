/*
 * Edits a business's country, state, city, address, coordinates and time zone. onCreate restores
 * the entity id. onActivityCreated then binds the widgets, attaches validators, loads the business
 * and fills the fields. It also builds a time-zone spinner with one entry per raw UTC offset and
 * selects the entry matching the business's stored zone. validate checks every text field.
 * saveToEntity copies the texts back into the business and stores the chosen zone id unless the
 * existing zone already has that offset. onSaveInstanceState writes the id again so it survives
 * recreation.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class BusinessGeoFragment extends Fragment implements EntityEditor2 {
    /**
     * Holds the widgets of one inflated view; they are looked up together in onActivityCreated.
     */
    public static class Views {
        public FormEditText countryField;
        public FormEditText stateField;
        public FormEditText cityField;
        public FormEditText addressField;
        public FormEditText latitudeField;
        public FormEditText longitudeField;
        public View locationButton;
        public Spinner timeZoneSpinner;
    }

    /**
     * Identifies the business to load. It comes from saved state first and from the fragment
     * arguments otherwise.
     */
    public Integer entityId;
    public Views views;

    @Override
    public boolean validate() {
        // Uses non-short-circuit & so every field runs testValidity and shows its own error, even
        // after an earlier field fails.
        return views.countryField.testValidity() &
                views.stateField.testValidity() &
                views.cityField.testValidity() &
                views.addressField.testValidity() &
                views.latitudeField.testValidity() &
                views.longitudeField.testValidity();
    }

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {
        // The entity must be a Business, or this cast throws ClassCastException.
        Business business = (Business) entity;

        business.setCountry(views.countryField.getText().toString());
        business.setState(views.stateField.getText().toString());
        business.setCity(views.cityField.getText().toString());
        business.setAddress(views.addressField.getText().toString());
        // Read like the map button reads them: ',' as decimal separator, empty as 0.
        business.setLat(MapLocationClickListener.parse(views.latitudeField.getText().toString()));
        business.setLng(MapLocationClickListener.parse(views.longitudeField.getText().toString()));

        BusinessParamsDTO businessParams = business.getBusinessParams();
        // The selected item must be a ZoneEntry, as built in onActivityCreated.
        TimeZone selectedZone = ((TimeZones.ZoneEntry) views.timeZoneSpinner.getSelectedItem()).timeZone;
        String storedZoneId = businessParams.getString(BusinessParamsDTO.ParamType.TIME_ZONE_ID);
        // The entry names the first zone of its offset; a stored zone of that offset is kept.
        if (TextUtils.isEmpty(storedZoneId) || TimeZone.getTimeZone(storedZoneId).getRawOffset() != selectedZone.getRawOffset()) {
            // For example, a stored zone at +1h with a chosen +1h entry keeps the stored id. A
            // chosen +2h entry replaces it with that entry's zone id. An empty stored id is always
            // replaced.
            businessParams.setValue(BusinessParamsDTO.ParamType.TIME_ZONE_ID, selectedZone.getID());
        }
        // The params object is set back on the business after the change.
        business.setBusinessParams(businessParams);
    }

    @Override
    public void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    @Override
    public int getTitleResId() {
        return R.string.geographical_location;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A value already restored in onCreate takes priority over the arguments.
        if (entityId == null) {
            // Bundle.getInt returns 0 when ENTITY_ID is absent from the arguments.
            entityId = args != null ? args.getInt("ENTITY_ID") : null;
        }


        // Widgets are looked up again whenever the fragment's view has been recreated.
        if (views == null || views.countryField != getView().findViewById(R.id.txt_country)) {
            views = new Views();
            views.countryField = (FormEditText) getView().findViewById(R.id.txt_country);
            views.stateField = (FormEditText) getView().findViewById(R.id.txt_state);
            views.cityField = (FormEditText) getView().findViewById(R.id.txt_city);
            views.addressField = (FormEditText) getView().findViewById(R.id.txt_address);
            views.latitudeField = (FormEditText) getView().findViewById(R.id.txt_latitude);
            views.longitudeField = (FormEditText) getView().findViewById(R.id.txt_longitude);
            views.locationButton = getView().findViewById(R.id.btn_location_on_map);
            views.timeZoneSpinner = (Spinner) getView().findViewById(R.id.lst_time_zone);

        }

        // \p{Print} accepts printable ASCII only. The first validator rejects other characters;
        // the second caps the length at 100 characters.
        views.countryField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
        });


        views.stateField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
        });

        views.cityField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
        });

        // "." does not match line terminators by default, so the alternation adds tab, newline and
        // carriage return. This lets the address span several lines, still within 100 characters.
        views.addressField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"),
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "(.|[\\t\\n\\r]){0,100}")
        });

      // Only digits, '.', ',' and '-' are allowed, in any order. The text is converted to a number
      // when saved.
      views.latitudeField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "([0-9]|[\\.\\,-])*")});

      views.longitudeField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "([0-9]|[\\.\\,-])*")});

        views.locationButton.setOnClickListener(new MapLocationClickListener(this));

        // The fields are filled from the stored business each time this method runs.
        Business business = BusinessEditActivity.loadBusiness(entityId);
        views.countryField.setText(business.getCountry());
        views.stateField.setText(business.getState());
        views.cityField.setText(business.getCity());
        views.addressField.setText(business.getAddress());
        // Double.toString writes the coordinate with '.' as the decimal separator, e.g. 0.0 when
        // none is set.
        views.latitudeField.setText(Double.toString(business.getLat()));
        views.longitudeField.setText(Double.toString(business.getLng()));

        getActivity();

        Spinner timeZoneSpinner = views.timeZoneSpinner;
        BusinessParamsDTO params = business.getBusinessParams();
        String timeZoneId = params.getString(BusinessParamsDTO.ParamType.TIME_ZONE_ID);
        // An empty stored id falls back to the device's default zone.
        TimeZone timeZone = TimeZone.getTimeZone(TextUtils.isEmpty(timeZoneId) ? TimeZone.getDefault().getID() : timeZoneId);
        Integer timeZoneRawOffset = timeZone.getRawOffset();
        List<TimeZones.ZoneEntry> entries = new ArrayList<>();
        // group the known time zones into one entry per raw offset
        for (int i = 0; i < TimeZones.zoneList.getZones().size(); ++i) {
            // Each known zone either joins the entry that already has its raw offset or starts a
            // new one. Zones at the same offset, e.g. two at +1h, end up in a single entry.
            TimeZone zone = (TimeZone) TimeZones.zoneList.getZones().get(i);

            boolean entryAdded = false;
            for (int j = 0; j < entries.size(); ++j) {
                if (zone.getRawOffset() == entries.get(j).timeZone.getRawOffset()) {
                    entries.get(j).addZone(zone);
                    entryAdded = true;
                    break;
                }
            }
            if (!entryAdded) {
                // The first zone of an offset becomes the entry's representative timeZone and is
                // also its first member.
                TimeZones.ZoneEntry entry = new TimeZones.ZoneEntry(zone);
                entry.addZone(zone);
                entries.add(entry);
            }
        }
        // Orders the entries with TimeZoneOffsetComparator before they fill the spinner.
        Collections.sort(entries, new TimeZoneOffsetComparator());

        AppDialogs.setSpinnerItems(timeZoneSpinner, R.string.select_time_zone, entries.toArray());
        if (timeZoneRawOffset == null) {
            timeZoneRawOffset = TimeZone.getDefault().getRawOffset();
        }

        SpinnerAdapter adapter = timeZoneSpinner.getAdapter();
        // Entries have unique raw offsets, so at most one entry matches. If none matches, the
        // spinner keeps the selection setSpinnerItems left.
        for (int i = 0; i < adapter.getCount(); ++i) {
            // Every adapter item is cast to ZoneEntry, so the adapter must hold only ZoneEntry
            // items.
            if (((TimeZones.ZoneEntry) adapter.getItem(i)).timeZone.getRawOffset() == timeZoneRawOffset) {
                timeZoneSpinner.setSelection(i);
            }
        }

        // The superclass call comes after all widgets are set up.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh start leaves entityId null so onActivityCreated reads it from the arguments.
        this.entityId = (savedInstanceState == null) ? null : savedInstanceState.getInt("ENTITY_ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_edit_geo_location, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved here so onCreate can restore it after the fragment is recreated.
        outState.putInt("ENTITY_ID", entityId);
        super.onSaveInstanceState(outState);
    }
}
