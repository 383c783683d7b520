/*
 * Edits a business's general settings: name, description, fancy name, linked catalog, business
 * type, catalog name to show, and icon and background images. onActivityCreated finds the views,
 * hides business-only sections depending on the app version, adds validators, builds two image
 * crop helpers, fills both spinners and loads the business by entityId. The host then calls
 * validate and saveToEntity to copy the form back into the entity. handleResult sends activity
 * results to whichever image helper is active, or refills the catalog list. entityId and helper
 * state survive recreation through onSaveInstanceState and onCreate.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.canhub.cropper.CropImage;
import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.BaseBusiness;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;
import java.util.List;

public  class BusinessGeneralConfigFragment extends Fragment implements EntityEditor2 {
    /**
     * Id of the business being edited. It is set from saved state in onCreate, otherwise from the
     * ENTITY_ID argument in onActivityCreated, and written again in onSaveInstanceState.
     */
    public Integer entityId;
    public BusinessGeneralViews views;
    /**
     * Crop helpers for the icon and the background image. Each has an active flag that decides
     * which one receives image results; both are reset and cleared in onDestroy.
     */
    public EntityCropHandler smallImageHelper;
    public EntityCropHandler largeImageHelper;

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {
        // The passed entity must be a Business, or this cast throws ClassCastException.
        Business business = (Business) entity;
        business.setName(this.views.titleText.getText().toString());
        business.setDescription(this.views.subtitleText.getText().toString());
        business.setFancyName(this.views.fancyNameText.getText().toString());
        Menu menu = (Menu) this.views.catalogSpinner.getSelectedItem();
        // A catalog with id 0 or below is saved as no menu, so selecting such an entry clears the
        // business's catalog.
        business.setMenu(menu.getId() <= 0 ? null : menu);
        // BusinessTypeItem.getId returns the type's code value, so fromCodeValue turns the
        // selection back into the same enum constant.
        business.setType(BaseBusiness.BusinessType.fromCodeValue(((BusinessTypeItem) this.views.businessTypeSpinner.getSelectedItem()).getId()));
        // The params object is read, changed and set back; only CATALOG_NAME_TO_SHOW is touched
        // here.
        BusinessParamsDTO businessParamsDTO = business.getBusinessParams();
        businessParamsDTO.setValue(BusinessParamsDTO.ParamType.CATALOG_NAME_TO_SHOW, this.views.catalogNameText.getText().toString());
        business.setBusinessParams(businessParamsDTO);
    }

    @Override
    public boolean validate() {
        // The non-short-circuit & makes all four fields run testValidity, so every invalid field
        // shows its error at once. The validators come from onActivityCreated: the title must be
        // non-empty printable ASCII of at most 70 characters, so a 71-character title fails.
        // Description, fancy name and catalog name accept any characters including tabs and line
        // breaks, up to 1024, 70 and 50 characters.
        return ((FormEditText) this.views.titleText).testValidity() & ((FormEditText) this.views.subtitleText).testValidity() & ((FormEditText) this.views.fancyNameText).testValidity() & ((FormEditText) this.views.catalogNameText).testValidity();
    }

    @Override
    public void handleResult(FragmentActivity fragmentActivity, int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED. Clearing both active flags keeps a later
        // image result from reaching a picker the user abandoned.
        if (resultCode == 0) {
            if (this.smallImageHelper != null) {
                this.smallImageHelper.active = false;
            }
            if (this.largeImageHelper != null) {
                this.largeImageHelper.active = false;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.getExtras();
            }
            // Codes 10001 to 10003 each go to one helper: the small one when it is active,
            // otherwise the large one, and neither when both are inactive.
            switch (requestCode) {
                case 10001:
                    if (this.smallImageHelper != null && this.smallImageHelper.active) {
                        this.smallImageHelper.processCurrentPhoto();
                        break;
                    } else if (this.largeImageHelper != null && this.largeImageHelper.active) {
                        this.largeImageHelper.processCurrentPhoto();
                        break;
                    }
                    break;
                case 10002:
                    if (this.smallImageHelper != null && this.smallImageHelper.active) {
                        this.smallImageHelper.handleIntentData(data);
                        break;
                    } else if (this.largeImageHelper != null && this.largeImageHelper.active) {
                        this.largeImageHelper.handleIntentData(data);
                        break;
                    }
                    break;
                case 10003:
                    if (this.smallImageHelper != null && this.smallImageHelper.active) {
                        this.smallImageHelper.loadCroppedImage();
                        break;
                    } else if (this.largeImageHelper != null && this.largeImageHelper.active) {
                        this.largeImageHelper.loadCroppedImage();
                        break;
                    }
                    break;
                case 10004:
                case 10006:
                    // The selection is read before the spinner is refilled from the user's Menu
                    // rows and then re-selected, so a newly added catalog appears while the
                    // previous choice stays.
                    Menu selectedCatalog = (Menu) this.views.catalogSpinner.getSelectedItem();
                    AppDialogs.setEntitySpinner(this.views.catalogSpinner, Menu.class, R.string.catalogs, new ColumnCondition("userGuid", SessionManager.getInstance().getUserGuid(), 1));
                    ((ArrayAdapter) this.views.catalogSpinner.getAdapter()).notifyDataSetChanged();
                    AppDialogs.selectSpinnerEntity(this.views.catalogSpinner, selectedCatalog, 1);
                    break;
            }
        }
        // This check sits outside the result-code branches, so it runs for any result code. A
        // successful crop reloads the image in the active helper, checking the small one first.
        if (requestCode == 203) {
            CropImage.ActivityResult result = data == null ? null : (CropImage.ActivityResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            if (resultCode == Activity.RESULT_OK) {
                if (this.smallImageHelper == null || !this.smallImageHelper.active) {
                    if (this.largeImageHelper != null && this.largeImageHelper.active) {
                        this.largeImageHelper.reloadCroppedImage();
                    }
                } else {
                    this.smallImageHelper.reloadCroppedImage();
                }
            } else if (resultCode == 204) {
                // Passes the crop result's error, or null when no result came back.
                AppDialogs.handleError(fragmentActivity, result == null ? null : result.getError());
            }
        }
    }

    @Override
    public void onResume() {
        // Both helpers redraw their views before the fragment resumes.
        if (this.smallImageHelper != null) {
            this.smallImageHelper.refreshView();
        }
        if (this.largeImageHelper != null) {
            this.largeImageHelper.refreshView();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (this.smallImageHelper != null) {
            // Each helper is told whether the activity is finishing and then dropped, so the
            // destroyed fragment keeps no reference to it.
            this.smallImageHelper.reset(getActivity().isFinishing());
            this.smallImageHelper = null;
        }
        if (this.largeImageHelper != null) {
            this.largeImageHelper.reset(getActivity().isFinishing());
            this.largeImageHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public int getTitleResId() {
        return R.string.general_configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only saved state is read here; without it the id stays null and onActivityCreated reads
        // it from the arguments.
        this.entityId = savedInstanceState == null ? null : Integer.valueOf(savedInstanceState.getInt("ENTITY_ID"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_edit_general_config, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These are the fragment arguments, not saved state; getInt yields 0 when ENTITY_ID is
        // absent.
        Bundle state = getArguments();
        if (this.entityId == null) {
            this.entityId = state == null ? null : Integer.valueOf(state.getInt("ENTITY_ID"));
        }
        // Views are looked up again whenever the fragment's view has been recreated.
        if (this.views == null || this.views.titleText != getView().findViewById(R.id.txt_name)) {
            this.views = new BusinessGeneralViews();
            this.views.titleText = (EditText) getView().findViewById(R.id.txt_name);
            this.views.subtitleText = (EditText) getView().findViewById(R.id.txt_description);
            this.views.fancyNameLayout = getView().findViewById(R.id.lyt_fancy_name);
            this.views.fancyNameText = (EditText) getView().findViewById(R.id.txt_fancy_name);
            this.views.catalogLayout = getView().findViewById(R.id.lyt_catalog_list);
            this.views.catalogSpinner = (Spinner) getView().findViewById(R.id.catalog_list);
            this.views.addCatalogButton = getView().findViewById(R.id.btn_add_catalog);
            this.views.businessTypeLayout = getView().findViewById(R.id.lyt_business_type_list);
            this.views.businessTypeSpinner = (Spinner) getView().findViewById(R.id.business_type_list);
            this.views.catalogNameLayout = getView().findViewById(R.id.lyt_catalog_name_to_show);
            this.views.catalogNameText = (EditText) getView().findViewById(R.id.txt_catalog_name_to_show);
            this.views.smallImageLayout = getView().findViewById(R.id.lyt_small_image);
            this.views.largeImageLayout = getView().findViewById(R.id.lyt_large_image);
        }
        int i;
        EntitySyncer.getInstance();
        // Business-specific fields are only shown in the resto-menu and manager app versions
        Device.AppVersionTypeEnum appVersionType = AppConfig.appVersionType;
        // When false, the fancy name, catalog, business type and catalog-name sections are set to
        // GONE (8), leaving name, description and images. VISIBLE is 0.
        boolean showBusinessFields = appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER;
        this.views.fancyNameLayout.setVisibility(showBusinessFields ? 0 : 8);
        View view = this.views.catalogLayout;
        if (showBusinessFields) {
            i = 0;
        } else {
            i = 8;
        }
        view.setVisibility(i);
        view = this.views.businessTypeLayout;
        if (showBusinessFields) {
            i = 0;
        } else {
            i = 8;
        }
        view.setVisibility(i);
        view = this.views.catalogNameLayout;
        if (showBusinessFields) {
            i = 0;
        } else {
            i = 8;
        }
        view.setVisibility(i);
        ((FormEditText) this.views.titleText).addValidators(new Validator[]{new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)), new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"), new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), new Object[]{"70"}), "\\p{Print}{0,70}")});
        ((FormEditText) this.views.subtitleText).addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"), new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), new Object[]{"1024"}), "(.|[\\t\\n\\r]){0,1024}")});
        ((FormEditText) this.views.fancyNameText).addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"), new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), new Object[]{"70"}), "(.|[\\t\\n\\r]){0,70}")});
        ((FormEditText) this.views.catalogNameText).addValidators(new Validator[]{new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "(.|[\\t\\n\\r])*"), new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), new Object[]{"50"}), "(.|[\\t\\n\\r]){0,50}")});
        BaseAppCompatActivity baseActivity = (BaseAppCompatActivity) getActivity();
        View addCatalogButton = this.views.addCatalogButton;
        // A new Menu key is stored as the add button's tag, and the click listener is built with
        // the activity and a null second argument.
        IEntityWithKey catalogKey = BusinessSerializer.createEntity(Menu.class);
        if (addCatalogButton != null) {
            addCatalogButton.setTag(catalogKey);
            addCatalogButton.setOnClickListener(new AddEntityClickListener(baseActivity, null));
        }
        // The icon helper uses the launcher drawable as its placeholder and the BIGGER_SQUARE
        // type. The background helper below uses a generated default bitmap and LARGE_SQUARE.
        this.smallImageHelper = ImagePicker.create(getActivity(), this.views.smallImageLayout, Integer.valueOf(R.string.app_icon), getResources().getDrawable(R.drawable.ic_launcher_xxxhdpi), EntityImage.ClientImageType.BIGGER_SQUARE, true, false, null);
        this.largeImageHelper = ImagePicker.create(getActivity(), this.views.largeImageLayout, Integer.valueOf(R.string.app_bg), new BitmapDrawable(AppContext.context.getResources(), ImageLoader.createDefaultBitmap()), EntityImage.ClientImageType.LARGE_SQUARE, false, false, null);
        // Catalogs can be changed and added when no business is current or a different one is
        // being edited. For the current business the catalog spinner is locked and the add button
        // hidden.
        if (BusinessUtils.getCurrentBusiness() == null || this.entityId.intValue() != BusinessUtils.getCurrentBusiness().getId()) {
            this.views.addCatalogButton.setVisibility(0);
            this.views.catalogSpinner.setEnabled(true);
        } else {
            this.views.addCatalogButton.setVisibility(8);
            this.views.catalogSpinner.setEnabled(false);
        }
        AppDialogs.setEntitySpinner(this.views.catalogSpinner, Menu.class, R.string.catalogs, new ColumnCondition("userGuid", SessionManager.getInstance().getUserGuid(), 1));
        // The order here sets spinner positions: OTHER, HOTEL, RESTAURANT, BAR. The stored type is
        // later selected by its code value, not by position.
        List<Object> businessTypes = new ArrayList<>();
        businessTypes.add(new BusinessTypeItem(BaseBusiness.BusinessType.OTHER));
        businessTypes.add(new BusinessTypeItem(BaseBusiness.BusinessType.HOTEL));
        businessTypes.add(new BusinessTypeItem(BaseBusiness.BusinessType.RESTAURANT));
        businessTypes.add(new BusinessTypeItem(BaseBusiness.BusinessType.BAR));
        AppDialogs.setSpinnerItems(this.views.businessTypeSpinner, R.string.business_types, businessTypes.toArray());
        // The business is loaded after both spinners are filled, since selecting the saved catalog
        // and type needs their items present.
        Business business = BusinessEditActivity.loadBusiness(this.entityId);
        this.views.titleText.setText(business.getName());
        this.views.subtitleText.setText(business.getDescription());
        this.views.fancyNameText.setText(business.getFancyName());
        this.views.catalogNameText.setText(business.getBusinessParams().getString(BusinessParamsDTO.ParamType.CATALOG_NAME_TO_SHOW));
        AppDialogs.selectSpinnerEntity(this.views.catalogSpinner, business.getMenu(), 1);
        AppDialogs.selectSpinnerItem(this.views.businessTypeSpinner, business.getType().getCodeValue(), 0);
        // The loaded business is kept on the view holder and given to both helpers with its icon
        // and background images.
        this.views.entity = business;
        if (this.smallImageHelper != null) {
            this.smallImageHelper.setEntity(business, business.getIconImage());
        }
        if (this.largeImageHelper != null) {
            this.largeImageHelper.setEntity(this.views.entity, ((Business) this.views.entity).getBgImage());
        }
        // Helper state is restored after setEntity, so state saved before recreation is applied on
        // top of the freshly loaded business.
        if (!(this.smallImageHelper == null || savedInstanceState == null)) {
            this.smallImageHelper.restoreState(savedInstanceState);
        }
        if (!(this.largeImageHelper == null || savedInstanceState == null)) {
            this.largeImageHelper.restoreState(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads.
        outState.putInt("ENTITY_ID", this.entityId.intValue());
        if (this.smallImageHelper != null) {
            this.smallImageHelper.saveState(outState);
        }
        if (this.largeImageHelper != null) {
            this.largeImageHelper.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the views found in onActivityCreated; titleText, subtitleText and entity are inherited
     * from ItemViewHolder.
     */
    public static  class BusinessGeneralViews extends ItemViewHolder {
        public Spinner catalogSpinner;
        public View addCatalogButton;
        public TextView catalogNameText;
        public TextView fancyNameText;
        public View catalogLayout;
        public View fancyNameLayout;
        public View largeImageLayout;
        public View businessTypeLayout;
        public Spinner businessTypeSpinner;
        public View catalogNameLayout;
        public View smallImageLayout;
    }

    /**
     * Wraps a business type as a spinner item. getId feeds code-value selection and saving, and
     * toString gives the visible label.
     */
    public static  class BusinessTypeItem implements IEntityWithKey {
        public BaseBusiness.BusinessType businessType;

        public BusinessTypeItem(BaseBusiness.BusinessType businessType) {
            this.businessType = businessType;
        }

        @Override
        public int getId() {
            return this.businessType.getCodeValue();
        }

        @Override
        public String toString() {
            // A name resource id of -2 gets a literal label instead of a getString lookup.
            if (this.businessType.getNameResId() == -2) {
                return "Unrecognized";
            }
            return AppContext.context.getString(this.businessType.getNameResId());
        }
    }
}
