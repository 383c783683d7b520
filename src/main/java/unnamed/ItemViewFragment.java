/*
 * Shows one product as a slide. onCreateView inflates a themed layout and restores the product and
 * slide-show params from saved state or arguments. onStart calls bindProduct, which fills text and
 * visibility flags and posts an image load; playAnimations, when invoked, reveals the panels those
 * flags allow. Image results arrive through the cancelled, failed and ended request callbacks,
 * which show either the image or a placeholder. resetSlide, run before every bind and from
 * onDestroyView, stops running animations and detaches the fragment from its image request.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.ItemParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;

public class ItemViewFragment extends Fragment implements ImageRequest.RequestListener, SlidePage
{
    /**
     * Class simple name, used as the log tag when image loading throws.
     */
    public static final String TAG;
    /**
     * bindProduct always sets this and nameVisible together; playAnimations fades in the top panel
     * for nameVisible and bounces the name only when both are true.
     */
    public boolean nameAnimated;
    public ItemViewHolder viewHolder;
    public int themeRes;
    public ContextThemeWrapper themeWrapper;
    public boolean nameVisible;
    public boolean priceDiscounted;
    public boolean priceVisible;
    /**
     * True when the description or the price is shown, not only the price; it decides whether the
     * bottom panel and its contents are animated in.
     */
    public boolean hasAnyPrice;
    /**
     * Slide-show settings parsed from JSON; they decide name, price and description only for
     * products whose USE_DEFAULT_PARAMS is set, but they always decide the author line.
     */
    public SlideHelper.PlaySlidesParams playSlidesParams;
    public boolean descriptionVisible;
    public Product product;
    public boolean destroyed;
    
    static {
        TAG = ItemViewFragment.class.getSimpleName();
    }
    
    // Shows a scaled copy of the product's source image; the passed bitmap is not used
    public final void loadImageInto(final ImageHolder imageHolder, final Bitmap bitmap) {
        // Hides the progress bar and placeholder first; the bitmap is fetched with the full image
        // view's size, a large-square type and center crop.
        imageHolder.progressBar.setVisibility(8);
        imageHolder.emptyImage.setVisibility(8);
        final Bitmap scaledBitmap = ImageLoader2.getBitmap(new ResourceFromEntityImage(this.product.getImage(), EntityImage.ServerImageType.SOURCE), new ImageLoader2.ImageParams(new ImageLoader2.ImageSize(imageHolder.fullImage), EntityImage.ClientImageType.LARGE_SQUARE, ImageView.ScaleType.CENTER_CROP));
        imageHolder.fullImage.setImageBitmap(scaledBitmap);
    }
    
    /**
     * Used on every failure path: hides the progress bar, shows the placeholder icon set in
     * bindProduct and clears any previous full image.
     */
    public final void showEmptyImage(final ImageHolder imageHolder) {
        imageHolder.progressBar.setVisibility(8);
        imageHolder.emptyImage.setVisibility(0);
        imageHolder.fullImage.setImageBitmap(null);
    }
    
    /**
     * Relies on the flags bindProduct sets, and all animated views start INVISIBLE there. Each
     * request carries a StartListener holding a callback built with this fragment.
     */
    public void playAnimations() {
        final AnimationType fadeIn = AnimationType.FadeIn;
        if (this.nameVisible) {
            final AnimationPlayer.Request topRequest = AnimationPlayer.create(fadeIn);
            topRequest.duration = 1000L;
            final TopPanelAnimationCallback topCallback = new TopPanelAnimationCallback(this);
            topRequest.listeners.add(new StartListener(topRequest, topCallback));
            topRequest.play(this.viewHolder.topPanel);
            // The bounce runs only when the name is shown, with callbacks for both its start and
            // its end.
            if (this.nameAnimated) {
                final AnimationPlayer.Request nameRequest = AnimationPlayer.create(AnimationType.BounceInRightCustom);
                nameRequest.duration = 2000L;
                final NameStartCallback nameStartCallback = new NameStartCallback(this);
                nameRequest.listeners.add(new StartListener(nameRequest, nameStartCallback));
                final NameEndCallback nameEndCallback = new NameEndCallback(this);
                nameRequest.listeners.add(new EndListener(nameRequest, nameEndCallback));
                nameRequest.play(this.viewHolder.nameView);
            }
        }
        // The description and original-price animations sit inside this branch, so they play only
        // when hasAnyPrice is true; a discount is only ever flagged when the price is visible.
        if (this.hasAnyPrice) {
            final AnimationPlayer.Request bottomRequest = AnimationPlayer.create(fadeIn);
            bottomRequest.duration = 1000L;
            final BottomPanelAnimationCallback bottomCallback = new BottomPanelAnimationCallback(this);
            bottomRequest.listeners.add(new StartListener(bottomRequest, bottomCallback));
            bottomRequest.play(this.viewHolder.bottomPanel);
            if (this.descriptionVisible) {
                final AnimationPlayer.Request descriptionRequest = AnimationPlayer.create(fadeIn);
                descriptionRequest.duration = 500L;
                final DescriptionAnimationCallback descriptionCallback = new DescriptionAnimationCallback(this);
                descriptionRequest.listeners.add(new StartListener(descriptionRequest, descriptionCallback));
                descriptionRequest.play(this.viewHolder.shortDescriptionView);
            }
            if (this.priceDiscounted) {
                final AnimationPlayer.Request originalPriceRequest = AnimationPlayer.create(fadeIn);
                originalPriceRequest.duration = 500L;
                final OriginalPriceAnimationCallback originalPriceCallback = new OriginalPriceAnimationCallback(this);
                originalPriceRequest.listeners.add(new StartListener(originalPriceRequest, originalPriceCallback));
                originalPriceRequest.play(this.viewHolder.priceWithoutDiscountView);
            }
            if (this.priceVisible) {
                // The price is made visible directly, then AnimationManager loops a pulse on it;
                // resetSlide stops that loop.
                this.viewHolder.priceView.setVisibility(0);
                AnimationManager.getInstance().playLoop(AnimationType.PulseCustomBigBottomRight, 1000, 5000, -1, this.viewHolder.priceView);
            }
        }
    }
    
    @Override
    public void resetSlide() {
        AnimationManager.getInstance().stop(this.viewHolder.nameView);
        AnimationManager.getInstance().stop(this.viewHolder.priceView);
        final Product product = this.product;
        if (product != null && product.getImage() != null) {
            // The same source image that bindProduct loads; the request is obtained with this
            // listener, and this listener is removed from it at once.
            final ResourceFromEntityImage image = new ResourceFromEntityImage(this.product.getImage(), EntityImage.ServerImageType.SOURCE);
            ImageLoader2.getInstance().requestBitmap(image, this).removeListener(this);
        }
        ImageBinder.clearImage(this.viewHolder.imageHolder.fullImage);
        AppDialogs.applyDefaultStyle(this.getView());
    }
    
    @Override
    public void bindProduct() {
        this.resetSlide();
        this.viewHolder.topPanel.setVisibility(4);
        this.viewHolder.nameView.setVisibility(4);
        this.viewHolder.bottomPanel.setVisibility(4);
        this.viewHolder.shortDescriptionView.setVisibility(4);
        this.viewHolder.priceWithoutDiscountView.setVisibility(4);
        this.viewHolder.priceView.setVisibility(4);
        if (this.product != null) {
            final FragmentActivity activity = this.getActivity();
            final Drawable drawable = ColorUtils.getTintedDrawable(activity, DefaultIcon.UNDEFINED.getIconResource(true), true);
            this.viewHolder.imageHolder.emptyImage.setImageDrawable(drawable);
            // An item either uses the slide show's settings or its own
            final ItemParamsDTO.ParamType useDefaults = ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS;
            // Example: a product with USE_DEFAULT_PARAMS true uses SHOW_NAME from playSlidesParams
            // even if its own SHOW_NAME is false; an empty name hides it either way. Price and
            // description follow the same rule.
            final boolean showName = this.product.getParams().getBoolean(useDefaults)
                    ? this.playSlidesParams.getBoolean(SlideHelper.PlaySlidesParams.ParamType.SHOW_NAME)
                    : this.product.getParams().getBoolean(ItemParamsDTO.ParamType.SHOW_NAME);
            if (showName && !TextUtils.isEmpty(this.product.getName())) {
                this.viewHolder.nameView.setText(this.product.getName());
                this.nameAnimated = true;
                this.nameVisible = true;
            }
            else {
                this.nameAnimated = false;
                this.nameVisible = false;
            }
            final boolean showPrice = this.product.getParams().getBoolean(useDefaults)
                    ? this.playSlidesParams.getBoolean(SlideHelper.PlaySlidesParams.ParamType.SHOW_PRICE)
                    : this.product.getParams().getBoolean(ItemParamsDTO.ParamType.SHOW_PRICE);
            // The price shows only when the item or slide settings allow it, the global
            // SHOW_PRICES setting is on and the product has at least one price; only the first
            // price is used.
            if (showPrice && SettingsManager.getBooleanSetting(SettingsDTO.SettingType.SHOW_PRICES) && ((ArrayList) PriceResolver.getPrices(this.product)).size() > 0) {
                final Price price = ((ArrayList<Price>) PriceResolver.getPrices(this.product)).get(0);
                final boolean applyTax = BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.APPLY_TAX);
                final boolean showTax = BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX);
                Float taxRate;
                // A tax rate is passed only when tax is both applied and shown; otherwise
                // calculatePrice gets null.
                if (applyTax && showTax) {
                    taxRate = BusinessUtils.getEnabledTax().getValue();
                }
                else {
                    taxRate = null;
                }
                this.priceVisible = true;
                this.viewHolder.priceView.setText(DefaultDateFormat.formatAmount(PriceResolver.calculatePrice(price, 1.0f, taxRate)));
                // A zero discount leaves the struck-through original price hidden. Otherwise that
                // view gets the price computed with null in place of 1.0f and the same tax rate.
                if (PriceResolver.calculateDiscount(price, 1.0f) == 0.0f) {
                    this.priceDiscounted = false;
                }
                else {
                    this.priceDiscounted = true;
                    this.viewHolder.priceWithoutDiscountView.setText(DefaultDateFormat.formatAmount(PriceResolver.calculatePrice(price, null, taxRate)));
                    AppDialogs.strikeThrough(this.viewHolder.priceWithoutDiscountView);
                }
            }
            else {
                this.priceDiscounted = false;
                this.priceVisible = false;
            }
            final boolean showDescription = this.product.getParams().getBoolean(useDefaults)
                    ? this.playSlidesParams.getBoolean(SlideHelper.PlaySlidesParams.ParamType.SHOW_DESCRIPTION)
                    : this.product.getParams().getBoolean(ItemParamsDTO.ParamType.SHOW_DESCRIPTION);
            if (showDescription && !TextUtils.isEmpty(this.product.getDescription())) {
                this.descriptionVisible = true;
                this.viewHolder.shortDescriptionView.setText(this.product.getDescription());
            }
            else {
                this.descriptionVisible = false;
            }
            this.hasAnyPrice = this.descriptionVisible || this.priceVisible;
            // The author line follows only the slide-show setting: GONE when it is off, VISIBLE
            // when it is on.
            this.viewHolder.authorView.setVisibility(!this.playSlidesParams.getBoolean(SlideHelper.PlaySlidesParams.ParamType.SHOW_AUTHOR_COMPANY_WEBSITE) ? 8 : 0);
            final ImageHolder imageHolder = this.viewHolder.imageHolder;
            // The image views are cleared now. Loading is posted so it runs after bindProduct
            // returns, on the looper of the thread that created the Handler.
            imageHolder.progressBar.setVisibility(8);
            imageHolder.emptyImage.setVisibility(8);
            imageHolder.fullImage.setImageBitmap(null);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final ItemViewFragment fragment = ItemViewFragment.this;
                    final ImageHolder imageHolder = fragment.viewHolder.imageHolder;
                    // Any exception during lookup or download is logged under TAG and ends in the
                    // placeholder.
                    try {
                        final Product product = fragment.product;
                        if (product != null) {
                            final EntityImage image = product.getImage();
                            final EntityImage.ServerImageType type = EntityImage.ServerImageType.SOURCE;
                            if (ResourceFromEntityImage.isUsable(image, type)) {
                                final ResourceFromEntityImage resourceFromEntityImage = new ResourceFromEntityImage(fragment.product.getImage(), type);
                                final Bitmap bitmap = ImageLoader2.downloadBitmap(resourceFromEntityImage, type, false);
                                // A bitmap returned here is shown at once. Otherwise the progress
                                // bar shows and an asynchronous request reports back through
                                // onImageRequestEnded, onImageRequestFailed or onImageRequestCancelled.
                                if (bitmap != null) {
                                    fragment.loadImageInto(imageHolder, bitmap);
                                    return;
                                }
                                imageHolder.progressBar.setVisibility(0);
                                imageHolder.emptyImage.setVisibility(8);
                                imageHolder.fullImage.setImageBitmap(null);
                                ImageLoader2.getInstance().requestBitmap(resourceFromEntityImage, fragment).execute(fragment.getActivity());
                                return;
                            }
                        }
                        // Reached when there is no product or its source image is not usable.
                        fragment.showEmptyImage(imageHolder);
                    }
                    catch (final Exception e) {
                        Logger.error(ItemViewFragment.TAG, e);
                        fragment.showEmptyImage(imageHolder);
                    }
                }
            });
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Requires arguments that hold THEME. The inflater is cloned into the themed context so
        // the layout's attributes resolve against that theme.
        this.themeRes = this.getArguments().getInt("THEME");
        this.themeWrapper = new ContextThemeWrapper(this.getActivity(), this.themeRes);
        final LayoutInflater themedInflater = (LayoutInflater)this.themeWrapper.getSystemService("layout_inflater");
        final View view = themedInflater.cloneInContext(this.themeWrapper).inflate(R.layout.item_view_v3, viewGroup, false);
        Product product;
        // Saved state wins over the arguments for the product, which are read only when no product
        // was saved; a non-null result then goes through EntityRepository.refresh.
        if (bundle == null) {
            product = null;
        }
        else {
            product = (Product)bundle.getParcelable(Product.class.getName());
        }
        this.product = product;
        if (this.product == null) {
            this.product = (Product)this.getArguments().getParcelable(Product.class.getName());
        }
        final Product restoredProduct = this.product;
        if (restoredProduct != null) {
            this.product = EntityRepository.refresh(restoredProduct);
        }
        String savedParams;
        // Params follow the same order, saved JSON first and then the arguments' JSON, both under
        // PLAY_SLIDES_PARAMS_KEY as written by onSaveInstanceState.
        if (bundle == null) {
            savedParams = null;
        }
        else {
            savedParams = bundle.getString("PLAY_SLIDES_PARAMS_KEY");
        }
        String paramsJson = savedParams;
        if (savedParams == null) {
            paramsJson = this.getArguments().getString("PLAY_SLIDES_PARAMS_KEY");
        }
        this.playSlidesParams = new Gson().fromJson(paramsJson, SlideHelper.PlaySlidesParams.class);
        (this.viewHolder = new ItemViewHolder()).topPanel = view.findViewById(R.id.lyt_top_panel);
        this.viewHolder.nameView = (TextView)view.findViewById(R.id.txt_name);
        this.viewHolder.imageHolder.fullImage = (ImageView)view.findViewById(R.id.img_item_full_screen);
        this.viewHolder.imageHolder.emptyImage = (ImageView)view.findViewById(R.id.img_empty_full_screen);
        this.viewHolder.imageHolder.progressBar = (ProgressBar)view.findViewById(R.id.prb_full_screen);
        this.viewHolder.bottomPanel = view.findViewById(R.id.lyt_bottom_panel);
        this.viewHolder.shortDescriptionView = (TextView)view.findViewById(R.id.txt_short_description);
        this.viewHolder.priceWithoutDiscountView = (TextView)view.findViewById(R.id.txt_price_without_discount);
        this.viewHolder.priceView = (TextView)view.findViewById(R.id.txt_price);
        this.viewHolder.authorView = (TextView)view.findViewById(R.id.txt_author_company_website);
        // Reset here because a fragment can create its view again after onDestroyView set it.
        this.destroyed = false;
        return view;
    }
    
    @Override
    public void onDestroyView() {
        // Reset runs before super, so the views are still present when the animations stop and the
        // image is cleared.
        this.resetSlide();
        this.destroyed = true;
        super.onDestroyView();
    }
    
    @Override
    public void onImageRequestCancelled(final ImageRequest request) {
        // Cancelled and failed requests both end in the placeholder.
        this.showEmptyImage(this.viewHolder.imageHolder);
    }
    
    @Override
    public void onImageRequestFailed(final ImageRequest request, final Throwable t) {
        this.showEmptyImage(this.viewHolder.imageHolder);
    }
    
    @Override
    public void onImageRequestEnded(final ImageRequest request, final Bitmap bitmap) {
        // A request that ends without a bitmap has removeImage called for the image's guid and the
        // source type, then shows the placeholder. When a bitmap arrives, loadImageInto still
        // fetches its own copy.
        if (bitmap == null) {
            ImageLoader2.removeImage(this.product.getImage().getGuid(), EntityImage.ServerImageType.SOURCE);
        }
        if (bitmap != null) {
            this.loadImageInto(this.viewHolder.imageHolder, bitmap);
        }
        else {
            this.showEmptyImage(this.viewHolder.imageHolder);
        }
    }
    
    @Override
    public void onImageRequestStarted(final ImageRequest request) {
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Writes the product under its class name only when it is set, and always writes the
        // params as JSON; onCreateView reads both keys back.
        final Product product = this.product;
        if (product != null) {
            bundle.putParcelable(Product.class.getName(), product);
        }
        bundle.putString("PLAY_SLIDES_PARAMS_KEY", new Gson().toJson(this.playSlidesParams));
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Binding on every start rebuilds text, flags and image each time the fragment starts
        // again.
        this.bindProduct();
    }
    
    /**
     * Groups the three views of the image area whose visibility loadImageInto, showEmptyImage and
     * the posted loader switch between.
     */
    public static class ImageHolder
    {
        public ImageView emptyImage;
        public ImageView fullImage;
        public ProgressBar progressBar;
        
        private ImageHolder() {
        }
    }
    
    /**
     * Holds the views onCreateView finds once, so binding and animation do not search the
     * hierarchy again.
     */
    public static class ItemViewHolder
    {
        public TextView authorView;
        public View bottomPanel;
        public ImageHolder imageHolder;
        public TextView nameView;
        public TextView priceView;
        public TextView priceWithoutDiscountView;
        public TextView shortDescriptionView;
        public View topPanel;
        
        private ItemViewHolder() {
            this.imageHolder = new ImageHolder();
        }
    }
}
