/*
 * Edits a business's look-and-feel parameters. onActivityCreated looks up the views, loads the
 * business by id and fills checkboxes, spinners and a color swatch from its params. saveToEntity
 * later reads the same widgets back into those params. The theme color travels as a view tag: a
 * stored index 0–7 becomes a color resource on load, and the tag color is matched back to an index
 * on save. The entity id comes from saved state in onCreate, else from the fragment arguments, so
 * onActivityCreated must run before saveToEntity can read views or the tag.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO.ParamType;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO.CatalogBrowserViewTypeEnum;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

public class BusinessLookAndFeelFragment extends Fragment implements EntityEditor2 {

    /**
     * Id of the business being edited. It is restored from saved state in onCreate, otherwise
     * taken from the "ENTITY_ID" argument, and then passed to BusinessEditActivity.loadBusiness.
     */
    public Integer entityId;
    /**
     * View references for the current fragment view; null until onActivityCreated first runs, and
     * rebuilt when the view is recreated.
     */
    public LookAndFeelViews views;

    @Override
    public int getTitleResId(){
        return R.string.look_and_feel;
    }

    @Override
    public boolean validate() {
        // Every combination of the widgets is accepted, so this page never blocks a save.
        return true;
    }

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {

        // An entity that is not a Business makes this cast throw ClassCastException out of the
        // method.
        Business business = (Business) entity;

        BusinessParamsDTO businessParams = business.getBusinessParams();

        // Checkbox states are stored as booleans under these keys, and onActivityCreated reads the
        // same keys back with getBoolean.
        businessParams.setValue(ParamType.SHOW_SPLASH_BUSINESS_ICON,views.splashIconCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_SPLASH_BUSINESS_DESCRIPTION,views.splashDescriptionCheckBox.isChecked());

        //---------------------

        long themeParamValue;

        // The tag holds the swatch color as a boxed int. onActivityCreated fills it from the
        // stored theme when it is empty, so it has to have run before this unboxing.
        int color = (int) views.colorThemeButton.getTag();

        // Resolved colors are compared rather than resource ids, so this chain maps back exactly
        // the colors the loading switch produces. For example, a swatch tagged with blue_100 saves
        // as 4 and loads again as blue_100.
        if (color == activity.getResources().getColor(R.color.brick_100)) {

            themeParamValue = 0L;

        } else if (color == activity.getResources().getColor(R.color.gray_100)) {

            themeParamValue = 1L;

        } else if (color == activity.getResources().getColor(R.color.fuchsia_100)) {

            themeParamValue = 2L;

        } else if (color == activity.getResources().getColor(R.color.red_100)) {

            themeParamValue = 3L;

        } else if (color == activity.getResources().getColor(R.color.blue_100)) {

            themeParamValue = 4L;

        } else if (color == activity.getResources().getColor(R.color.violet_100)) {

            themeParamValue = 5L;

        } else if (color == activity.getResources().getColor(R.color.green_100)) {

            themeParamValue = 6L;

        } else if (color == activity.getResources().getColor(R.color.orange_100)) {

            themeParamValue = 7L;

        } else {

            // A color matching none of the eight resources saves as 0, the same index whose color
            // the loading switch also uses as its default.
            themeParamValue = 0L;
        }

        businessParams.setValue(ParamType.COLOR_THEME,themeParamValue);

        //-----------------

        businessParams.setValue(ParamType.CATALOG_LAYOUT,views.catalogLayoutSpinner.getSelectedItemId());
        // Spinner values are saved as selected item ids, but onActivityCreated restores them with
        // setSelection as positions. A value therefore round-trips only while each spinner's item
        // id equals its position.
        businessParams.setValue(ParamType.TYPE_VIEW_OF_ITEMS_OF_STANDARD_VIEW,views.itemViewTypeSpinner.getSelectedItemId());
        // Besides editing the business, every save sets the shared settings' catalog browser view
        // type to take its default from the business.
        SettingsManager.getInstance().getSettings().setCatalogBrowserViewType(CatalogBrowserViewTypeEnum.TAKE_DEFAULT_FROM_BUSINESS);
        businessParams.setValue(ParamType.SHOW_CATEGORY_ICON, views.categoryIconCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_CATEGORY_DESCRIPTION, views.categoryDescriptionCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_SUBCATEGORY_ICON, views.subcategoryIconCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_SUBCATEGORY_DESCRIPTION, views.subcategoryDescriptionCheckBox.isChecked());
        businessParams.setValue(ParamType.ORDERING_OF_CATEGORIES,views.categoryOrderingSpinner.getSelectedItemId());
        businessParams.setValue(ParamType.ORDERING_OF_SUBCATEGORIES,views.subcategoryOrderingSpinner.getSelectedItemId());
        businessParams.setValue(ParamType.ORDERING_OF_ITEMS,views.itemOrderingSpinner.getSelectedItemId());
        businessParams.setValue(ParamType.ROWS_OF_ITEMS_PER_CATEGORY, views.rowsOfItemsSpinner.getSelectedItemId());

        // The four profile shortcut flags are saved even when their container is hidden, so hidden
        // boxes keep whatever values were loaded into them.
        businessParams.setValue(ParamType.SHOW_WHERE_ARE_WE_SHORTCUT_PRIVATE_PROFILE, views.privateWhereAreWeCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_INFORMATION_SHORTCUT_PRIVATE_PROFILE, views.privateInformationCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_WHERE_ARE_WE_SHORTCUT_PUBLIC_PROFILE, views.publicWhereAreWeCheckBox.isChecked());
        businessParams.setValue(ParamType.SHOW_INFORMATION_SHORTCUT_PUBLIC_PROFILE, views.publicInformationCheckBox.isChecked());

        // Writes the updated params object back onto the business.
        business.setBusinessParams(businessParams);
    }

    @Override
    public void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching to the container; getView() later returns this view for the
        // lookups in onActivityCreated.
        return inflater.inflate(R.layout.business_edit_guest_view_design, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle extra = getArguments();

        // A non-null id here came from onCreate's saved state or an earlier call, and it takes
        // precedence over the arguments.
        if (entityId == null) {

            // Without arguments the id stays null; with arguments that lack the key, Bundle.getInt
            // yields 0.
            entityId = (extra != null) ? extra.getInt("ENTITY_ID") : null;
        }

        //-----------------

        if (views == null || views.colorThemeButton != getView().findViewById(R.id.btn_color_theme)) {

            // The views are looked up again whenever the fragment's view has been recreated; a
            // repeat call on the same view reuses them. A chosen color is carried over.
            Object colorTag = (views != null) ? views.colorThemeButton.getTag() : null;
            views = new LookAndFeelViews();
            views.splashIconCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_splash_business_icon);
            views.splashDescriptionCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_splash_business_description);
            views.colorThemeButton = (ImageView) getView().findViewById(R.id.btn_color_theme);
            // On first creation the tag is null here, which lets the stored theme fill it at the
            // tag check further down.
            views.colorThemeButton.setTag(colorTag);
            views.catalogLayoutContainer = (View) getView().findViewById(R.id.lyt_catalog_layout_customization);
            views.catalogLayoutSpinner = (Spinner) getView().findViewById(R.id.lst_catalog_layout);
            views.categoryOptionsContainer = (View) getView().findViewById(R.id.lyt_category_layout_options);
            views.itemViewTypeContainer = (View) getView().findViewById(R.id.lyt_item_view_type_standard_view);
            views.itemViewTypeSpinner = (Spinner) getView().findViewById(R.id.lst_item_view_type_standard_view);
            views.categoryIconCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_category_icon);
            views.categoryDescriptionCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_category_description);
            views.subcategoryIconCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_subcategory_icon);
            views.subcategoryDescriptionCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_subcategory_description);

            views.categoryOrderingContainer = (View) getView().findViewById(R.id.lyt_ordering_of_categories);
            views.categoryOrderingSpinner = (Spinner) getView().findViewById(R.id.lst_ordering_of_categories);
            views.subcategoryOrderingContainer = (View) getView().findViewById(R.id.lyt_ordering_of_subcategories);
            views.subcategoryOrderingSpinner = (Spinner) getView().findViewById(R.id.lst_ordering_of_subcategories);
            views.itemOrderingContainer = (View) getView().findViewById(R.id.lyt_ordering_of_items);
            views.itemOrderingSpinner = (Spinner) getView().findViewById(R.id.lst_ordering_of_items);
            views.rowsOfItemsContainer = (View) getView().findViewById(R.id.lyt_rows_of_items_per_category);
            views.rowsOfItemsSpinner = (Spinner) getView().findViewById(R.id.lst_rows_of_items_per_category);

            views.publicPrivateProfileContainer = (View) getView().findViewById(R.id.lyt_public_private_profile);
            views.privateWhereAreWeCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_where_are_we_private_profile);
            views.privateInformationCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_information_private_profile);
            views.publicWhereAreWeCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_where_are_we_public_profile);
            views.publicInformationCheckBox = (CheckBox) getView().findViewById(R.id.chk_show_information_public_profile);
        }

        //---------

        // Catalog layout and profile options are only shown in the Resto Menu and eCat Manager app versions
        EntitySyncer.getInstance();
        Device.AppVersionTypeEnum appVersionType = AppConfig.appVersionType;
        boolean isRestoMenuOrEcatManager = appVersionType == Device.AppVersionTypeEnum.RESTO_MENU
                || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER;

        // GONE removes the section from the layout, so hidden sections take no space; the widgets
        // inside are still read by saveToEntity.
        views.catalogLayoutContainer.setVisibility(isRestoMenuOrEcatManager ? View.VISIBLE : View.GONE);
        EntitySyncer.getInstance();
        views.publicPrivateProfileContainer.setVisibility(isRestoMenuOrEcatManager ? View.VISIBLE : View.GONE);

        //--------

        views.catalogLayoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 shows both the category options and the item view type, and positions
                // 1 and 2 hide only the category options. Any other position shows the category
                // options but hides the item view type. These are adapter positions, so reordering
                // the layout entries changes which sections appear.
                if (position == 0) {
                    views.categoryOptionsContainer.setVisibility(View.VISIBLE);
                    views.itemViewTypeContainer.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    views.categoryOptionsContainer.setVisibility(View.GONE);
                    views.itemViewTypeContainer.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    views.categoryOptionsContainer.setVisibility(View.GONE);
                    views.itemViewTypeContainer.setVisibility(View.VISIBLE);
                } else {
                    views.categoryOptionsContainer.setVisibility(View.VISIBLE);
                    views.itemViewTypeContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //-----------------

        Business business = BusinessEditActivity.loadBusiness(entityId);

        //----------

        views.splashIconCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_SPLASH_BUSINESS_ICON));
        views.splashDescriptionCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_SPLASH_BUSINESS_DESCRIPTION));

        // The listener above is attached before this selection is applied, so section visibility
        // follows the loaded layout value. The stored long is narrowed to an int position; for
        // example, a stored 2 selects the third entry.
        views.catalogLayoutSpinner.setSelection((int) business.getBusinessParams().getLong(ParamType.CATALOG_LAYOUT));
        views.itemViewTypeSpinner.setSelection((int) business.getBusinessParams().getLong(ParamType.TYPE_VIEW_OF_ITEMS_OF_STANDARD_VIEW));
        views.categoryIconCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_CATEGORY_ICON));
        views.categoryDescriptionCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_CATEGORY_DESCRIPTION));
        views.subcategoryIconCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_SUBCATEGORY_ICON));
        views.subcategoryDescriptionCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_SUBCATEGORY_DESCRIPTION));

        // The ordering spinners and the rows spinner use the same id-as-position convention as the
        // layout spinners above.
        views.categoryOrderingSpinner.setSelection((int) business.getBusinessParams().getLong(ParamType.ORDERING_OF_CATEGORIES));
        views.subcategoryOrderingSpinner.setSelection((int) business.getBusinessParams().getLong(ParamType.ORDERING_OF_SUBCATEGORIES));
        views.itemOrderingSpinner.setSelection((int) business.getBusinessParams().getLong(ParamType.ORDERING_OF_ITEMS));
        views.rowsOfItemsSpinner.setSelection((int) business.getBusinessParams().getLong(ParamType.ROWS_OF_ITEMS_PER_CATEGORY));

        int colorOfTheme;

        // Inverse of the chain in saveToEntity: the stored index picks one of eight color
        // resources. Any other value, such as 9 or -1, falls back to brick_100, the same color as
        // index 0.
        switch ((int)business.getBusinessParams().getLong(ParamType.COLOR_THEME)){

            case 0:
                colorOfTheme = getActivity().getResources().getColor(R.color.brick_100);
                break;
            case 1:
                colorOfTheme = getActivity().getResources().getColor(R.color.gray_100);
                break;
            case 2:
                colorOfTheme = getActivity().getResources().getColor(R.color.fuchsia_100);
                break;
            case 3:
                colorOfTheme = getActivity().getResources().getColor(R.color.red_100);
                break;
            case 4:
                colorOfTheme = getActivity().getResources().getColor(R.color.blue_100);
                break;
            case 5:
                colorOfTheme = getActivity().getResources().getColor(R.color.violet_100);
                break;
            case 6:
                colorOfTheme = getActivity().getResources().getColor(R.color.green_100);
                break;
            case 7:
                colorOfTheme = getActivity().getResources().getColor(R.color.orange_100);
                break;

            default:
                colorOfTheme = getActivity().getResources().getColor(R.color.brick_100);
                break;

        }

        // The stored theme is used only when no color was carried over from a previous view, so a
        // color held in the tag before the view was recreated is kept.
        if (views.colorThemeButton.getTag() == null) {

            views.colorThemeButton.setTag(colorOfTheme);
        }

        // Either way the tag now holds an int, which the cast in saveToEntity relies on.
        int color = (int) views.colorThemeButton.getTag();

        // The swatch is a filled shape in the tag color. Its 1-pixel border uses the same color
        // passed through ColorUtils.adjustBrightness with -30.
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke(1,ColorUtils.adjustBrightness(color, -30));

        views.colorThemeButton.setImageDrawable(d);

        // A new listener is set on every call, replacing the one attached to this button earlier.
        views.colorThemeButton.setOnClickListener(new ColorThemeClickListener(this));

        views.privateWhereAreWeCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_WHERE_ARE_WE_SHORTCUT_PRIVATE_PROFILE));
        views.privateInformationCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_INFORMATION_SHORTCUT_PRIVATE_PROFILE));
        views.publicWhereAreWeCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_WHERE_ARE_WE_SHORTCUT_PUBLIC_PROFILE));
        views.publicInformationCheckBox.setChecked(business.getBusinessParams().getBoolean(ParamType.SHOW_INFORMATION_SHORTCUT_PUBLIC_PROFILE));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A null bundle means a fresh fragment, so entityId stays null and onActivityCreated takes
        // it from the arguments; otherwise the saved id is used.
        entityId = (savedInstanceState == null) ? null : savedInstanceState.getInt("ENTITY_ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Uses the same "ENTITY_ID" key that onCreate and the arguments use, so a recreated
        // fragment reloads the same business.
        outState.putInt("ENTITY_ID", entityId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the view references that onActivityCreated looks up for the current view.
     */
    public static class LookAndFeelViews {

        public CheckBox splashIconCheckBox;
        public CheckBox splashDescriptionCheckBox;
        public ImageView colorThemeButton;
        /**
         * Containers only toggle whole sections; the spinners and checkboxes are saved whatever
         * their container's visibility.
         */
        public View catalogLayoutContainer;
        public Spinner catalogLayoutSpinner;
        public View categoryOptionsContainer;
        public View itemViewTypeContainer;
        public Spinner itemViewTypeSpinner;
        public CheckBox categoryIconCheckBox;
        public CheckBox categoryDescriptionCheckBox;
        public CheckBox subcategoryIconCheckBox;
        public CheckBox subcategoryDescriptionCheckBox;
        public View rowsOfItemsContainer;
        public Spinner rowsOfItemsSpinner;
        public View categoryOrderingContainer;
        public Spinner categoryOrderingSpinner;
        public View subcategoryOrderingContainer;
        public Spinner subcategoryOrderingSpinner;
        public View itemOrderingContainer;
        public Spinner itemOrderingSpinner;

        /**
         * Shown or hidden by the same app version check as catalogLayoutContainer; the four
         * checkboxes below are saved regardless.
         */
        public View publicPrivateProfileContainer;
        public CheckBox privateWhereAreWeCheckBox;
        public CheckBox privateInformationCheckBox;
        public CheckBox publicWhereAreWeCheckBox;
        public CheckBox publicInformationCheckBox;
    }
}
