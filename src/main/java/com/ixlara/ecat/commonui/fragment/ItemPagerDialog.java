/*
 * Hosts a dialog that pages through the catalog items of the folder containing the given entity.
 * It has a title bar with the entity's name, a close button, and an underline indicator tied to
 * the pager. It acts as ItemDialogHost for the page fragments: they read the shared display mode
 * through getListener and change it through setListener, which tells the adapter to refresh its
 * pages. The entity and mode come from saved state or the arguments, and the entity and its folder
 * are refreshed through EntityRepository before the item list is built.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecatmanager.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.BaseDialogFragment;
import unnamed.DimensionUtils;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.ItemPagerAdapter;
import unnamed.MenuItemListHelper;
import unnamed.ProductPageChangeListener;
import unnamed.TitleBarViews;
import unnamed.ViewPagerHost;

public class ItemPagerDialog extends BaseDialogFragment implements ItemDialogHost {
    public static final String TAG = ItemPagerDialog.class.getName();
    public List<BaseEntity> entities;
    public BaseEntity entity;
    public Folder folder;
    public DialogViews viewHolder;
    public ItemPagerAdapterBase.DisplayMode mode;
    public ItemPagerAdapterBase<?, ?> pagerAdapter;

    /**
     * Removes a dialog already shown under TAG in the same transaction and adds the transaction to
     * the back stack, so a new call replaces the old dialog and Back pops it. Nothing is shown
     * while the activity is finishing, and an exception from show is reported instead of thrown.
     * The method is synchronized on the class.
     */
    public static synchronized void show(final FragmentActivity activity, final BaseEntity entity, final ItemPagerAdapterBase.DisplayMode mode) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final ItemPagerDialog dialog = new ItemPagerDialog();
        final Bundle args = new Bundle();
        args.putParcelable("ENTITY", entity);
        args.putSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName(), mode);
        dialog.setArguments(args);
        if (!activity.isFinishing()) {
            try {
                dialog.show(ft, TAG);
            } catch (final Exception e) {
                AppContext.reportException(e);
            }
        }
    }

    /**
     * Returns the current display mode; the page fragments use it to pick their panel and holder.
     */
    @Override
    public ItemPagerAdapterBase.DisplayMode getListener() {
        return mode;
    }

    /**
     * Only the mode is written here; onCreateView reads it back from saved state before falling
     * back to the arguments.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName(), mode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog itself has no title, because the layout supplies its own title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, AppDialogs.getDialogThemeResource(getActivity()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final int theme = AppDialogs.getAppTheme();
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
        final LayoutInflater localInflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = localInflater.inflate(R.layout.item_view_dual_2_pager_for_dialog, container, false);
        final Bundle arguments = getArguments();
        // For both the entity and the mode, saved state is tried first and the arguments second.
        entity = savedInstanceState == null ? null : (BaseEntity) savedInstanceState.getParcelable("ENTITY");
        if (entity == null) {
            entity = arguments == null ? null : (BaseEntity) arguments.get("ENTITY");
        }
        if (entity != null) {
            entity = EntityRepository.refresh(entity);
        }
        if (entity != null) {
            // The entity must implement ICatalogItem or this cast throws. Its folder, refreshed
            // when present, decides which items the pager lists.
            folder = ((ICatalogItem) entity).getFolder();
            if (folder != null) {
                folder = EntityRepository.refresh(folder);
            }
        }
        mode = savedInstanceState == null ? null : (ItemPagerAdapterBase.DisplayMode) savedInstanceState.getSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName());
        if (mode == null) {
            mode = arguments == null ? null : (ItemPagerAdapterBase.DisplayMode) arguments.getSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName());
        }
        viewHolder = new DialogViews();
        viewHolder.titleBarViews.layout = rootView.findViewById(R.id.lyt_title_bar);
        viewHolder.titleBarViews.titleView = rootView.findViewById(R.id.txt_title);
        viewHolder.titleBarViews.closeButton = rootView.findViewById(R.id.btn_title_bar_close);

        viewHolder.pager = rootView.findViewById(R.id.pager);
        viewHolder.indicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);

        ((View) viewHolder.titleBarViews.layout).setBackgroundColor(DrawableUtils.getThemeColor(contextThemeWrapper, R.attr.mdColorTheme100));

        DimensionUtils.setBackground((View) viewHolder.titleBarViews.closeButton, DimensionUtils.createBackground(contextThemeWrapper, android.R.color.transparent));
        // The pager lists the folder's items filtered with ITEMS. The adapter uses the child
        // fragment manager, so each page is a child of this dialog and finds it as its parent
        // fragment.
        entities = MenuItemListHelper.listMenuItems(folder, MenuItemListHelper.MenuItemFilter.ITEMS, true);
        pagerAdapter = new ItemPagerAdapter(getChildFragmentManager(), entities);
        viewHolder.pager.setAdapter(pagerAdapter);
        viewHolder.indicator.setViewPager(viewHolder.pager);
        viewHolder.indicator.setOnPageChangeListener(new ProductPageChangeListener(this));
        ((View) viewHolder.titleBarViews.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dismisses only when a Dialog exists, since getDialog can return null.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        return rootView;
    }

    /**
     * Releases the adapter's page fragments and detaches the adapter and indicator from the pager
     * before super tears down the view.
     */
    @Override
    public void onDestroyView() {
        pagerAdapter.releaseFragments();
        viewHolder.pager.setAdapter(null);
        viewHolder.indicator.setViewPager(null);
        AppDialogs.applyDefaultStyle(getView());
        super.onDestroyView();
    }

    /**
     * Every resume moves the pager to the entity's position, found with indexOf and so with the
     * entity's equals. It also shows the entity's name, so the entity must implement
     * IEntityWithName.
     */
    @Override
    public void onResume() {
        final int index = entities.indexOf(entity);
        viewHolder.pager.setCurrentItem(index);
        final String name = ((IEntityWithName) entity).getName();
        ((TextView) viewHolder.titleBarViews.titleView).setText(name);
        super.onResume();
    }

    @Override
    public void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Stores the new mode, then has the adapter notify its pages. If the adapter has no registered
     * fragment at the entity's index, the adapter is set again and the page reselected on a later
     * pass of the calling thread's Looper through a Handler. That rebuilds the page with the new
     * mode.
     */
    @Override
    public void setListener(final ItemPagerAdapterBase.DisplayMode mode) {
        this.mode = mode;

        pagerAdapter.notifyDisplayModeChanged();
        final int index = entities.indexOf(entity);

        final Handler handler = new Handler();
        if (pagerAdapter.registeredFragments.get(index) == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.pager.setAdapter(pagerAdapter);
                    viewHolder.pager.setCurrentItem(index);
                }
            });
        }
    }

    public static class DialogViews {
        public TitleBarViews titleBarViews;
        public ViewPager pager;
        public ViewPagerHost indicator;

        /**
         * Creates the title-bar holder up front so onCreateView can fill its fields without a null
         * check.
         */
        public DialogViews() {
            titleBarViews = new TitleBarViews();
        }
    }
}
