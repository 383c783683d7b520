/*
 * Shows one product's detail inside a themed dialog by embedding an ItemDetailFragment in a child
 * container. show2 removes any dialog already shown under the same tag before showing a new one on
 * the back stack. onCreateView restores the entity and display mode, from saved state first and
 * then arguments, builds the title bar and embeds the detail; onResume then puts the entity's name
 * in the title. Through ItemDialogHost, callers can dismiss the dialog or swap the display mode,
 * which embeds a new detail fragment.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecatmanager.R;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.BaseDialogFragment;
import unnamed.DimensionUtils;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.TitleBarViews;

public class ItemViewDialogFragment extends BaseDialogFragment implements ItemDialogHost {

    public static final String TAG = ItemViewDialogFragment.class.getName();

    /**
     * Entity shown in the dialog; it is cast to Product for the detail view and to IEntityWithName
     * for the title.
     */
    public BaseEntity entity;
    public ItemPagerAdapterBase.DisplayMode listener;

    public DialogViews views;

    /**
     * The keys "ENTITY" and the DisplayMode simple class name must match those read in
     * onCreateView.
     */
    public static ItemViewDialogFragment newInstance(BaseEntity entity, ItemPagerAdapterBase.DisplayMode listener) {

        ItemViewDialogFragment fragment = new ItemViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ENTITY", entity);
        bundle.putSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName(), listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Synchronized on the class, so concurrent calls do not interleave their transactions.
     */
    public static synchronized void show2(FragmentActivity activity, BaseEntity entity, ItemPagerAdapterBase.DisplayMode listener) {

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction fts = fm.beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // A previous dialog under the same tag is removed in the same transaction, so at most one
        // of these is in the fragment manager at a time.
        if (prev != null) {
            fts.remove(prev);
        }
        // Adding to the back stack lets a back press undo the show.
        fts.addToBackStack(null);

        // Nothing is shown while the activity is finishing, and failures while showing are
        // reported rather than thrown.
        if (!activity.isFinishing()) {
            try {
                ItemViewDialogFragment fragment = newInstance(entity, listener);
                fragment.show(fts, TAG);
            } catch (Exception e) {
                AppContext.reportException(e);
            }
        }
    }

    public final void showItemView(Product product) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ItemDetailFragment fragment = ItemDetailFragment.newInstance(product);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace swaps out any earlier detail fragment; views must already be built, so this runs
        // only after onCreateView has set up the container.
        transaction.replace(views.containerView.getId(), fragment, null);
        transaction.commit();
    }

    @Override
    public ItemPagerAdapterBase.DisplayMode getListener() {
        return listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, to take effect.
        setStyle(STYLE_NO_TITLE, AppDialogs.getDialogThemeResource(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int appTheme = AppDialogs.getAppTheme();
        // Inflation goes through a clone of the inflater wrapped in the app theme, so the layout
        // takes the app theme instead of the dialog theme.
        Context themeContext = new ContextThemeWrapper(getActivity(), appTheme);
        LayoutInflater _inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _inflater = _inflater.cloneInContext(themeContext);

        View view = _inflater.inflate(R.layout.item_view_dual_2_for_dialog, container, false);

        // De-serialize arguments
        Bundle myArgs = getArguments();
        entity = savedInstanceState == null ? null : (BaseEntity) savedInstanceState.getParcelable("ENTITY");
        if (entity == null) {
            entity = myArgs != null ? (BaseEntity) myArgs.get("ENTITY") : null;
        }

        if (entity != null) {
            // The entity is refreshed through the repository before it is shown.
            entity = EntityRepository.refresh(entity);
        }
        listener = (ItemPagerAdapterBase.DisplayMode) (savedInstanceState == null ? null : savedInstanceState.getSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName()));
        if (listener == null) {
            listener = (ItemPagerAdapterBase.DisplayMode) (myArgs != null ? myArgs.getSerializable(ItemPagerAdapterBase.DisplayMode.class.getSimpleName()) : null);
        }

        views = new DialogViews();
        views.titleBar.layout = view.findViewById(R.id.lyt_title_bar);
        views.titleBar.titleView = (TextView) view.findViewById(R.id.txt_title);
        views.titleBar.closeButton = view.findViewById(R.id.btn_title_bar_close);
        views.containerView = (FrameLayout) view.findViewById(R.id.frg_container);

        ((View) views.titleBar.layout).setBackgroundColor(DrawableUtils.getThemeColor(themeContext, R.attr.mdColorTheme100));
        DimensionUtils.setBackgroundColor((View) views.titleBar.closeButton, DimensionUtils.getColor(themeContext, android.R.color.transparent));

        // The entity must be a Product, otherwise this cast throws.
        showItemView((Product) entity);

        ((View) views.titleBar.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The default style is applied to the view before the base class tears the view down.
        AppDialogs.applyDefaultStyle(view);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The title is set on each resume from the entity's current name.
        String title = ((IEntityWithName) entity).getName();
        ((TextView)views.titleBar.titleView).setText(title);
        super.onResume();
    }

    @Override
    public void dismissDialog() {
        getDialog().dismiss();
    }

    @Override
    public void setListener(ItemPagerAdapterBase.DisplayMode listener) {
        this.listener = listener;
        // Changing the display mode embeds a new detail fragment, replacing the current one.
        showItemView((Product)entity);
    }

    public static class DialogViews {
        public FrameLayout containerView;
        /**
         * Created with DialogViews so onCreateView can assign the title bar's views straight away.
         */
        public TitleBarViews titleBar = new TitleBarViews();
    }
}
