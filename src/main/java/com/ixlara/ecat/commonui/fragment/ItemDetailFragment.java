/*
 * Shows one product either as a details panel or as a full-screen image, switching between the two
 * children of a ViewSwitcher by the display mode read from its host, which is the parent fragment
 * or else the activity. The product comes from saved state or the arguments and is refreshed
 * through EntityRepository before use. Each onStart runs bindView, which wires the panel for the
 * current mode and then posts a runnable that tries a direct bitmap load and, failing that, may
 * start an asynchronous request. That request's callbacks fill or reset the image holders.
 * loadImage detaches and clears image state at the start of every bind and when the view is
 * destroyed.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.ImageRequest;
import unnamed.ImageFragment;
import unnamed.ColorUtils;
import unnamed.DimensionUtils;
import unnamed.EntityRepository;
import unnamed.DefaultIcon;
import unnamed.ImageBinder;
import unnamed.ImageLoader2;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.PermissionsState;

public class ItemDetailFragment extends ImageFragment {
    public static final String TAG = ItemDetailFragment.class.getSimpleName();
    public Product item;
    public DetailViews views;

    /**
     * Passes the product under the "ITEM" key, the same key onCreateView and onSaveInstanceState
     * use, so the fragment can rebuild its item from its arguments.
     */
    public static ItemDetailFragment newInstance(final Product item) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable("ITEM", item);
        final ItemDetailFragment fragment = new ItemDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Puts a holder into its empty state: spinner gone, placeholder icon visible, no bitmap. Every
     * failure, cancellation and missing-image path ends here.
     */
    public final void resetPlaceholder(final ImageHolder holder) {
        holder.progress.setVisibility(View.GONE);
        holder.emptyImage.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
    }

    /**
     * Prefers the parent fragment, so inside ItemPagerDialog the dialog is the host; with no
     * parent the activity is used. Whichever it is must implement ItemDialogHost, or the cast
     * throws ClassCastException.
     */
    public final ItemDialogHost getDialogHost() {
        return (ItemDialogHost) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    /**
     * Picks the holder that is on screen: normalHolder for ITEM_DETAILS, and fullScreenHolder for
     * ITEM_IMAGE and also for a null or any other mode.
     */
    public final ImageHolder getActiveHolder() {
        return getDialogHost().getListener() == ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS ? views.normalHolder : views.fullScreenHolder;
    }

    /**
     * Rather than showing an image, this gets from ImageLoader2 the request for the item's source
     * image and this fragment and removes this fragment as its listener, so later results stop
     * reaching these callbacks. It then clears both image views and applies the default dialog
     * style to the root view. It does nothing when there is no view.
     */
    @Override
    public void loadImage() {
        if (getView() != null) {
            if (item != null) {
                if (item.getImage() != null) {
                    final ResourceFromEntityImage res = new ResourceFromEntityImage(item.getImage(), EntityImage.ServerImageType.SOURCE);
                    ImageLoader2.getInstance().requestBitmap(res, this).removeListener(this);
                }
            }
            ImageBinder.clearImage(views.normalHolder.image);
            ImageBinder.clearImage(views.fullScreenHolder.image);
            AppDialogs.applyDefaultStyle(getView());
        }
    }

    /**
     * Saved state wins over the arguments, so the item stored in onSaveInstanceState survives
     * recreation. Either way it is refreshed through EntityRepository when present.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        item = savedInstanceState == null ? null : savedInstanceState.getParcelable("ITEM");
        if (item == null) {
            item = getArguments().getParcelable("ITEM");
        }
        if (item != null) {
            item = EntityRepository.refresh(item);
        }
        // Inflates through a clone of the inflater bound to a ContextThemeWrapper, so every view
        // in the layout picks up the app theme instead of the activity's.
        final int theme = AppDialogs.getAppTheme();
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
        LayoutInflater localInflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        localInflater = localInflater.cloneInContext(contextThemeWrapper);

        final View view = localInflater.inflate(R.layout.item_view_dual_2, container, false);
        views = new DetailViews();

        views.switcher = view.findViewById(R.id.view_switcher);

        views.editButton = view.findViewById(R.id.btn_edit_item);

        views.normalHolder.image = view.findViewById(R.id.img_item_normal);
        views.normalHolder.emptyImage = view.findViewById(R.id.img_empty_normal);
        views.normalHolder.progress = view.findViewById(R.id.prb_normal);

        views.zoomButton = view.findViewById(R.id.btn_zoom);

        views.statusText = view.findViewById(R.id.txt_status);

        views.descriptionLayout = view.findViewById(R.id.lyt_description);
        views.descriptionText = view.findViewById(R.id.txt_description);

        views.priceLayout = view.findViewById(R.id.lyt_price_list);
        views.modifierLayout = view.findViewById(R.id.lyt_modifier_list);

        views.fullScreenHolder.image = view.findViewById(R.id.img_item_full_screen);
        views.fullScreenHolder.emptyImage = view.findViewById(R.id.img_empty_full_screen);
        views.fullScreenHolder.progress = view.findViewById(R.id.prb_full_screen);

        views.detailsButton = view.findViewById(R.id.btn_details);

        // Both mode-toggle buttons get a transparent background built for this context.
        DimensionUtils.setBackground(views.zoomButton, DimensionUtils.createBackground(view.getContext(), android.R.color.transparent));
        DimensionUtils.setBackground(views.detailsButton, DimensionUtils.createBackground(view.getContext(), android.R.color.transparent));

        // One tinted placeholder drawable is shared by both empty-image views.
        final Drawable drawable = ColorUtils.getTintedDrawable(contextThemeWrapper, DefaultIcon.UNDEFINED.getIconResource(true), false);
        views.normalHolder.emptyImage.setImageDrawable(drawable);
        views.fullScreenHolder.emptyImage.setImageDrawable(drawable);

        return view;
    }

    /**
     * Calls loadImage before super, so this fragment is removed as the request's listener and the
     * image views are cleared while they still exist.
     */
    @Override
    public void onDestroyView() {
        loadImage();
        super.onDestroyView();
    }

    /**
     * Stores the current item so a recreated fragment reads it back in onCreateView ahead of the
     * original argument.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (item != null) {
            outState.putParcelable("ITEM", item);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebinds on every start, so the panel reflects the host's mode at that moment.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindView();
    }

    /**
     * A null bitmap evicts the item's source-image entry from ImageLoader2 by its GUID and resets
     * both holders. A real bitmap goes only into the holder active when the result arrives, which
     * can differ from the one that showed the spinner if the mode changed meanwhile.
     */
    @Override
    public void onImageRequestEnded(final ImageRequest request, final Bitmap bitmap) {
        if (bitmap == null) {
            ImageLoader2.removeImage(item.getImage().getGuid(), EntityImage.ServerImageType.SOURCE);
        }

        if (bitmap != null) {
            final ImageHolder holder = getActiveHolder();
            holder.progress.setVisibility(View.GONE);
            holder.emptyImage.setVisibility(View.GONE);
            holder.image.setImageBitmap(bitmap);
        } else {
            resetPlaceholder(views.normalHolder);
            resetPlaceholder(views.fullScreenHolder);
        }
    }

    /**
     * Failure and cancellation both reset both holders, since the request may have been started
     * for either one.
     */
    @Override
    public void onImageRequestFailed(final ImageRequest request, final Throwable throwable) {
        resetPlaceholder(views.normalHolder);
        resetPlaceholder(views.fullScreenHolder);
    }

    @Override
    public void onImageRequestStarted(final ImageRequest request) {

    }

    @Override
    public void onImageRequestCancelled(final ImageRequest request) {
        resetPlaceholder(views.normalHolder);
        resetPlaceholder(views.fullScreenHolder);
    }

    /**
     * Starts with loadImage, so any earlier request listener is dropped and both images are
     * cleared, then sets up the child for the current mode. A mode that is neither ITEM_DETAILS
     * nor ITEM_IMAGE leaves the switcher and listeners untouched, but the image runnable is still
     * posted.
     */
    @Override
    public void bindView() {
        loadImage();
        final ItemPagerAdapterBase.DisplayMode mode = getDialogHost().getListener();
        if (mode == ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS) {
            views.switcher.setDisplayedChild(0);

            // The edit button appears only with the EDIT_CATALOG privilege; its click dismisses
            // the host dialog before opening the editor for this item.
            if (PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_CATALOG)) {
                views.editButton.setVisibility(View.VISIBLE);
                views.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        getDialogHost().dismissDialog();
                        EntityEditActivity.openEntity(getActivity(), item);
                    }
                });
            } else {
                views.editButton.setVisibility(View.GONE);
            }

            // Tapping either the zoom button or the normal image asks the host to switch to
            // ITEM_IMAGE. The host then notifies its pager adapter; this fragment does not change
            // the switcher itself.
            final View.OnClickListener zoomButtonClickListener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    getDialogHost().setListener(ItemPagerAdapterBase.DisplayMode.ITEM_IMAGE);
                }
            };
            views.zoomButton.setOnClickListener(zoomButtonClickListener);
            views.normalHolder.image.setOnClickListener(zoomButtonClickListener);
            // Text sections are filled only when an item exists. TextUtils.isEmpty treats a null
            // description as empty, so the description block is hidden in both cases.
            if (item != null) {
                if (TextUtils.isEmpty(item.getDescription())) {
                    views.descriptionLayout.setVisibility(View.GONE);
                } else {
                    views.descriptionLayout.setVisibility(View.VISIBLE);
                    views.descriptionText.setText(item.getDescription());
                }
                AppDialogs.bindPriceList(views.priceLayout, item.getPriceList(), getString(R.string.prices), true);
                AppDialogs.bindModifierList(views.modifierLayout, item.getModifierPriceList(), getString(R.string.modifiers), true);
                AppDialogs.showUnavailableStatus(views.statusText, item);
            }
        } else if (mode == ItemPagerAdapterBase.DisplayMode.ITEM_IMAGE) {
            views.switcher.setDisplayedChild(1);
            // In image mode only the details button is wired, and it asks the host to switch back
            // to ITEM_DETAILS.
            final View.OnClickListener detailsButtonClickListener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    getDialogHost().setListener(ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS);
                }
            };
            views.detailsButton.setOnClickListener(detailsButtonClickListener);
        }


        // Posted to the switcher, so it runs after the synchronous reset at the end of this
        // method, and the holder is chosen when it runs. A bitmap from downloadBitmap is shown at
        // once. If that gives null and LicenseManager.isFeatureLicensed(3) is true, the spinner is
        // shown and an asynchronous request starts. Every other path, including any exception,
        // ends in the placeholder.
        views.switcher.post(new Runnable() {
            @Override
            public void run() {
                final ImageHolder holder = getActiveHolder();
                try {
                    if (item != null) {
                        // An item without a usable source image goes straight to the placeholder,
                        // with no download attempt.
                        if (ResourceFromEntityImage.isUsable(item.getImage(), EntityImage.ServerImageType.SOURCE)) {
                            final ResourceFromEntityImage res = new ResourceFromEntityImage(item.getImage(), EntityImage.ServerImageType.SOURCE);
                            final Bitmap bitmap;
                            bitmap = ImageLoader2.downloadBitmap(res, EntityImage.ServerImageType.SOURCE, false);
                            if (bitmap != null) {
                                holder.progress.setVisibility(View.GONE);
                                holder.emptyImage.setVisibility(View.GONE);
                                holder.image.setImageBitmap(bitmap);
                            } else {
                                final boolean hasFeature = LicenseManager.isFeatureLicensed(3);
                                if (hasFeature) {
                                    holder.progress.setVisibility(View.VISIBLE);
                                    holder.emptyImage.setVisibility(View.GONE);
                                    holder.image.setImageBitmap(null);
                                    // The result arrives in onImageRequestEnded, onImageRequestFailed or
                                    // onImageRequestCancelled.
                                    ImageLoader2.getInstance().requestBitmap(res, ItemDetailFragment.this).execute(getActivity());
                                } else {
                                    resetPlaceholder(holder);
                                }
                            }
                        } else {
                            resetPlaceholder(holder);
                        }
                    } else {
                        resetPlaceholder(holder);
                    }
                } catch (final Exception e) {
                    // Any exception from the load is logged at debug level and shown as the empty
                    // state instead of being propagated.
                    Logger.debug(TAG, e);
                    resetPlaceholder(holder);
                }
            }
        });
        // Runs before the posted runnable: the active holder briefly shows nothing, neither
        // spinner nor placeholder, until the runnable sets its state.
        final ImageHolder holder = getActiveHolder();
        holder.progress.setVisibility(View.GONE);
        holder.emptyImage.setVisibility(View.GONE);
        holder.image.setImageBitmap(null);
    }

    /**
     * Three views for one image area. The code sets them to a bitmap with both others gone, a
     * visible spinner, or a visible placeholder with no bitmap.
     */
    public static class ImageHolder {
        public ImageView image;
        public ImageView emptyImage;
        public ProgressBar progress;
    }

    /**
     * References into the inflated layout, filled once in onCreateView. Switcher child 0 is the
     * details panel using normalHolder, and child 1 is the full-screen panel using
     * fullScreenHolder. Both holders are created with the object so onCreateView can assign their
     * fields directly.
     */
    public static class DetailViews {
        public ViewSwitcher switcher;

        public View editButton;

        public ImageHolder normalHolder = new ImageHolder();

        public View zoomButton;

        public TextView statusText;

        public View descriptionLayout;
        public TextView descriptionText;

        public View priceLayout;
        public View modifierLayout;

        public ImageHolder fullScreenHolder = new ImageHolder();

        public View detailsButton;
    }

}
