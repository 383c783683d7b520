/*
 * Shows one product's details in a ProductDetailFragment under a toolbar, with menu actions that
 * add the product to or remove it from the current order held by OrderManager2, open checkout,
 * search, and share. The product comes from saved state first, then from the intent extras, and is
 * refreshed through EntityRepository. Item visibility is decided in onPrepareOptionsMenu from the
 * order state, the prices, settings and the app version type. refresh() and a local broadcast
 * receiver, registered in onResume and unregistered in onPause, invalidate the menu so it is
 * recomputed. Search is a round trip: onSearchRequested clears
 * BaseSearchableActivity.pendingEntity and starts a search, and onResume opens a new screen when a
 * different product comes back.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import unnamed.AddItemCallback;
import unnamed.AppDialogs;
import unnamed.AppVersionChecks;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.CustomAction;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.OrderManager2;
import unnamed.OrderCheckoutDialog;
import unnamed.PriceResolver;
import unnamed.PriceViews;
import unnamed.ProductDetailFragment;
import unnamed.Refreshable;
import unnamed.SettingsManager;
import unnamed.ShareTextBuilder;

public class ItemViewV2FragmentActivity extends BaseWithBannerAdsFromAdmobActivity implements Refreshable {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Created in onCreate only when extras are present; onResume registers it and onPause
     * unregisters it.
     */
    public BroadcastReceiver updateReceiver;

    public Product product;

    /**
     * Kept so that, after recreation, the fragment restored under ITEM_VIEW_CONTENT_FRAGMENT_TAG
     * is reused instead of a second one being built.
     */
    public Fragment contentFragment;

    @Override
    public void refresh() {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so add, remove and order
        // reflect the current order.
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MenuDroid);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_plus_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent() == null ? null : getIntent().getExtras();

        // Without extras the screen closes and none of the fields below are set.
        if (extras == null) {
            finish();
        } else {
            {
                // The product saved by onSaveInstanceState takes precedence over the one in the
                // launching intent; both are stored under Product's class name.
                Product product = savedInstanceState == null ? null : savedInstanceState.getParcelable(Product.class.getName());
                if (product == null){
                    this.product = extras.getParcelable(Product.class.getName());
                } else {
                    this.product = product;
                }
            }
            if (this.product != null){
                this.product =  EntityRepository.refresh(this.product);
            }
            // getName() is called on this.product, so a product must be present under that key in
            // saved state or the extras.
            setTitle(this.product.getName());

            AppDialogs.styleActionBar(this, BusinessUtils.getThemeStyle());
            BusinessUtils.applyActivityBackground(this, true, null);

            updateReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent i) {
                    // The extra is keyed by LicenseEvent's class name; only the value 33 rebuilds
                    // the menu, and other values or a missing extra are ignored.
                    Integer license_event = (Integer)i.getSerializableExtra(LicenseEvent.class.getName());
                    if (license_event != null){
                        if (license_event == 33){
                            invalidateOptionsMenu();
                        }
                    }
                }
            };

            if (savedInstanceState != null) {
                this.contentFragment = getSupportFragmentManager().findFragmentByTag("ITEM_VIEW_CONTENT_FRAGMENT_TAG");
            }
            if (this.contentFragment == null) {
                this.contentFragment = new ProductDetailFragment();
                Bundle extras2 = new Bundle();
                // The fragment receives the same theme as this activity and the refreshed product
                // as its arguments.
                extras2.putInt("THEME", R.style.Theme_MenuDroid);
                extras2.putParcelable(Product.class.getName(), this.product);
                contentFragment.setArguments(extras2);
            }
            {
                FragmentManager fm = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                // The tag must match the one used in the findFragmentByTag lookup above for reuse
                // after recreation to work.
                ft.replace(R.id.frg_container, contentFragment, "ITEM_VIEW_CONTENT_FRAGMENT_TAG");
                ft.commit();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All six items are added unconditionally; onPrepareOptionsMenu then hides those that do
        // not apply.
        menu.add(Menu.NONE, R.id.action_bar_add, Menu.NONE, R.string.add_order_item)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(Menu.NONE, R.id.action_bar_order, Menu.NONE, R.string.order)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionCheckout))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(Menu.NONE, R.id.action_bar_search, Menu.NONE, R.string.search)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // SHOW_AS_ACTION_NEVER keeps remove in the overflow menu rather than on the toolbar.
        menu.add(Menu.NONE, R.id.action_bar_remove, Menu.NONE, R.string.remove_order_item)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRemove))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        Drawable shareIcon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_share_black, false);
        menu.add(Menu.NONE, R.id.action_bar_share, Menu.NONE, R.string.share)
                .setIcon(shareIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        Drawable commentIcon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_message_black, false);
        menu.add(Menu.NONE, R.id.action_bar_comment, Menu.NONE, R.string.comment)
                .setIcon(commentIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_bar_back){
            NavigationHelper.finishUnlessMain(ItemViewV2FragmentActivity.this);
        } else if (id == android.R.id.home){
            NavigationHelper.finishUnlessMain(ItemViewV2FragmentActivity.this);
        } else if (id == R.id.action_bar_search){
            onSearchRequested();
        } else if (id == R.id.action_bar_add){
            final OrderManager2 orderManager = OrderManager2.getInstance();
            // The price choice is made against the current order; the listener then applies the
            // chosen price to that order, and AddItemCallback handles the result.
            PriceViews.selectPrice(this, orderManager.orderState.order, product, new PriceViews.PriceSelectedListener() {
                @Override
                public void onPriceSelected(Product product, Price price) {
                    PriceViews.applyPrice(ItemViewV2FragmentActivity.this, OrderManager2.getInstance().orderState.order, product, price, new AddItemCallback(ItemViewV2FragmentActivity.this));
                }
            });
        } else if (id == R.id.action_bar_remove){
            OrderManager2 orderManager = OrderManager2.getInstance();
            // Removes every order item that findItemsForProduct returns for this product.
            orderManager.removeItems(orderManager.orderState.findItemsForProduct(this.product, null));
        } else if (id == R.id.action_bar_order){
            // Opens checkout with the business theme style.
            OrderCheckoutDialog.show(this, BusinessUtils.getThemeStyle(), null);
        } else if (id == R.id.action_bar_share){
            Product sharedProduct = product;
            String text = ShareTextBuilder.buildShareText(sharedProduct);
            // The product name serves as the share subject, and share_via as the chooser title.
            AppDialogs.shareText(this, sharedProduct.getName(), text, getString(R.string.share_via));
        } else if (id == R.id.action_bar_comment){
            // nothing to do
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Unregistering is wrapped so that any failure is only logged and super.onPause()
            // still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        } catch (Exception e){
            Logger.error(ItemViewV2FragmentActivity.class.getSimpleName(), e);
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showAdd = true;
        // Add needs a modifiable product with at least one price; remove also needs a quantity
        // above zero. For example, a product with two prices and quantity 0 shows add but hides
        // remove.
        showAdd = showAdd && (OrderManager2.getInstance().canModify(this.product));
        showAdd = showAdd && (PriceResolver.getPrices(this.product).size() > 0);
        menu.findItem(R.id.action_bar_add).setVisible(showAdd);
        boolean showRemove = true;
        showRemove = showRemove && (OrderManager2.getInstance().canModify(this.product));
        showRemove = showRemove && (PriceResolver.getPrices(this.product).size() > 0);
        showRemove = showRemove && (OrderManager2.getInstance().getQuantity(this.product) > 0);
        menu.findItem(R.id.action_bar_remove).setVisible(showRemove);

        boolean showOrder = true;
        // Order needs ordering enabled in settings and at least one item already in the order.
        showOrder = showOrder && SettingsManager.isOrderingEnabled();
        showOrder = showOrder && (OrderManager2.getInstance().orderState.items.size() > 0);
        menu.findItem(R.id.action_bar_order).setVisible(showOrder);

        // Share and comment are shown only when the app version type is ECAT_CUSTOM.
        menu.findItem(R.id.action_bar_share).setVisible(AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_CUSTOM);
        menu.findItem(R.id.action_bar_comment).setVisible(AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_CUSTOM);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume to match the unregister in each onPause, so broadcasts are
        // only handled while the screen is in the foreground.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(updateReceiver, updateFilter);

        // Only SearchMode ordinal 0 is handled here; a result for the product already shown opens
        // nothing.
        if (BaseSearchableActivity.pendingEntity != null){
            if (BaseSearchableActivity.searchMode.ordinal() == 0){
                Product p = (Product)BaseSearchableActivity.takePendingEntity();
                if (this.product.getId() != p.getId()) {
                    Intent i = new Intent(this, ItemViewV2FragmentActivity.class);
                    i.putExtra(Product.class.getName(), (Parcelable) p);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the new product screen off the back stack
                    // once the user leaves it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate prefers this product over the intent's after recreation.
        outState.putParcelable(Product.class.getName(), this.product);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        {
            Bundle b = new Bundle();
            // The custom action tells the search screen the result is for item details, and
            // clearing pendingEntity first stops onResume from picking up an older result.
            // startSearch runs a local, not global, search with no initial query, and returning
            // true marks the request as handled.
            b.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_VIEW_ITEM_DETAILS.getSearchModeKey());
            BaseSearchableActivity.pendingEntity = null;
            startSearch(null, false, b, false);
        }
        return true;
    }
}
