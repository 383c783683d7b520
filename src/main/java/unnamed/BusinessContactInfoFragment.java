/*
 * Edits one page of a business's contact data: contact email, notification email, main and support
 * phone, and website. onActivityCreated resolves the entity id, binds the five text views,
 * attaches validators and fills the fields from the loaded business. validate runs every field's
 * validators, and saveToEntity then copies the field texts back into a Business. The entity id
 * survives recreation through the saved state under "ENTITY_ID", which onCreate reads and
 * onSaveInstanceState writes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseBusiness;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecatmanager.R;

public class BusinessContactInfoFragment extends Fragment implements EntityEditor2 {
    /**
     * Stays null until the saved state or the fragment arguments provide a value;
     * onActivityCreated passes it to BusinessEditActivity.loadBusiness.
     */
    public Integer entityId;

    /**
     * Built on the first onActivityCreated and rebuilt whenever the fragment view is recreated.
     */
    public Views views;

    public static class Views {
        public TextView emailField;
        public TextView notifEmailField;
        public TextView mainPhoneField;
        public TextView supportPhoneField;
        public TextView websiteField;
    }

    public BusinessContactInfoFragment() {

    }

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {
        // The caller must pass a Business; any other entity type throws ClassCastException here.
        // Fields are copied as typed, with no validation; validate is a separate call.
        Business business = (Business) entity;

        business.setContactEmail(views.emailField.getText().toString());
        business.setNotifEmail(views.notifEmailField.getText().toString());
        business.setMainPhone(views.mainPhoneField.getText().toString());
        business.setSupportPhone(views.supportPhoneField.getText().toString());
        business.setWebsite(views.websiteField.getText().toString());
    }

    @Override
    public boolean validate() {
        // Each later line uses &= rather than &&, so testValidity runs on all five fields and each
        // invalid field shows its own error. Evaluation does not stop at the first failure.
        boolean result = ((FormEditText) views.emailField).testValidity();
        result &= ((FormEditText) views.notifEmailField).testValidity();

        result &= ((FormEditText) views.mainPhoneField).testValidity();
        result &= ((FormEditText) views.supportPhoneField).testValidity();

        result &= ((FormEditText) views.websiteField).testValidity();
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (entityId == null) {
            Bundle args = getArguments();
            // Arguments take over only when onCreate restored no id. Bundle.getInt returns 0 for a
            // missing key, so a Bundle without "ENTITY_ID" gives an id of 0, not null.
            entityId = args != null ? args.getInt("ENTITY_ID") : null;
        }
        // The cached views are rebuilt when they no longer belong to the current layout. For
        // example, after the view is destroyed and inflated again, the old emailField differs from
        // the newly found one, so all five references are looked up again.
        if (views == null || views.emailField != getView().findViewById(R.id.txt_contact_email)) {
            views = new Views();
            views.emailField = getView().findViewById(R.id.txt_contact_email);
            views.notifEmailField = getView().findViewById(R.id.txt_notif_email);
            views.mainPhoneField = getView().findViewById(R.id.txt_main_phone);
            views.supportPhoneField = getView().findViewById(R.id.txt_support_phone);
            views.websiteField = getView().findViewById(R.id.txt_website);
        }

        ((FormEditText) views.emailField).addValidators(new Validator[] {
                new CompositeValidator(
                        new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}"),
                        new RegexValidator(AppContext.context.getString(R.string.field_must_be_an_email_address), "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                )
        });

        ((FormEditText) views.notifEmailField).addValidators(new Validator[] {
                new CompositeValidator(
                        new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}"),
                        new RegexValidator(AppContext.context.getString(R.string.field_must_be_an_email_address), "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                )
        });

        ((FormEditText) views.mainPhoneField).addValidators(new Validator[] {
                new CompositeValidator(
                        new PhoneNumberValidator(AppContext.context.getString(R.string.field_must_be_phone_error_message)),
                        new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "50"), "\\p{Print}{0,50}")
                )
        });

        ((FormEditText) views.supportPhoneField).addValidators(new Validator[] {
                new CompositeValidator(
                        new PhoneNumberValidator(AppContext.context.getString(R.string.field_must_be_phone_error_message)),
                        new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "50"), "\\p{Print}{0,50}")
                )
        });

        ((FormEditText) views.websiteField).addValidators(new Validator[] {
                new CompositeValidator(
                        new WebUrlValidator(AppContext.context.getString(R.string.field_must_be_weburl_error_message)),
                        new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "200"), "\\p{Print}{0,200}")
                )
        });

        // The fields are filled only after the validators are attached, so the loaded values are
        // shown in the fields that will later be validated.
        BaseBusiness business = BusinessEditActivity.loadBusiness(entityId);

        views.emailField.setText(business.getContactEmail());
        views.notifEmailField.setText(business.getNotifEmail());
        views.mainPhoneField.setText(business.getMainPhone());
        views.supportPhoneField.setText(business.getSupportPhone());
        views.websiteField.setText(business.getWebsite());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh fragment starts with a null id, which lets onActivityCreated fall back to the
        // arguments. A recreated fragment takes back the id it saved.
        entityId = savedInstanceState == null ? null : savedInstanceState.getInt("ENTITY_ID");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.business_edit_contact_info, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key onCreate reads, so the recreated fragment keeps editing the
        // same business.
        outState.putInt("ENTITY_ID", entityId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public int getTitleResId() {
        // Used as the title of this page in the editor.
        return R.string.contact_information;
    }
}
