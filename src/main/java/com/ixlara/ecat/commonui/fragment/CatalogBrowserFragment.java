/*
 * Shows one catalog folder as a strip of subcategories above a list of product rows, where
 * choosing a subcategory fills the list and tapping a row opens that product. onCreateView
 * restores the folder and the selected subcategory index, wires the views and creates a
 * license-event receiver. onResume registers the receiver and calls updateCategories, which builds
 * the strip and then, directly or through the strip's selection, calls updateItemList to fill the
 * rows. refresh rebinds the visible rows and the order button whenever the receiver sees a
 * matching license event. The folder and subcategory index are shared by all of these methods and
 * are saved with the instance state.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;

import com.ixlara.ecat.commonui.widgets.CenterLockHorizontalScrollView;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

import java.util.List;

import unnamed.AppConstants;
import unnamed.AppDialogs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.DefaultIcon;
import unnamed.DimensionUtils;
import unnamed.DrawableTinter;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.ImageBinder;
import unnamed.ImageLoader2;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.MenuItemListHelper;
import unnamed.OrderCheckoutDialog;
import unnamed.OrderManager2;
import unnamed.PriceViews;
import unnamed.Refreshable;
import unnamed.SettingsManager;

public class CatalogBrowserFragment extends Fragment implements Refreshable {

    /**
     * Log tag used when unregistering the receiver fails in onPause.
     */
    public static final String TAG = CatalogBrowserFragment.class.getSimpleName();

    /**
     * Folder being browsed, taken from saved state or arguments and then refreshed through
     * EntityRepository; null makes updateCategories do nothing.
     */
    public Folder folder;
    public CatalogViews views;
    /**
     * Index of the selected subcategory; it is set from the selected strip view's id and handed
     * back to the strip's selectItem on the next rebuild.
     */
    public Integer subcategoryIndex;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so it only
     * reacts while the fragment is resumed.
     */
    public BroadcastReceiver receiver;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tag is the holder that ItemAdapter.getView sets on each row, so it carries the
            // entity bound to the tapped row.
            ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder) view.getTag();
            BaseEntity entity = holder.entity;
            // Each row is cast to Product, so the item list must contain only products.
            Intent intent = ItemViewV2SliderFragmentActivity.createIntent(getActivity(), (Product) entity);
            getActivity().startActivity(intent);
        }
    };

    /**
     * The keys "Folder" and "SUBCATEGORY_INDEX" must match the ones read in onCreateView and
     * written in onSaveInstanceState.
     */
    public static CatalogBrowserFragment newInstance(Folder folder, Integer subcategoryIndex) {
        CatalogBrowserFragment fragment = new CatalogBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Folder", folder);
        bundle.putSerializable("SUBCATEGORY_INDEX", subcategoryIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateOptionsMenu() {
        // The order button shows only when ordering is enabled and the current order has at
        // least one item.
        boolean orderEnabled = SettingsManager.isOrderingEnabled() && (OrderManager2.getInstance().orderState.items.size() > 0);

        views.orderButton.setVisibility(orderEnabled ? View.VISIBLE : View.GONE);
        // Any Exception or NoSuchMethodError from invalidating the menu is swallowed, so the
        // button visibility set above still stands.
        try {
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {/*NOP*/
        } catch (NoSuchMethodError e) {/*NOP*/
        }
    }

    /**
     * Rebuilds the item list from the subcategory that is selected in the strip, or clears the
     * list when nothing is selected.
     */
    public final void updateItemList() {
        final MenuItemListHelper.MenuItemFilter filter = MenuItemListHelper.MenuItemFilter.ITEMS;

        View selectedView = views.subcategoryList.getSelectedView();

        // The description is hidden first so it is shown again only for a real subcategory that
        // qualifies below.
        views.subcategoryDescriptionContainer.setVisibility(View.GONE);

        if (selectedView != null) {
            // Strip child views use their id as their index, so this id becomes the index that
            // onSaveInstanceState stores.
            subcategoryIndex = selectedView.getId();

            // The selected view's tag must be a SubcategoryAdapter.SubcategoryViewHolder,
            // otherwise this cast throws.
            Folder selectedFolder = (Folder) ((SubcategoryAdapter.SubcategoryViewHolder) selectedView.getTag()).entity;

            List<BaseEntity> menuItems;
            // Id -1 marks the unclassified entry that updateCategories appends, so its rows are
            // the items held directly by the browsed folder, not by a subfolder.
            if (selectedFolder == null || selectedFolder.getId() == -1) {
                //special un-categorized case, when showing all category items in one list
                menuItems = MenuItemListHelper.listMenuItems(folder, filter, true);
            } else {
                menuItems = MenuItemListHelper.listMenuItems(selectedFolder, filter, true);
                //load selected subcategory description
                if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.SHOW_SUBCATEGORY_DESCRIPTION) && !TextUtils.isEmpty(selectedFolder.getDescription())) {
                    views.subcategoryDescriptionContainer.setVisibility(View.VISIBLE);
                    views.descriptionText.setText(selectedFolder.getDescription());
                }
            }

            //update list
            ItemAdapter adapter = new ItemAdapter(getActivity(), menuItems);
            views.itemList.setAdapter(adapter);
            views.itemList.setOnItemClickListener(itemClickListener);

        } else {
            // With no selected view, a null adapter leaves the item list empty.
            views.itemList.setAdapter(null);
        }
    }

    /**
     * Binds the category header, then fills the subcategory strip with the folder's subfolders and
     * an unclassified entry, and selects the remembered index.
     */
    public final void updateCategories() {
        if (folder == null) return;

        // The category header exists only in layouts that contain it, so the header binding and
        // the click that closes the activity depend on it.
        if (views.categoryContainer != null){
            boolean hideIcon = !BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.SHOW_CATEGORY_ICON);
            boolean hideDescription = !BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.SHOW_CATEGORY_DESCRIPTION);
            View categoryView = views.categoryContainer;
            SubcategoryAdapter.SubcategoryViewHolder holder = new SubcategoryAdapter.SubcategoryViewHolder();
            holder.iconView = (ImageView) categoryView.findViewById(R.id.icon);
            holder.nameView = (TextView) categoryView.findViewById(R.id.txt_name);
            holder.descriptionView = (TextView) categoryView.findViewById(R.id.txt_description);
            holder.statusView = (TextView) categoryView.findViewById(R.id.txt_status);
            holder.container = (RelativeLayout) categoryView.findViewById(R.id.lyt_main_container);
            SubcategoryAdapter.bind(categoryView.getContext(), holder, folder, hideIcon, hideDescription, true);

            //outside click
            views.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        //items and categories
        final MenuItemListHelper.MenuItemFilter itemsFilter = MenuItemListHelper.MenuItemFilter.ITEMS;
        final MenuItemListHelper.MenuItemFilter categoriesFilter = MenuItemListHelper.MenuItemFilter.CATEGORIES;
        List<BaseEntity> menuItems = MenuItemListHelper.listMenuItems(folder, itemsFilter, true);
        // The item listing is used only to learn whether the folder holds items directly; the
        // variable is then reused for the subfolder listing.
        boolean hasItems = menuItems.size() > 0;
        menuItems = MenuItemListHelper.listMenuItems(folder, categoriesFilter, true);

        // When direct items exist, a pseudo-folder with id -1 is appended after the real
        // subfolders so those items can be reached through the strip.
        if (hasItems) {
            //add un-categorized category
            Folder unclassified = new Folder();
            unclassified.setId(-1);
            unclassified.setName(getActivity().getString(R.string.unclassified_items));
            unclassified.setParent(folder);
            menuItems.add(unclassified);
        }

        boolean hideIcon = !BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.SHOW_SUBCATEGORY_ICON);
        SubcategoryAdapter adapter = new SubcategoryAdapter(getActivity(), menuItems, hideIcon, true, true);
        // && binds tighter than ||, so the strip hides when empty or when its only entry is the
        // unclassified one. Example: no subfolders and 3 direct items give size 1 with hasItems
        // true, so the strip hides; 2 subfolders and no direct items give size 2, so it shows.
        if (menuItems.size() == 0 || menuItems.size() == 1 && hasItems) {
            views.subcategoryList.setVisibility(View.GONE);
        } else {
            views.subcategoryList.setVisibility(View.VISIBLE);
        }

        views.subcategoryList.setAdapter(adapter);

        //set selected item view
        if (!views.subcategoryList.selectItem(subcategoryIndex)) {
            updateItemList();
        }
    }

    /**
     * Called by the license receiver; re-running getView rebinds images, license labels and prices
     * without rebuilding the lists.
     */
    @Override
    public void refresh() {
        //itemList
        BaseAdapter adapter = (ItemAdapter) views.itemList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        //optionsMenu
        updateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, so views and the receiver are not set up.
        if (container == null) return null;

        View view = inflater.inflate(R.layout.catalog_browser_for_customer_2_panel, container, false);

        // De-serialize arguments
        Bundle myArgs = getArguments();
        // Saved state takes priority over the arguments, so a recreated fragment keeps the folder
        // it last showed.
        folder = savedInstanceState == null ? null : (Folder) savedInstanceState.getParcelable("Folder");
        if (folder == null) {
            folder = myArgs != null ? (Folder) myArgs.get("Folder") : null;
        }
        if (folder != null) {
            // The stored folder is refreshed through the repository, so later listings use that
            // refreshed instance.
            folder = EntityRepository.refresh(folder);
        }
        // The index follows the same order: saved state first, then arguments, and it may stay
        // null.
        subcategoryIndex = (Integer) (savedInstanceState == null ? null : savedInstanceState.getSerializable("SUBCATEGORY_INDEX"));
        if (subcategoryIndex == null) {
            subcategoryIndex = (Integer) (myArgs != null ? myArgs.getSerializable("SUBCATEGORY_INDEX") : null);
        }

        views = new CatalogViews();
        views.actionBarContainer = view.findViewById(R.id.lyt_action_bar_container);
        views.searchButton = view.findViewById(R.id.btn_search);
        views.orderButton = view.findViewById(R.id.btn_order);

        views.header = view.findViewById(R.id.lyt_header);
        views.categoryContainer = view.findViewById(R.id.lyt_catalog_category);
        views.subcategoryList = (CenterLockHorizontalScrollView) view.findViewById(R.id.lst_subcategories);
        views.subcategoryDescriptionContainer = view.findViewById(R.id.lyt_selected_subcategory_description);
        views.descriptionText = (TextView) view.findViewById(R.id.txt_selected_subcategory_description);
        views.itemList = (ListView) view.findViewById(R.id.lst_items);

        Drawable drawable;

        drawable = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_search_2_panel_theme_gray, null);
        views.actionBarContainer.setBackgroundDrawable(drawable);

        // The category container is optional in the layout, so its background and the transparent
        // header apply only when it exists.
        if (views.categoryContainer != null){
            drawable = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_category_selected_2_panel_theme_gray, null);
            views.categoryContainer.setBackgroundDrawable(drawable);
            DimensionUtils.setBackgroundColor(views.header, DimensionUtils.getColor(getActivity(), R.color.transparent));
        }

        drawable = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_subcategory_2_panel_theme_gray, null);
        views.subcategoryDescriptionContainer.setBackgroundDrawable(drawable);

        drawable = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_subcategory_selected_description_2_panel_theme_gray, null);
        views.descriptionText.setBackgroundDrawable(drawable);

        drawable = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_2_panel_theme_gray, null);
        views.itemList.setBackgroundDrawable(drawable);

        // The description area starts hidden and updateItemList shows it only for a qualifying
        // subcategory.
        views.subcategoryDescriptionContainer.setVisibility(View.GONE);

        views.itemList.setSelector(DimensionUtils.getSelectorDrawable(getActivity()));
        DimensionUtils.setBackgroundColor(views.searchButton, DimensionUtils.getColor(getActivity(), R.color.transparent));
        DimensionUtils.setBackgroundColor(views.orderButton, DimensionUtils.getColor(getActivity(), R.color.transparent));

        views.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onSearchRequested();
            }
        });

        views.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderCheckoutDialog.show(getActivity(), BusinessUtils.getThemeStyle(), null);
            }
        });

        // The strip takes separate tinted backgrounds for its base, unselected, focused and
        // selected children.
        Drawable bgSubcategory = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_subcategory_2_panel_theme_gray, null);
        Drawable bgUnselectedSubcategory = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_subcategory_unselected_2_panel_theme_gray, null);
        Drawable bgFocusedSubcategory = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_subcategory_focused_2_panel_theme_gray, null);
        Drawable bgSelectedSubcategory = DrawableTinter.loadTintedDrawable(getActivity(), R.drawable.bg_subcategory_selected_2_panel_theme_gray, null);

        // Dimension values are in pixels and truncated to int for the strip's height and child
        // width.
        int defaultCustomerHeaderHeightPx = (int) getResources().getDimension(R.dimen.customer_view_2_panel_header_height);
        int defaultCustomerSubcategoryWidthPx = (int) getResources().getDimension(R.dimen.customer_view_subcategory_view_width);

        views.subcategoryList.setHeight(defaultCustomerHeaderHeightPx);
        views.subcategoryList.setChildViewWidth(defaultCustomerSubcategoryWidthPx);
        views.subcategoryList.setBackground(bgSubcategory);
        views.subcategoryList.setBackgroundUnselectedItem(bgUnselectedSubcategory);
        views.subcategoryList.setBackgroundFocusedItem(bgFocusedSubcategory);
        views.subcategoryList.setBackgroundSelectedItem(bgSelectedSubcategory);

        // The clicked child's id becomes the selected index, and the item list is rebuilt for it.
        views.subcategoryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subcategoryIndex = view.getId();
                updateItemList();
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event code travels as a serializable Integer extra keyed by the LicenseEvent
                // class name; a missing extra is ignored.
                Integer event = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                if (event != null) {
                    // only these license event codes require a refresh
                    switch (event) {
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            refresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // The order button's visibility is set once while creating the view, before any refresh.
        updateOptionsMenu();

        return view;
    }

    @Override
    public void onPause() {
        try {
            // Failures while unregistering are logged instead of thrown, so super.onPause always
            // runs.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LicenseAction.ACTION);
        // Registration here pairs with the unregistration in onPause, and it listens only for
        // LicenseAction.ACTION.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

        // Categories and items are rebuilt on every resume, so changes made while paused show up.
        updateCategories();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys that onCreateView reads first, so the folder and selected index survive
        // recreation.
        outState.putParcelable("Folder", folder);
        outState.putSerializable("SUBCATEGORY_INDEX", subcategoryIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the views found in onCreateView; categoryContainer is null when the layout lacks it.
     */
    public static class CatalogViews {
        public View actionBarContainer;
        public View searchButton;
        public View orderButton;

        public View header;
        public View categoryContainer;
        public CenterLockHorizontalScrollView subcategoryList;
        public View subcategoryDescriptionContainer;
        public TextView descriptionText;
        public ListView itemList;
    }

    /**
     * Adapter for product rows; it keeps the given list by reference and binds each row's text,
     * image, license label and price controls.
     */
    public static class ItemAdapter extends BaseAdapter {
        public FragmentActivity activity;
        public LayoutInflater inflater;
        public List<BaseEntity> entities;

        public ItemAdapter(FragmentActivity activity, List<BaseEntity> entities) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.entities = entities;
        }

        @Override
        public int getCount() {
            // Count and lookup lock on the adapter itself, so they read the list under the same
            // monitor.
            synchronized (this) {
                return entities.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (this) {
                return entities.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id is stable only while the list order stays the same.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseEntity entity = (BaseEntity) getItem(position);
            // A new row is inflated and its holder filled only when no recycled view is given;
            // recycled rows reuse the holder from their tag.
            if (convertView == null) {
                ItemViewHolder holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.catalog_item_row, null);

                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.txt_description);
                holder.limitedLicenseView = (TextView) convertView.findViewById(R.id.lbl_limited_license);
                holder.statusView = (TextView) convertView.findViewById(R.id.txt_status);
                // The label starts hidden, and each bind below sets its visibility again.
                holder.limitedLicenseView.setVisibility(View.GONE);

                holder.priceViews.priceLayout = convertView.findViewById(R.id.lyt_price);
                holder.priceViews.priceWithoutDiscountText = (TextView) convertView.findViewById(R.id.txt_price_without_discount);
                holder.priceViews.priceText = (TextView) convertView.findViewById(R.id.txt_price);
                holder.priceViews.addOrderItemButton = (ImageView) convertView.findViewById(R.id.btn_add_order_item);
                holder.priceViews.quantityText = (TextView) convertView.findViewById(R.id.txt_quantity);

                DimensionUtils.setBackgroundColor(convertView, DimensionUtils.getColor(activity, R.color.transparent));
                convertView.setTag(holder);
            }

            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            holder.entity = entity;
            // Each entity must implement IEntityWithName and IEntityWithDescription, otherwise
            // these casts throw.
            holder.nameView.setText(((IEntityWithName) entity).getName());
            holder.descriptionView.setText(((IEntityWithDescription) entity).getDescription());
            AppDialogs.showUnavailableStatus(holder.statusView, entity);

            boolean darkTheme = ColorUtils.isDarkColor(DrawableUtils.getThemeColor(activity, R.attr.mdColorTheme100));
            EntityImage image = (entity instanceof IEntityWithImage) ? ((IEntityWithImage) entity).getImage() : null;
            // The placeholder is tinted with the opposite of the theme's darkness, so it contrasts
            // with a light or dark background.
            Drawable placeholderDrawable = ColorUtils.getTintedDrawable(activity, DefaultIcon.UNDEFINED.getIconResource(true), !darkTheme);

            EntityImage.ClientImageType imageType = EntityImage.ClientImageType.BIG_ROUNDED;
            // When the image is usable at the server type for BIG_ROUNDED and feature 3 is not
            // licensed, the row shows the limited-license label and passes
            // AppConstants.DEFAULT_LIMIT to the binder; otherwise the label hides and the limit is
            // null.
            boolean canHideImage = ResourceFromEntityImage.isUsable(image, ImageLoader2.toServerType(imageType)) && !LicenseManager.isFeatureLicensed(3);
            Integer customLimit = canHideImage ? AppConstants.DEFAULT_LIMIT : null;
            holder.limitedLicenseView.setVisibility(canHideImage ? View.VISIBLE : View.GONE);

            ImageBinder.bindImage(holder.imageView, entity, image, imageType, placeholderDrawable, customLimit);

            // The price action adds the chosen product, price, quantity, modifiers and message to
            // the shared order from OrderManager2.
            PriceViews.bindPriceViews(activity, holder.priceViews, (Product) entity, new PriceViews.OnPriceActionListener() {
                @Override
                public void onPriceAction(Product product, Price price, int quantity, List<ItemModifier> modifiers, String serialNumber, String message) {
                    OrderManager2.getInstance().addItem(product, price, quantity, modifiers, null, message, true);
                }
            });

            return convertView;
        }

        public static class ItemViewHolder {
            public BaseEntity entity;
            public TextView nameView;
            public TextView descriptionView;
            public TextView limitedLicenseView;
            public TextView statusView;
            public ImageView imageView;

            /**
             * Created with the holder so getView can fill its fields right after inflation.
             */
            public PriceViews.PriceViewHolder priceViews = new PriceViews.PriceViewHolder();
        }
    }
}
