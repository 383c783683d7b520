/*
 * Edits a business's number formats, date format, single tax and price multiplier on one form
 * page, reading from and writing to its BusinessParamsDTO. onCreate restores the entity id, then
 * onActivityCreated looks up the widgets into a Views holder, attaches validators, loads the
 * business by id and fills the widgets. validate then checks the fields, and saveToEntity copies
 * them back into the params of the Business it is given. Both read the shared views holder, so
 * they rely on onActivityCreated having run first.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;

public class BusinessFormatsAndTaxesFragment extends Fragment implements EntityEditor2
{
    /**
     * Null until the first onActivityCreated, and replaced whenever the fragment's view is
     * rebuilt.
     */
    public Views views;
    /**
     * Id of the business being edited; restored from saved state in onCreate, otherwise read from
     * the ENTITY_ID argument.
     */
    public Integer entityId;

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception
    {
        // The entity must be a Business, else this cast throws; its params object is changed in
        // place and then set back on it.
        Business business = (Business) entity;
        BusinessParamsDTO businessParams = business.getBusinessParams();
        businessParams.setValue(BusinessParamsDTO.ParamType.CURRENCY_SYMBOL, ((FormEditText) views.numberFormatFields.currencySymbolField).getText().toString());
        businessParams.setValue(BusinessParamsDTO.ParamType.DECIMAL_SEPARATOR, ((FormEditText) views.numberFormatFields.decimalSeparatorField).getText().toString());
        // The spinner position is saved directly as the digit count, so position 2 stores two
        // decimal digits.
        businessParams.setValue(BusinessParamsDTO.ParamType.DECIMAL_DIGITS, ((Spinner) views.numberFormatFields.decimalDigitsSpinner).getSelectedItemPosition());
        businessParams.setValue(BusinessParamsDTO.ParamType.THOUSANDS_SEPARATOR, ((FormEditText) views.numberFormatFields.thousandsSeparatorField).getText().toString());
        // The date format is stored as the text of the selected label, such as "dd/MM/yyyy".
        businessParams.setValue(BusinessParamsDTO.ParamType.DATE_FORMAT, ((AppDialogs.DateLabel) views.dateFormatSpinner.getSelectedItem()).label);
        businessParams.setValue(BusinessParamsDTO.ParamType.APPLY_TAX, views.applyTaxCheckBox.isChecked());


        // The form holds a single tax: when it applies, the params' whole tax list is replaced by
        // a one-element list with that tax marked default; when it doesn't, the list is set to
        // null.
        if(views.applyTaxCheckBox.isChecked())
        {
            Tax tax = new Tax();
            tax.setName(views.taxNameField.getText().toString());
            String taxValueString = views.taxValueField.getText().toString();
            Float taxValue = 0f;
            try
            {
                // The field holds a percentage, so "16" is stored as 0.16; text such as "16,5"
                // fails to parse and stores 0.
                taxValue = Float.parseFloat(taxValueString) / 100f;
            }
            catch(Exception ignored)
            { }
            tax.setValue(taxValue);
            tax.setDefault(true);

                ArrayList<Tax> list = new ArrayList<Tax>();
            list.add(tax);

            businessParams.setTaxList(list);
        }
        else
        {
            businessParams.setTaxList(null);
        }


        businessParams.setValue(BusinessParamsDTO.ParamType.SHOW_TAX, views.showTaxCheckBox.isChecked());
        // ',' counts as the decimal separator. Like the tax value, text that doesn't parse leaves
        // the stored multiplier, and validate() refuses it.
        try {
            // For example "1,5" becomes "1.5" and is stored as 1.5.
            businessParams.setValue(BusinessParamsDTO.ParamType.PRICE_MULTIPLIER, Float.parseFloat(views.priceMultiplierField.getText().toString().replace(',', '.')));
        } catch (NumberFormatException ignored) {
        }

        business.setBusinessParams(businessParams);
    }

    /**
     * Returns true only when every checked field passes; the tax fields count only while the apply
     * tax box is ticked.
     */
    @Override
    public boolean validate()
    {
        boolean valid = true;

        // &= is used rather than &&, so every field's testValidity() still runs after an earlier one fails.
        valid &= ((FormEditText) views.numberFormatFields.currencySymbolField).testValidity();
        valid &= ((FormEditText) views.numberFormatFields.decimalSeparatorField).testValidity();
        valid &= ((FormEditText) views.numberFormatFields.thousandsSeparatorField).testValidity();

        // A single & joins the two tax checks so both fields show their errors; the leading ||
        // skips them when no tax applies.
        valid &= !views.applyTaxCheckBox.isChecked()

                || views.taxNameField.testValidity()
                & views.taxValueField.testValidity();

        valid &= views.priceMultiplierField.testValidity();

        return valid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // A value restored in onCreate wins over the arguments; a Bundle without ENTITY_ID gives
        // 0, and no arguments at all gives null.
        if(entityId == null)
            entityId = args != null ? (Integer) args.getInt("ENTITY_ID") : null;

        // Widgets are looked up while views is null or still refers to widgets of an earlier view,
        // so a recreated view gets fresh references.
        if(views == null || views.applyTaxCheckBox != this.getView().findViewById(R.id.chk_apply_tax))
        {
            views = new Views();

            views.numberFormatFields.currencySymbolField = (FormEditText) this.getView().findViewById(R.id.txt_currency_symbol);
            views.numberFormatFields.decimalSeparatorField = (FormEditText) this.getView().findViewById(R.id.txt_decimal_separator);
            views.numberFormatFields.decimalDigitsSpinner = (Spinner) this.getView().findViewById(R.id.lst_decimal_digits);
            views.numberFormatFields.thousandsSeparatorField = (FormEditText) this.getView().findViewById(R.id.txt_thousands_separator);

            views.dateFormatLayout = this.getView().findViewById(R.id.lyt_date_format);
            views.dateFormatSpinner = (Spinner) this.getView().findViewById(R.id.lst_date_format);

            views.applyTaxCheckBox = (CheckBox) this.getView().findViewById(R.id.chk_apply_tax);
            views.taxesLayout = this.getView().findViewById(R.id.lyt_taxes_values);
            views.taxNameField = (FormEditText) this.getView().findViewById(R.id.txt_tax_name);
            views.taxValueField = (FormEditText) this.getView().findViewById(R.id.txt_tax_value);
            views.showTaxCheckBox = (CheckBox) this.getView().findViewById(R.id.chk_show_tax);
            views.priceMultiplierField = (FormEditText) this.getView().findViewById(R.id.txt_price_multiplier);
        }

        // Hide date format
        AppContext.getVersionChecks();
        // The date format row is shown only for the RESTO_MENU and ECAT_MANAGER app version types.
        views.dateFormatLayout.setVisibility((AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER) ? View.VISIBLE : View.GONE);


        ((FormEditText) views.numberFormatFields.currencySymbolField).addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*")
                , new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "7"), "\\p{Print}{0,7}")

        });
        ((FormEditText) views.numberFormatFields.decimalSeparatorField).addValidators(new Validator[]{new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message))
                , new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*")
                , new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "1"), "\\p{Print}{0,1}")

        });
        ((FormEditText) views.numberFormatFields.thousandsSeparatorField).addValidators(new Validator[]{new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message))
                , new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*")
                , new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "1"), "\\p{Print}{0,1}")

        });

        views.taxNameField.addValidators(Tax.Validators.nameValidators);
        views.taxValueField.addValidators(Tax.Validators.valueValidators);

        // The multiplier is a number of digits, '.' or ',' and a leading '-'.
        views.priceMultiplierField.addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "-?[0-9]*[\\.\\,]?[0-9]+")});

        // The listener is set before the box is toggled below, so those toggles reach it.
        views.applyTaxCheckBox.setOnCheckedChangeListener(new ItemToggleListener(this));

        // The code below needs a business for entityId and reads its params without null checks.
        Business selectedBusiness = BusinessEditActivity.loadBusiness(entityId);

        ((FormEditText) views.numberFormatFields.currencySymbolField).setText(BusinessUtils.getCurrencySymbol(selectedBusiness));
        ((FormEditText) views.numberFormatFields.decimalSeparatorField).setText(selectedBusiness.getBusinessParams().getString(BusinessParamsDTO.ParamType.DECIMAL_SEPARATOR));
        ((Spinner) views.numberFormatFields.decimalDigitsSpinner).setSelection((int) selectedBusiness.getBusinessParams().getLong(BusinessParamsDTO.ParamType.DECIMAL_DIGITS));
        ((FormEditText) views.numberFormatFields.thousandsSeparatorField).setText(selectedBusiness.getBusinessParams().getString(BusinessParamsDTO.ParamType.THOUSANDS_SEPARATOR));

        // To trigger data update
        views.applyTaxCheckBox.setChecked(true);
        // A CompoundButton reports only real state changes, so passing through true and then false
        // guarantees at least one change event whatever the stored value. A stored false ends with
        // the true-to-false change, and a stored true with a false-to-true one.
        views.applyTaxCheckBox.setChecked(false);
        views.applyTaxCheckBox.setChecked(selectedBusiness.getBusinessParams().getBoolean(BusinessParamsDTO.ParamType.APPLY_TAX));

        Tax tax = null;
        // Only the first tax of the list is edited; with no list or an empty one, a new Tax
        // supplies the field values.
        if(selectedBusiness.getBusinessParams().getTaxList() != null && selectedBusiness.getBusinessParams().getTaxList().size() > 0)
            tax = selectedBusiness.getBusinessParams().getTaxList().get(0);
        else
            tax = new Tax();

        views.taxNameField.setText(tax.getName());
        // The stored fraction is shown as a percentage, so 0.5 becomes "50.0"; a zero value leaves
        // the field empty.
        views.taxValueField.setText(tax.getValue() == 0 ? "" : Float.toString(tax.getValue() * 100f ));

        views.showTaxCheckBox.setChecked(selectedBusiness.getBusinessParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX));
        // Float.toString gives text like "1.0", which the multiplier pattern accepts.
        views.priceMultiplierField.setText(Float.toString(selectedBusiness.getBusinessParams().getFloat(BusinessParamsDTO.ParamType.PRICE_MULTIPLIER)));

        // Fill the date format spinner and select the business's format (or the default one)
        getActivity();
        Spinner dateFormatSpinner = views.dateFormatSpinner;
        String dateFormat = selectedBusiness.getBusinessParams().getString(BusinessParamsDTO.ParamType.DATE_FORMAT);
        int dateFormatStyle = java.text.DateFormat.SHORT;
        ArrayList<AppDialogs.DateLabel> dateFormats = new ArrayList<AppDialogs.DateLabel>();
        dateFormats.add(new AppDialogs.DateLabel("dd/MM/yyyy"));
        dateFormats.add(new AppDialogs.DateLabel("MM/dd/yyyy"));
        dateFormats.add(new AppDialogs.DateLabel("yyyy/MM/dd"));
        AppDialogs.setSpinnerItems(dateFormatSpinner, R.string.select_date_format, dateFormats.toArray());
        // An empty stored format falls back to the default date format before matching.
        if(TextUtils.isEmpty(dateFormat))
            dateFormat = DefaultDateFormat.get();
        SpinnerAdapter adapter = dateFormatSpinner.getAdapter();
        // Matching ignores case, and the last matching item wins; when nothing matches, the
        // selection is not changed here.
        for(int i = 0; i < adapter.getCount(); i++)
        {
            if(((AppDialogs.DateLabel) adapter.getItem(i)).label.equalsIgnoreCase(dateFormat))
                dateFormatSpinner.setSelection(i);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only a saved state supplies the id here; otherwise onActivityCreated reads it from the
        // arguments.
        entityId = savedInstanceState == null ? null : (Integer) savedInstanceState.getInt("ENTITY_ID");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.business_edit_formats_and_taxes, container, false);
    }

    /**
     * This page handles no activity results.
     */
    @Override
    public void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // putInt unboxes entityId, so it must be set by this point.
        outState.putInt("ENTITY_ID", entityId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getTitleResId()
    {
        return R.string.formats_and_taxes;
    }

    /**
     * Holder for the page's widgets, kept in the views field.
     */
    public static class Views
    {
        public View dateFormatLayout;
        public Spinner dateFormatSpinner;
        public CheckBox applyTaxCheckBox;
        public View taxesLayout;
        public FormEditText taxNameField;
        public FormEditText taxValueField;
        public CheckBox showTaxCheckBox;
        public FormEditText priceMultiplierField;
        /**
         * Created with the holder, so its fields can be assigned without a null check.
         */
        public NumberFormatFields numberFormatFields = new NumberFormatFields();
    }

    /** The number format fields of the form. */
    public static class NumberFormatFields
    {
        public FormEditText currencySymbolField;
        public FormEditText decimalSeparatorField;
        /** The selected position is the number of decimal digits. */
        public Spinner decimalDigitsSpinner;
        public FormEditText thousandsSeparatorField;
    }
}
