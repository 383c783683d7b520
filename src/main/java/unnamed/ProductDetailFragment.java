/*
 * Shows one product in detail: name, status, a large image, an optional YouTube video, the
 * description and one order row per price. onCreateView resolves the theme and product and caches
 * the views; onStart calls bindProduct, which fills them and posts the image step; onResume
 * registers a local license receiver and redraws the price rows, and onPause unregisters it. Image
 * requests report back through the RequestListener callbacks, which switch the image area between
 * the bitmap and a placeholder, and canPlayVideo, set in bindProduct, drives the license labels
 * and image alpha.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.activity.ItemViewV4SliderFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductDetailFragment extends Fragment implements ImageRequest.RequestListener, ImageLoadable {

	public static final String TAG = ProductDetailFragment.class.getSimpleName();

	/**
	 * Views found once in onCreateView and reused by every later bind and refresh.
	 */
	public ItemViewHolder viewHolder;
    public Product product;
	/**
	 * Stays false until bindProduct sets it from LicenseManager. It gates the video player, the
	 * license labels, the image alpha and whether a bitmap that is not yet available gets
	 * requested.
	 */
	public boolean canPlayVideo;
	/**
	 * Created in onCreateView, registered in onResume and unregistered in onPause.
	 */
	public BroadcastReceiver receiver;
	/**
	 * Inflater cloned into themedContext, so the detail layout and the price rows both take the
	 * theme from the arguments.
	 */
	public LayoutInflater layoutInflater;
	public int theme;
	public ContextThemeWrapper themedContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The caller must put THEME in the arguments; getInt gives 0 when it is absent.
        theme = getArguments().getInt("THEME");
        themedContext = new ContextThemeWrapper(getActivity(), theme);
        layoutInflater = ((LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(themedContext);

		View view = layoutInflater.inflate(R.layout.item_view_v2, container, false);
		// A product saved by onSaveInstanceState wins over the one in the arguments, so a restored
		// fragment shows what it last held.
		Product newProduct = savedInstanceState == null ? null : (Product) savedInstanceState.getParcelable(Product.class.getName());
		if (newProduct == null) {
            newProduct = getArguments().getParcelable(Product.class.getName());
		}
        product = newProduct;
        if (newProduct != null) {
			// Only a non-null product goes through EntityRepository.refresh; a null one stays
			// null, and bindProduct then skips all binding.
			product = EntityRepository.refresh(newProduct);
        }

		// onSaveInstanceState, onDestroyView and loadImage use the holder without a null check, so
		// it is built here before any of them can run.
		viewHolder = new ItemViewHolder();
		viewHolder.nameLayout = view.findViewById(R.id.lyt_name);
		viewHolder.nameText = (TextView) view.findViewById(R.id.txt_name);
		viewHolder.statusText = (TextView) view.findViewById(R.id.txt_status);
		viewHolder.imageHolder.image = (ImageView) view.findViewById(R.id.img_item_normal);
		viewHolder.imageHolder.zoomButton = view.findViewById(R.id.btn_zoom);
		viewHolder.imageHolder.emptyImage = (ImageView) view.findViewById(R.id.img_empty_normal);
		viewHolder.imageHolder.progressBar = (ProgressBar) view.findViewById(R.id.prb_normal);
		viewHolder.imageHolder.licenseLabel = (TextView) view.findViewById(R.id.lbl_limited_license);
		viewHolder.videoLayout = view.findViewById(R.id.lyt_video);
		viewHolder.videoTitle = (TextView) view.findViewById(R.id.txt_video_title);
		viewHolder.videoContainer = (FrameLayout) view.findViewById(R.id.lyt_video_container);
		viewHolder.videoLicenseLabel = (TextView) view.findViewById(R.id.lbl_limited_license_for_video);
		viewHolder.descriptionLayout = view.findViewById(R.id.lyt_description);
		viewHolder.descriptionText = (TextView) view.findViewById(R.id.txt_description);
		viewHolder.addItemsLayout = view.findViewById(R.id.lyt_add_items);
		viewHolder.addItemRows = (LinearLayout) view.findViewById(R.id.lyt_add_item_rows);

        // Redraws only the price rows, not the whole product, when a license broadcast arrives.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Integer licenseTypeInt = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                // A missing extra is ignored; of the integer values, only 32 through 37 trigger a
                // refresh.
                if (licenseTypeInt != null) {
                    switch (licenseTypeInt) {
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            refreshPriceRows();
                            break;
                    }
                }
            }
        };

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A null product is not saved, so on restore onCreateView falls back to the arguments.
		if (product != null) {
            outState.putParcelable(Product.class.getName(), product);
		}
		// Views under the video container are left out of saved view state. The play button is
		// placed there again on every bind.
		DialogHelper.applyTo(viewHolder.videoContainer, new DialogHelper.ViewVisitor() {
			@Override
			public void visit(View view) {
				view.setSaveEnabled(false);
			}
		});
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Binding runs on every start, including a return from another activity, so the views pick
        // up the current license state each time.
        bindProduct();
	}

    @Override
    public void onDestroyView() {
        // Called before super so getView() and the holder's views are still attached when
        // the image is cleared.
        ImageBinder.clearImage(viewHolder.imageHolder.image);
        AppDialogs.applyDefaultStyle(getView());
        super.onDestroyView();
    }

	/**
	 * Rebuilds the order rows from scratch: one row per price from PriceResolver, each with name,
	 * price texts, add and remove buttons and the quantity already in the order. With no prices
	 * the whole section is hidden. Runs from onResume, bindProduct and the license receiver.
	 */
	public final void refreshPriceRows() {
        List<Price> prices = PriceResolver.getPrices(product);
        if (prices.size() > 0) {
			viewHolder.addItemsLayout.setVisibility(View.VISIBLE);
			LinearLayout parentLayout = viewHolder.addItemRows;
			// Quantities are read against the order held by the OrderManager2 singleton at the
			// moment of the call.
			Order order = OrderManager2.getInstance().orderState.order;
            Product currentProduct = product;
			// Old rows are cleared first; without this, each repeated call would stack a duplicate
			// set of rows.
			parentLayout.removeAllViews();
			View rowLayout;

			ContextThemeWrapper orderItemThemeWrapper = new ContextThemeWrapper(getActivity(), BusinessUtils.getThemeStyle());

            // Tax enters the price only when the order has a tax name and the SHOW_TAX business
            // parameter is on; otherwise taxValue stays null.
            boolean isTaxAppliedToOrderItems = !TextUtils.isEmpty(order.getTaxName())
                   && BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX);
            Float taxValue = isTaxAppliedToOrderItems ? order.getTaxValue() : null;

			for (Price price : prices) {
				rowLayout = layoutInflater.inflate(R.layout.add_order_item_row, null);
				TextView nameText = (TextView) rowLayout.findViewById(R.id.txt_price_name);
                TextView priceWithoutDiscountText = (TextView)rowLayout.findViewById(R.id.txt_price_without_discount);
                TextView priceText = (TextView) rowLayout.findViewById(R.id.txt_price);
				View addButton = rowLayout.findViewById(R.id.btn_add_order_item);
				ImageView removeButton = (ImageView) rowLayout.findViewById(R.id.btn_remove_order_item);
				TextView quantityText = (TextView) rowLayout.findViewById(R.id.txt_quantity);

				nameText.setText(price.getName());

                // With prices turned off in settings, both price texts are gone and the row keeps
                // only the name, the buttons and the quantity.
                if (SettingsManager.isShowPrices()) {
                    priceWithoutDiscountText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);

                    priceText.setText(DefaultDateFormat.formatAmount(PriceResolver.calculatePrice(price, 1f, taxValue)));

                    // The struck-through figure shows only when the discount for one unit is
                    // nonzero; it is computed with null instead of 1f as the quantity argument.
                    if (PriceResolver.calculateDiscount(price, 1f) == 0f) {
                        priceWithoutDiscountText.setVisibility(View.GONE);
                    } else {
                        priceWithoutDiscountText.setVisibility(View.VISIBLE);
                        priceWithoutDiscountText.setText(DefaultDateFormat.formatAmount(PriceResolver.calculatePrice(price, null, taxValue)));
                        // The strike-through flag is ORed in, so the text's other paint flags are
                        // kept.
                        priceWithoutDiscountText.setPaintFlags(priceWithoutDiscountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
                else {
                    priceWithoutDiscountText.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                }

				// Add and remove controls appear only for products that OrderManager2 allows to be
				// modified; otherwise both are gone.
				if (OrderManager2.getInstance().canModify(currentProduct)) {
					addButton.setVisibility(View.VISIBLE);
					removeButton.setVisibility(View.VISIBLE);
					DimensionUtils.tintView(addButton, DimensionUtils.resolveAccentColor(orderItemThemeWrapper));
					if (addButton instanceof ImageView) {
						ImageView imageView = (ImageView) addButton;
						int plusColor = getResources().getColor(R.color.white_100);
						Drawable plusDrawable = orderItemThemeWrapper.getResources().getDrawable(R.drawable.ic_action_plus_black);
						// mutate gives this drawable its own state, so tinting it white does not
						// recolor other users of the same resource.
						plusDrawable.mutate();
						ColorUtils.tint(plusDrawable, plusColor, 255);
						imageView.setImageDrawable(plusDrawable);
					}
					
					DimensionUtils.tintView(removeButton, DimensionUtils.getColor(orderItemThemeWrapper, android.R.color.transparent));
					removeButton.setImageDrawable(DrawableUtils.getDrawable(orderItemThemeWrapper, R.drawable.ic_action_cancel_black));
					// The price name is set as the tag on both buttons, tying each click to this
					// row's price.
					addButton.setTag(price.getName());
					addButton.setOnClickListener(new AddClickListener(this));
					removeButton.setTag(price.getName());
					removeButton.setOnClickListener(new ProductClickListener(this));
				} else {
					addButton.setVisibility(View.GONE);
					removeButton.setVisibility(View.GONE);
				}

				int quantity = OrderManager2.getInstance().getQuantityForPrice(currentProduct, price);
				// A zero quantity hides the count and disables remove; a quantity of 3 shows "3"
				// and enables it.
				if (quantity == 0) {
					quantityText.setVisibility(View.GONE);
					removeButton.setEnabled(false);
				} else {
					quantityText.setVisibility(View.VISIBLE);
					quantityText.setText(String.valueOf(quantity));
					removeButton.setEnabled(true);
				}
				parentLayout.addView(rowLayout);
			}
		} else {
			viewHolder.addItemsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Registered with LocalBroadcastManager, so only in-process broadcasts with
        // LicenseAction.ACTION reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		// Rows are redrawn right after registering, so order changes made while paused are shown.
		refreshPriceRows();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any failure while unregistering is logged at debug level and swallowed.
		try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		} catch (Exception e) {
            Logger.debug(TAG, e);
		}

	}
	
	/**
	 * Starts with loadImage; then, for a non-null product, it fills the name, sizes the image
	 * area, wires zoom, video, description and price rows, and posts the image display step.
	 */
	public void bindProduct() {
        loadImage();
        Product currentProduct = product;
		if (currentProduct != null) {
			canPlayVideo = LicenseManager.isFeatureLicensed(3);
			viewHolder.imageHolder.licenseLabel.setVisibility(View.GONE);
			viewHolder.nameText.setText(currentProduct.getName());
            Drawable emptyDrawable = ColorUtils.getTintedDrawable(getActivity(), DefaultIcon.UNDEFINED.getIconResource(true), true);
			viewHolder.imageHolder.emptyImage.setImageDrawable(emptyDrawable);

			float imageLayoutHeight;
            // The height follows the aspect ratio of ImageLoader2.getSourceSize when a SOURCE
            // image is usable. For example, 800 by 600 on a 1080 by 1920 portrait screen gives a
            // ratio of 1.333, a multiplier of 1 and a height of 1080 / 1.333 = 810. When
            // screenRatio is above 1, the height is cut to 75%.
            if (ResourceFromEntityImage.isUsable(currentProduct.getImage(), EntityImage.ServerImageType.SOURCE)) {
                ImageLoader2.ImageSize size = ImageLoader2.getSourceSize();
                float imageRatio = (float) size.width/size.height;
                float screenRatio = ColumnNames.screenWidth(getActivity()) / ColumnNames.screenHeight(getActivity());
                float multiplier = screenRatio > 1f ? 0.75f : 1f;
                imageLayoutHeight = ColumnNames.screenWidth(getActivity())/imageRatio * multiplier;
            }
            else {
                // Without a usable image, the area takes 30% of the screen height, which is 576 on
                // a 1920-high screen.
                imageLayoutHeight = ColumnNames.screenHeight(getActivity()) * 0.3f;
            }
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) imageLayoutHeight);
			viewHolder.imageHolder.image.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each side margin is 10% of the screen width, which is 108 on a 1080-wide screen.
			videoLayoutParams.leftMargin = (int) ((ColumnNames.screenWidth(getActivity())) * 0.1f);
			videoLayoutParams.rightMargin = (int) ((ColumnNames.screenWidth(getActivity())) * 0.1f);
			viewHolder.videoContainer.setLayoutParams(videoLayoutParams);

			viewHolder.imageHolder.zoomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentActivity activity = getActivity();
					Intent intent = new Intent(activity, ItemViewV4SliderFragmentActivity.class);
					intent.putExtra(Product.class.getName(), (Parcelable) product);
					// NO_HISTORY keeps the zoom activity out of the back stack once the user
					// leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					ScreenTransitions.applyEnterTransition(getActivity());
				}
			});
			String videoId = null;
			String videoUrl = currentProduct.getVideoUrl();
			if (!TextUtils.isEmpty(videoUrl)) {
				// The whole URL must match youTubeUrlValidator, ignoring case, and group 1 becomes
				// videoId; a URL that does not match leaves videoId null and hides the video
				// section.
				Pattern pattern = Pattern.compile(Product.Validators.youTubeUrlValidator, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(videoUrl);
				if (matcher.matches()) {
					videoId = matcher.group(1);
				}
			}
			if (TextUtils.isEmpty(videoId)) {
				viewHolder.videoLayout.setVisibility(View.GONE);
			} else {
				viewHolder.videoLayout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(currentProduct.getVideoTitle())) {
					viewHolder.videoTitle.setVisibility(View.GONE);
				} else {
					viewHolder.videoTitle.setVisibility(View.VISIBLE);
					viewHolder.videoTitle.setText(currentProduct.getVideoTitle());
				}
				// Without the license the video cannot be opened, and only the license label is
				// shown.
				if (!canPlayVideo) {
					viewHolder.videoContainer.setVisibility(View.GONE);
					viewHolder.videoLicenseLabel.setVisibility(View.VISIBLE);
				} else {
					viewHolder.videoContainer.setVisibility(View.VISIBLE);
					viewHolder.videoLicenseLabel.setVisibility(View.GONE);
					// The video opens in whatever app handles its URL (a browser or a video app);
					// the container shows a play button for it.
					ImageView playButton = new ImageView(getActivity());
					playButton.setImageResource(android.R.drawable.ic_media_play);
					// Children are cleared first; because bindProduct runs on every start, the
					// play buttons would otherwise pile up.
					viewHolder.videoContainer.removeAllViews();
					viewHolder.videoContainer.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					// The click opens the full video URL, not the extracted id; when no app can
					// handle it, the error is only logged.
					final String finalVideoUrl = videoUrl;
					viewHolder.videoContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalVideoUrl)));
							} catch (ActivityNotFoundException e) {
								Logger.debug(TAG, e);
							}
						}
					});
				}
			}
			if (TextUtils.isEmpty(currentProduct.getDescription())) {
				viewHolder.descriptionLayout.setVisibility(View.GONE);
			} else {
				viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
				viewHolder.descriptionText.setText(currentProduct.getDescription());
			}

            refreshPriceRows();
			AppDialogs.showUnavailableStatus(viewHolder.statusText, currentProduct);

            // The image area is reset to no progress, no placeholder and no background; the posted
            // step then decides what to show.
            ImageHolder holder = viewHolder.imageHolder;
            holder.progressBar.setVisibility(View.GONE);
            holder.emptyImage.setVisibility(View.GONE);
            holder.image.setBackground(null);

            // The Handler uses the current thread's looper, so this step runs after the bind
            // returns and reads the product field again at that point.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageHolder holder = viewHolder.imageHolder;
                    try {
                        if (product != null) {
                        EntityImage entityImage = product.getImage();
                        if (ResourceFromEntityImage.isUsable(entityImage, EntityImage.ServerImageType.SOURCE)) {
                            ResourceFromEntityImage resourceFromEntityImage = new ResourceFromEntityImage(product.getImage(), EntityImage.ServerImageType.SOURCE);

                                // A bitmap already available from ImageLoader2 is shown at once
                                // through showImage. Otherwise, when canPlayVideo is true, the
                                // progress bar is shown and an asynchronous request runs with this
                                // fragment as listener; when it is false, the placeholder is
                                // shown.
                                Bitmap bitmap = ImageLoader2.downloadBitmap(resourceFromEntityImage, EntityImage.ServerImageType.SOURCE, false);
                                if (bitmap != null) {
                                    showImage(holder);
                                } else {
                                    if (canPlayVideo) {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.emptyImage.setVisibility(View.GONE);
                                        holder.image.setBackground(null);
                                        holder.licenseLabel.setVisibility(canPlayVideo ? View.GONE : View.VISIBLE);
                                        ImageLoader2.getInstance().requestBitmap(resourceFromEntityImage, ProductDetailFragment.this).execute(getActivity());
                                    } else {
                                        showPlaceholder(holder);
                                    }
                                }
                        }
                        else {
                            showPlaceholder(holder);
                        }
                        }
                        else {
                            showPlaceholder(holder);
                        }
                    }
                    catch (Exception e) {
                        Logger.debug(TAG ,e);
                        showPlaceholder(holder);
                    }
                }
            });
        }
	}

	@Override
	public void onImageRequestStarted(ImageRequest request) {
		showPlaceholder(viewHolder.imageHolder);
	}

	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap bitmap) {
		// A null result removes the SOURCE entry for this image's guid from ImageLoader2 and shows
		// the placeholder; a bitmap is shown through showImage, which fetches it again from
		// ImageLoader2.
		if (bitmap == null) {
			ImageLoader2.removeImage(product.getImage().getGuid(), EntityImage.ServerImageType.SOURCE);
		}
		if (bitmap != null) {
            showImage(viewHolder.imageHolder);
		} else {
            showPlaceholder(viewHolder.imageHolder);
		}
	}

	@Override
	public void onImageRequestFailed(ImageRequest request, Throwable throwable) {
        showPlaceholder(viewHolder.imageHolder);
	}

	/**
	 * Cancellation leaves the image area as it was.
	 */
	@Override
	public void onImageRequestCancelled(ImageRequest request) {

	}

    @Override
    public void loadImage() {
        if (product != null && product.getImage() != null) {
            final ResourceFromEntityImage resource = new ResourceFromEntityImage(product.getImage(), EntityImage.ServerImageType.SOURCE);
            ImageRequest imageRequest = ImageLoader2.getInstance().requestBitmap(resource, this);
            imageRequest.addListener(this);
        }
        ImageBinder.clearImage(viewHolder.imageHolder.image);
        AppDialogs.applyDefaultStyle(getView());
    }

    /**
     * Hides progress and placeholder and shows the SOURCE bitmap returned by downloadBitmap;
     * product must be non-null, since its image is read. Without canPlayVideo the alpha comes from
     * AppConstants.DEFAULT_LIMIT and the license label shows.
     */
    public final void showImage(final ImageHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.emptyImage.setVisibility(View.GONE);
        ResourceFromEntityImage resource = new ResourceFromEntityImage(product.getImage(), EntityImage.ServerImageType.SOURCE);
        Bitmap bitmap = ImageLoader2.downloadBitmap(resource, EntityImage.ServerImageType.SOURCE, false);
        holder.image.setImageBitmap(bitmap);
        float alpha = canPlayVideo ? 255f : AppConstants.DEFAULT_LIMIT.intValue();
        if (alpha != 255) {
            // alpha / 255f * 255f equals alpha, so a limit of 128 sets an image alpha of 128.
            holder.image.setImageAlpha((int)(alpha / 255f * 255f));
        }
        holder.licenseLabel.setVisibility(canPlayVideo ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the empty-image icon instead of a bitmap, hides progress, and shows the license label
     * only when canPlayVideo is false.
     */
    public final void showPlaceholder(final ImageHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.emptyImage.setVisibility(View.VISIBLE);
        holder.image.setBackground(null);
        holder.licenseLabel.setVisibility(canPlayVideo ? View.GONE : View.VISIBLE);
    }


	/**
	 * Views of the detail layout, looked up once in onCreateView; imageHolder is created along
	 * with the holder so its views can be assigned directly.
	 */
	public static class ItemViewHolder {

		public View nameLayout;
		public TextView nameText;
		public TextView statusText;
		public ImageHolder imageHolder = new ImageHolder();
		public View videoLayout;
		public TextView videoTitle;
		public FrameLayout videoContainer;
		public TextView videoLicenseLabel;
		public View descriptionLayout;
		public TextView descriptionText;
		public View addItemsLayout;
		public LinearLayout addItemRows;

	}

	/**
	 * Views of the image area that showImage and showPlaceholder switch between.
	 */
	public static class ImageHolder {

        public ProgressBar progressBar;
        public TextView licenseLabel;
        public ImageView emptyImage;
		public ImageView image;
		public View zoomButton;
	}
}
