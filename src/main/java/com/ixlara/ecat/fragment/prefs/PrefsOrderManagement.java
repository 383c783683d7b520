/*
 * Runs the order management screen and keeps its checkboxes in step with SettingsManager. Values
 * are loaded into the preferences on every resume, then written back and saved once on every
 * pause. Some flags go through typed getters and setters on the settings object, others through
 * SettingsManager by setting type. The guest-order location is not a checkbox: the binder holds
 * the chosen Table in a static field. That field is seeded from settings at bind time, changed by
 * a location picker, shown as a summary and stored as its GUID.
 */
package com.ixlara.ecat.fragment.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import unnamed.Callbacks;
import unnamed.SettingsManager;

/**
 * This fragment shows order management preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefsOrderManagement extends PreferenceFragment {
    /**
     * Filled by bindPreferences in onCreate. Load and save both skip any entry left null.
     */
    public OrderManagementPrefsBinder.OrderManagementPreferences preferences = new OrderManagementPrefsBinder.OrderManagementPreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_order_management);
        OrderManagementPrefsBinder.bindPreferences(getActivity(), preferences, getPreferenceScreen());
    }

    @Override
    public void onPause() {
        // Saved before super.onPause so changes are stored every time the screen leaves the
        // foreground.
        OrderManagementPrefsBinder.savePreferences(preferences);

        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloaded on each resume, so settings changed elsewhere while paused show up here.
        OrderManagementPrefsBinder.loadPreferences(preferences);

        getActivity().setTitle(R.string.pref_md_order_management_title);

        super.onResume();
    }

    /**
     * This preferences binder builds a PreferenceScreen with all order management preferences. All checkbox
     * and list preferences are available here because the same preferences are applied in different
     * fragments or activities, so we need to have methods to bind these preferences to the
     * corresponding activity or fragment.
     */
    public static class OrderManagementPrefsBinder {
        /**
         * The selected location for guest orders. It is static, so it is shared by all bound
         * screens until the next bindPreferences reloads it. Null means none; it is saved as a
         * null GUID and shown as an empty summary.
         */
        public static Table currentTable;

        /**
         * Copies each bound checkbox into settings, skipping entries missing from the layout so
         * their stored values stay as they were. The location is taken from currentTable, not from
         * its preference.
         */
        public static void savePreferences(OrderManagementPreferences prefs) {
            if(prefs.hideUnavailableOptionsPref != null)
            {SettingsManager.getInstance().getSettings().setHideOptionsIfTheyAreNotAvailable(prefs.hideUnavailableOptionsPref.isChecked());}
            if(prefs.showOrderDetailsPref != null)
            {SettingsManager.getInstance().getSettings().setShowOrderDetailsAtCreationTime(prefs.showOrderDetailsPref.isChecked());}
            if(prefs.addNewItemWhenNotFoundPref != null)
            {SettingsManager.getInstance().getSettings().setAddNewOrderItemIfItIsNotFound(prefs.addNewItemWhenNotFoundPref.isChecked());}
            if(prefs.alwaysShowItemDetailsPref != null)
            {SettingsManager.getInstance().getSettings().setAlwaysShowOrderItemDetailsAtCreationTime(prefs.alwaysShowItemDetailsPref.isChecked());}
            if(prefs.showOrderPreviewPrintingPref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.SHOW_ORDER_PREVIEW_WHEN_PRINTING, prefs.showOrderPreviewPrintingPref.isChecked());}
            if(prefs.locationForGuestOrdersPref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.LOCATION_FOR_GUEST_ORDERS_GUID, currentTable != null ? currentTable.getGuid() : null);}
            if(prefs.inheritBehaviourPref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS, prefs.inheritBehaviourPref.isChecked());}
            if(prefs.showPricesPref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.SHOW_PRICES, prefs.showPricesPref.isChecked());}
            if(prefs.takeOrdersByGuestsPref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.ALLOW_TAKING_ORDERS_BY_GUESTS, prefs.takeOrdersByGuestsPref.isChecked());}
            if(prefs.allowEnterGuestIdentifierPref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.ALLOW_ENTERING_GUEST_IDENTIFIER, prefs.allowEnterGuestIdentifierPref.isChecked());}
            if(prefs.allowEnterDeliveryDatePref != null)
            {SettingsManager.setSetting(SettingsDTO.SettingType.ALLOW_ENTERING_DELIVERY_DATE, prefs.allowEnterDeliveryDatePref.isChecked());}

            // Persists the settings once, after all fields above have been written.
            SettingsManager.getInstance().save();

        }

        /**
         * Builds the location summary text. A table named T4 with description Patio gives "T4 -
         * Patio". An empty or null description gives just "T4", and a null table gives an empty
         * string.
         */
        public static String describeTable(Table table)
        {if(table == null) {return "";}
            return table.getName() + (TextUtils.isEmpty(table.getDescription())?"":" - " + table.getDescription());}

        /**
         * Finds each entry by key, loads currentTable from settings and hooks up the location
         * picker. The casts throw ClassCastException if a key maps to another preference type.
         * This must run before loadPreferences, which reads the fields and currentTable set here.
         */
        public static void bindPreferences(final Activity activity, final OrderManagementPreferences prefs, PreferenceScreen screen) {

            /* hide options preference */
            prefs.hideUnavailableOptionsPref = (CheckBoxPreference)screen.findPreference("hide_options_if_not_available");

            /* show order details preference */
            prefs.showOrderDetailsPref = (CheckBoxPreference)screen.findPreference("show_order_details_at_creation_time");

            /* add new order item when it is not found preference */
            prefs.addNewItemWhenNotFoundPref = (CheckBoxPreference)screen.findPreference("add_new_order_item_when_it_is_not_found");

            /* always show order item details at creation time preference */
            prefs.alwaysShowItemDetailsPref = (CheckBoxPreference)screen.findPreference("always_show_order_item_details_at_creation_time");

            /* show order preview when printing preference */
            prefs.showOrderPreviewPrintingPref = (CheckBoxPreference)screen.findPreference("show_order_preview_when_printing");

            /* location for guest orders preference */
            prefs.locationForGuestOrdersPref = (PreferenceScreen)screen.findPreference("location_for_guest_orders");

            /* inherit behaviour from current business preference */
            prefs.inheritBehaviourPref = (CheckBoxPreference)screen.findPreference("inherit_behaviour_from_current_business");

            prefs.showPricesPref = (CheckBoxPreference)screen.findPreference("show_prices");

            prefs.takeOrdersByGuestsPref = (CheckBoxPreference)screen.findPreference("take_orders_by_guests");

            prefs.allowEnterGuestIdentifierPref = (CheckBoxPreference)screen.findPreference("allow_enter_guest_identifier");

            prefs.allowEnterDeliveryDatePref = (CheckBoxPreference)screen.findPreference("allow_enter_delivery_date");

            // Seeded here so that loadPreferences shows the stored location, replacing any value
            // left by an earlier screen.
            currentTable = SettingsManager.getLocationForGuestOrders();

            if(prefs.locationForGuestOrdersPref != null)
            {prefs.locationForGuestOrdersPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // The current choice is passed to the picker. The result replaces
                            // currentTable and the summary at once, but is only stored by the next
                            // savePreferences.
                            OrderListActivity.showLocationPicker(activity, currentTable,
                                    new Callbacks.ResultCallback<Table>() {
                                        @Override
                                        public void onResult(Table selectedElement) {
                                            currentTable = selectedElement;

                                            String summary =  describeTable(currentTable);

                                            prefs.locationForGuestOrdersPref.setSummary(summary);
                                        }
                                    },
                                    false);

                            // True marks the tap as handled.
                            return true;
                        }
                    }
            );
            }
        }

        /**
         * Mirror of savePreferences, reading each setting into its checkbox. The location summary
         * is built from currentTable rather than read from settings.
         */
        public static void loadPreferences(OrderManagementPreferences prefs) {
            if(prefs.hideUnavailableOptionsPref != null)
            {prefs.hideUnavailableOptionsPref.setChecked(SettingsManager.getInstance().getSettings().isHideOptionsIfTheyAreNotAvailable());}
            if(prefs.showOrderDetailsPref != null)
            {prefs.showOrderDetailsPref.setChecked(SettingsManager.getInstance().getSettings().isShowOrderDetailsAtCreationTime());}
            if(prefs.addNewItemWhenNotFoundPref != null)
            {prefs.addNewItemWhenNotFoundPref.setChecked(SettingsManager.getInstance().getSettings().isAddNewOrderItemIfItIsNotFound());}
            if(prefs.alwaysShowItemDetailsPref != null)
            {prefs.alwaysShowItemDetailsPref.setChecked(SettingsManager.getInstance().getSettings().isAlwaysShowOrderItemDetailsAtCreationTime());}
            if(prefs.showOrderPreviewPrintingPref != null)
            {prefs.showOrderPreviewPrintingPref.setChecked(SettingsManager.getBooleanSetting(SettingsDTO.SettingType.SHOW_ORDER_PREVIEW_WHEN_PRINTING));}
            if(prefs.locationForGuestOrdersPref != null)
            {String summary =  describeTable(currentTable); prefs.locationForGuestOrdersPref.setSummary(summary);}
            if(prefs.inheritBehaviourPref != null)
            {prefs.inheritBehaviourPref.setChecked(SettingsManager.getBooleanSetting(SettingsDTO.SettingType.INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS));}
            if(prefs.showPricesPref != null)
            {prefs.showPricesPref.setChecked(SettingsManager.getBooleanSetting(SettingsDTO.SettingType.SHOW_PRICES));}
            if(prefs.takeOrdersByGuestsPref != null)
            {prefs.takeOrdersByGuestsPref.setChecked(SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALLOW_TAKING_ORDERS_BY_GUESTS));}
            if(prefs.allowEnterGuestIdentifierPref != null)
            {prefs.allowEnterGuestIdentifierPref.setChecked(SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALLOW_ENTERING_GUEST_IDENTIFIER));}
            if(prefs.allowEnterDeliveryDatePref != null)
            {prefs.allowEnterDeliveryDatePref.setChecked(SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALLOW_ENTERING_DELIVERY_DATE));}
        }

        /**
         * OrderManagementPreferences preference holder.
         */
        public static class OrderManagementPreferences {
            public CheckBoxPreference hideUnavailableOptionsPref = null; /* hide options if they are not available */
            public CheckBoxPreference showOrderDetailsPref = null; /* show order details at creation time */
            public CheckBoxPreference addNewItemWhenNotFoundPref = null; /* add new order item when it is not found */
            public CheckBoxPreference alwaysShowItemDetailsPref = null; /* always show order item details at creation time */
            public CheckBoxPreference showOrderPreviewPrintingPref = null; /* show order preview when printing */
            public PreferenceScreen locationForGuestOrdersPref = null; /* location for guest orders*/
            public CheckBoxPreference inheritBehaviourPref = null; /* inherit behaviour from current business */
            public CheckBoxPreference showPricesPref = null; /* show prices */
            public CheckBoxPreference takeOrdersByGuestsPref = null; /* take orders by guests */
            public CheckBoxPreference allowEnterGuestIdentifierPref = null; /* allow enter guest identifier */
            public CheckBoxPreference allowEnterDeliveryDatePref = null; /* allow enter delivery date */
        }
    }
}
