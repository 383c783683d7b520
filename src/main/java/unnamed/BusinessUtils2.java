package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlara.ecat.core.data.domainentities.BaseBusiness;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

public class BusinessUtils2 {
	
	/**
	 * Returns true only when an account is active and a business is selected. With no business it
	 * shows an info dialog whose action opens the screen from the app config, and returns false at
	 * once without waiting for the user.
	 */
	public static boolean ensureBusinessSelected(final Context context) {
		if (AccountDialogs.ensureActiveAccount(context)) {
			if (BusinessUtils.getCurrentBusiness() == null) {
				AppDialogs.showMessageDialog(context, 
						context.getString(R.string.information), 
						context.getString(R.string.business_selected_is_required), 
						R.attr.mdIcActionInfo, 
						new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						context.startActivity(((ActivityRouter) ResourceUtils.appConfig).createBusinessSelectionIntent(context));
						return null;
					}
				});
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when context is null, in which case nothing is bound, or when the logo has no
	 * URL, in which case the default image is shown. Returns true when a cached bitmap was bound
	 * or an async load was started.
	 */
	public static boolean loadBusinessImage(Context context, EntityImage.ClientImageType imageType, ImageView imageView, int defaultImageId) {
	    EntityImage entityImage = null;
        if (BusinessUtils.getCurrentBusiness() != null) {
            entityImage = BusinessUtils.getCurrentBusiness().getIconImage();
        }
        // Built even when there is no business or no logo; a null image gives a null URL and so
        // the default image.
        ResourceFromEntityImage resource = new ResourceFromEntityImage(entityImage, imageType);
        if (context != null) {
            if (resource.getUrl() == null) {
                ImageBinder.bindBitmap(imageView, 
                        ResourcesCompat.getDrawable(context.getResources(), defaultImageId, null),
                        null, 
                        imageType);
                return false;
            }
            ImageLoader2.ImageParams params = new ImageLoader2.ImageParams(new ImageLoader2.ImageSize(imageView), imageType);
            Bitmap bitmap = ImageLoader2.getBitmap(resource, params);
            // On a cache miss the default image is shown first and replaced when the load
            // completes. The Handler is bound to the calling thread's looper, so this must run on
            // a thread with a looper.
            if (bitmap == null) {
                Handler handler = new Handler();
                ImageBinder.bindBitmap(imageView, 
                        ResourcesCompat.getDrawable(context.getResources(), defaultImageId, null),
                        null, 
                        imageType);
                EntityImage.ClientImageType type = params.imageType;
                ImageLoader2.ImageSize size = params.size;
                ImageCallback callback = new ImageCallback(handler, imageView, context, defaultImageId, params);
                ImageLoader2.getInstance().requestBitmap(resource, new ImageLoadTask(resource, size, type, callback))
                        .execute(context);
            } else {
                ImageBinder.bindBitmap(imageView, 
                        ResourcesCompat.getDrawable(context.getResources(), defaultImageId, null),
                        bitmap, 
                        imageType);
            }
            return true;
        }
        return false;
	}

	public static void applyActivityBackground(Activity activity, final boolean blur, Drawable defaultBackground) {
        View rootView = null;
		if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
			// rootView stays null when the activity, window or decor view is missing;
			// applyViewBackground then leaves the view untouched.
			rootView = activity.getWindow().getDecorView().getRootView();
		}
		applyViewBackground(rootView, blur, rootView != null ? defaultBackground : null);
	}
	
	public static void applyViewBackground(final View view, final boolean blur, Drawable defaultBackground) {
	    EntityImage entityImage = null;
	    if (BusinessUtils.getCurrentBusiness() != null) {
	        entityImage = BusinessUtils.getCurrentBusiness().getBgImage();
	    }
        EntityImage.ClientImageType imageType = blur ? 
                EntityImage.ClientImageType.LARGE_SQUARE_BLURRED : EntityImage.ClientImageType.LARGE_SQUARE;
        ResourceFromEntityImage resource = new ResourceFromEntityImage(entityImage, imageType);
		if (resource.getUrl() != null) {
		    EntityImage.ClientImageType type = blur ? 
		            EntityImage.ClientImageType.LARGE_SQUARE_BLURRED : 
		                EntityImage.ClientImageType.LARGE_SQUARE;
	        resource = new ResourceFromEntityImage(entityImage, type);
			if (view != null && resource.getUrl() != null) {
			    EntityImage.ClientImageType type2 = blur ? EntityImage.ClientImageType.LARGE_SQUARE_BLURRED : EntityImage.ClientImageType.LARGE_SQUARE;
		        ImageLoader2.ImageSize size = new ImageLoader2.ImageSize(view);
		        // Blurred backgrounds are requested at a quarter of the view size with integer
		        // division, e.g. 1080x1920 becomes 270x480.
		        if (blur) {
		            size = new ImageLoader2.ImageSize(size.width / 4, size.height / 4);
		        }
			    // Before layout the view has no size, so the load waits for the first global
			    // layout pass.
			    if (size.hasArea()) {
	                ImageLoader.loadInto(view, resource, type2, size);
			    } else {
			        ViewTreeObserver observer = view.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ImageLayoutListener(view, blur, resource, type2));
	            }
			}
		} else {
			// No background image URL: use the given default, or else a blurred snapshot of the
			// view itself.
			if (defaultBackground != null) {
				view.setBackground(defaultBackground);
			} else {
				int width = 0;
				int height = 0;
				// An explicit layout size wins over the measured one. MATCH_PARENT and
				// WRAP_CONTENT are negative, so they fall back to getWidth and getHeight.
				if (view != null && view.getLayoutParams() != null) {
					width = view.getLayoutParams().width > 0 ? 
								view.getLayoutParams().width : 
									view.getWidth();
					height = view.getLayoutParams().height > 0 ? 
							view.getLayoutParams().height : 
								view.getHeight();
				}
				// Both sizes are zero or positive here, so the product is positive only when the
				// view has real width and height.
				if (width * height > 0) {
					Bitmap backgroundBitmap = ImageLoader.captureBlurred(view);
					view.setBackground(new BitmapDrawable(view.getResources(), backgroundBitmap));
				} else {
					if (view != null) {
						ViewTreeObserver observer = view.getViewTreeObserver();
						observer.addOnGlobalLayoutListener(new BackgroundListener(view));
					}
				}
			}
		}
	}

	/**
	 * A device id of 0 is treated as offline even when the network is up.
	 */
	public static boolean isOfflineMode() {
		return NetworkState.isOffline() || 
				TextUtils.isEmpty(SessionManager.getInstance().getDevice().getDeviceUUID());
	}
	
	/**
	 * Joins the non-empty street, city, region and country parts with ", " and cuts the trailing
	 * separator. For example, street "Main St" and country "X" give "Main St, X". Returns "" for a
	 * null business or when all parts are empty.
	 */
	public static String formatAddress(final BaseBusiness business) {
		String text = "";
		if (business != null) {
			text = StringUtils.newBuilder(text).append(
					TextUtils.isEmpty(business.getAddress()) ? "" : business.getAddress() + ", ").toString();
			text = StringUtils.newBuilder(text).append(
					TextUtils.isEmpty(business.getCity()) ? "" : business.getCity() + ", ").toString();
			text = StringUtils.newBuilder(text).append(
					TextUtils.isEmpty(business.getState()) ? "" : business.getState() + ", ").toString();
			text = StringUtils.newBuilder(text).append(
					TextUtils.isEmpty(business.getCountry()) ? "" : business.getCountry() + ", ").toString();
			if (text.length() != 0) {
				text = text.substring(0, text.length() - 2);
			}
		}
		return text;
	}

	public static int getThemeStyle() {
		// The stored theme id is a long narrowed to int. An id with no matching color gives null,
		// which getThemeResource maps to the default theme.
		int id = (int) BusinessUtils.getParams().getLong(BusinessParamsDTO.ParamType.COLOR_THEME);
		BusinessUtils.ThemeColor t = BusinessUtils.ThemeColor.colorsByValue.get(id);
		int resource = getThemeResource(t, true);
		return resource;
	}
	
	public static int getThemeResource(BusinessUtils.ThemeColor t, boolean appBar) {
		if (t == null) {
			t = AppDefaults.defaultTheme;
		}
		// Theme colors are matched by their declaration order
		switch (t.ordinal()) {
		case 3:
			return appBar ? 
					R.style.Theme_MenuDroid_Red : 
						R.style.Theme_MenuDroid_Red_NoTitle;
		case 4:
			return appBar ? 
					R.style.Theme_MenuDroid_Blue : 
						R.style.Theme_MenuDroid_Blue_NoTitle;
		case 6:
			return appBar ? 
					R.style.Theme_MenuDroid_Green : 
						R.style.Theme_MenuDroid_Green_NoTitle;
		case 0:
			return appBar ? 
					R.style.Theme_MenuDroid_Brick : 
						R.style.Theme_MenuDroid_Brick_NoTitle;
		case 1:
			return appBar ? 
					R.style.Theme_MenuDroid_Gray : 
						R.style.Theme_MenuDroid_Gray_NoTitle;
		case 7:
			return appBar ? 
					R.style.Theme_MenuDroid_Orange : 
						R.style.Theme_MenuDroid_Orange_NoTitle;
        case 5:
            return appBar ? 
                    R.style.Theme_MenuDroid_Violet : 
                        R.style.Theme_MenuDroid_Violet_NoTitle;
		// Ordinal 2 and any ordinal above 7 fall through to Fuchsia.
		default:
			return appBar ? 
					R.style.Theme_MenuDroid_Fuchsia : 
						R.style.Theme_MenuDroid_Fuchsia_NoTitle;
		}
	}

	public static int getDefaultThemeResource(boolean appBar) {
		return getThemeResource(AppDefaults.defaultTheme, appBar);
	}
	
    public static String getBusinessName(final BaseBusiness business) {
        return business == null ? "" : business.getFancyName();
    }
    
	/**
	 * A null business shows the app name; otherwise the commercial name is used, falling back to
	 * the plain name when it is empty.
	 */
	public static String getDisplayName(final BaseBusiness business) {
		String displayName;
		if (business == null) {
			displayName = ((AppInfo) AppContext.appInfo).getAppName();
		} else {
			displayName = !TextUtils.isEmpty(getBusinessName(business)) ? 
			        getBusinessName(business) : business.getName();
		}
		return displayName;
	}
	
	public static String getCurrentDisplayName() {
	    String displayName;
        // The app name is shown while offline or before the first sync, where lastSync is 0.
        // Otherwise the result is "" when no business is selected.
        if (NetworkState.isOffline() || SessionManager.getInstance().getDevice().getLatestSyncTs() == 0) {
            displayName = ((AppInfo) AppContext.appInfo).getAppName();
        } else {
            final BaseBusiness business = BusinessUtils.getCurrentBusiness();
            displayName = !TextUtils.isEmpty(getBusinessName(business)) ? 
                    getBusinessName(business) : business == null ? 
                            "" : business.getName();
        }
        return displayName;
    }
	
	/**
	 * business must not be null: the display name tolerates null, but the field reads below do
	 * not. Each non-empty field adds one "label: value" line.
	 */
	public static void shareBusiness(Context context, BaseBusiness business) {
		String shareIntentTitle = getDisplayName(business);
		Context appContext = AppContext.context;
		
		String shareBody = getDisplayName(business) + "\n\n";

		if (!TextUtils.isEmpty(business.getMainPhone())) {
			shareBody = StringUtils.newBuilder(shareBody).append(appContext.getString(R.string.phone))
					.append(": ").append(business.getMainPhone()).append("\n").toString();
		}

		if (!TextUtils.isEmpty(business.getContactEmail())) {
			shareBody = StringUtils.newBuilder(shareBody).append(appContext.getString(R.string.email))
					.append(": ").append(business.getContactEmail()).append("\n").toString();
		}

		if (!TextUtils.isEmpty(business.getWebsite())) {
			shareBody = StringUtils.newBuilder(shareBody).append(appContext.getString(R.string.website))
					.append(": ").append(business.getWebsite()).append("\n").toString();
		}

		String address = formatAddress(business);
		if (!TextUtils.isEmpty(address)) {
			shareBody = StringUtils.newBuilder(shareBody).append(appContext.getString(R.string.address))
					.append(": ").append(address).append("\n").toString();
		}

		String coords = "";
		double latitude = business.getLat();
		double longitude = business.getLng();
		// A position of exactly 0,0 counts as unset, so no map link is added.
		if (latitude != 0 || longitude != 0) {
			coords = StringUtils.concat("http://maps.google.com/?q=", StringUtils.concat(
					String.valueOf(latitude), ",", String.valueOf(longitude)));
		}

		if (!TextUtils.isEmpty(coords)) {
			shareBody = StringUtils.newBuilder(shareBody).append(appContext.getString(R.string.where_are_we))
					.append(": ").append(coords).append("\n").toString();
		}

		AppDialogs.shareText(context, shareIntentTitle, shareBody, context.getString(R.string.share_via));
	}

}
