/*
 * Resolves, caches and switches the business the app is working with, and serves its parameters,
 * falling back to a lazily built default business when none is current. getCurrentBusiness
 * compares the cached business with the user and business guids held by the session device. On a
 * mismatch it queries the repository again, and if that finds nothing it takes the row flagged
 * isTheCurrent. setCurrentBusiness and removeBusiness change the session guid, the flag and the
 * cache together under the class lock. Parameter getters, theme lookup, image and background
 * loading, display names and sharing all read through getCurrentBusiness, so each follows a
 * session change on its next call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlara.ecat.core.data.domainentities.BaseBusiness;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BusinessUtils {

    /**
     * Default business cached instance
     */
    public static Business defaultBusiness;

    /**
     * Mantains a cached version of the Current business
     */
    public static Business cachedBusiness;


    /**
     * Creates the Default business Object
     */
    public static Business createDefaultBusiness() {

        // Builds a business owned by the session user, with texts from string resources, the
        // default menu and the parameter set below; it is not saved here, and getDefaultBusiness
        // calls it only once.
        Business b = new Business();
        b.setUserGuid(SessionManager.getInstance().getDevice().getUserGuid());
        b.setName(AppContext.context.getString(R.string.default_business_name));
        b.setFancyName("");
        b.setDescription(AppContext.context.getString(R.string.default_business_description));
        b.setAddress("");

        b.setMenu(MenuItemListHelper.getDefaultMenu());

        // default configurations
        BusinessParamsDTO bParams = new BusinessParamsDTO();
        // These values are what getParams, getParamValue and getBooleanParam return while no
        // business is current; for example prices show on the private profile but not the public
        // one, and amounts use 2 decimal digits with '.' and ','.
        bParams.setValue(BusinessParamsDTO.ParamType.CATALOG_NAME_TO_SHOW, AppContext.context.getString(R.string.our_catalog));
        bParams.setValue(BusinessParamsDTO.ParamType.COLOR_THEME, AppDefaults.defaultTheme.colorValue);
        bParams.setValue(BusinessParamsDTO.ParamType.CATALOG_LAYOUT, 2);
        bParams.setValue(BusinessParamsDTO.ParamType.ROWS_OF_ITEMS_PER_CATEGORY, 2);
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_SPLASH_BUSINESS_DESCRIPTION, true);
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_SPLASH_BUSINESS_ICON, true);
        // The symbol gets a trailing space, the same format getCurrencySymbol falls back to, so a
        // symbol and an amount print as, for example, '$ 10'.
        bParams.setValue(BusinessParamsDTO.ParamType.CURRENCY_SYMBOL, DefaultDateFormat.getCurrencySymbol() + " ");
        bParams.setValue(BusinessParamsDTO.ParamType.DECIMAL_SEPARATOR, ".");
        bParams.setValue(BusinessParamsDTO.ParamType.DECIMAL_DIGITS, 2);
        bParams.setValue(BusinessParamsDTO.ParamType.THOUSANDS_SEPARATOR, ",");
        bParams.setValue(BusinessParamsDTO.ParamType.CONTACT_EMAIL, "");
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_PRICES_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.SHOW_PRICES_PUBLIC_PROFILE, false);
        bParams.setValue(BusinessParamsDTO.ParamType.WORKFLOW_FOR_TAKING_ORDERS_PRIVATE_PROFILE, 0);
        bParams.setValue(BusinessParamsDTO.ParamType.WORKFLOW_FOR_TAKING_ORDERS_PUBLIC_PROFILE, 0);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE, false);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PUBLIC_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PRIVATE_PROFILE, true);
        bParams.setValue(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PUBLIC_PROFILE, true);

        b.setBusinessParams(bParams);

        return b;
    }

    /**
     * Returns a hardcoded list of the Entity classes whose data is removed along with the current business
     */
    public static <T extends BaseEntity> List<Class<T>> getEntityClasses() {

        // The unchecked casts let Table, Order and OrderItem share one element type; callers use
        // them only as class tokens for the repository.
        List<Class<T>> classes = new ArrayList<>();

        classes.add((Class<T>) Table.class);
        classes.add((Class<T>) Order.class);
        classes.add((Class<T>) OrderItem.class);

        return classes;
    }

    public static void deleteAllData() {

        // Loads every stored row of each listed class and deletes them with one call per class, so
        // tables, orders and order items are gone before the order manager is reset.
        for (Class cls : getEntityClasses()) {

            List<BaseEntity> entities = (List<BaseEntity>) EntityRepository.getAll(cls);
            EntityRepository.deleteAll(entities, false);
        }

        // restore Order manager to it's default state
        OrderManager2.reset();

    }


    /**
     * The current-business check runs before the delete, while the session still holds the removed
     * guid; only when the removed business was current are local data wiped, its flag cleared, and
     * the cache and session guid emptied.
     */
    public static void removeBusiness(Business business, boolean hardDelete) {

        boolean wasCurrent = getCurrentBusiness() != null && getCurrentBusiness().getGuid().equals(business.getGuid());
        if (wasCurrent) {
            // The flag is cleared on the entity before it is handed to deleteEntity below.
            deleteAllData();
            business.setTheCurrent(false);
        }


        EntityRepository.deleteEntity(business, hardDelete);

        if (wasCurrent) {
            synchronized (BusinessUtils.class) {
                cachedBusiness = null;
                // With the cache null and the session business guid empty, the next
                // getCurrentBusiness call misses the cache and repeats its lookup.
                SessionManager.getInstance().getDevice().setBusinessGuid("");
                SessionManager.getInstance().save();
            }
        }
    }


    /**
     * Enum for keeping the ThemeColor codes
     */
    public enum ThemeColor {
        /**
         * Each colorValue equals the constant's ordinal, which getThemeResource relies on when it
         * switches on ordinal().
         */
        BRICK(0), GRAY(1), FUCHSIA(2), RED(3), BLUE(4), VIOLET(5), GREEN(6), ORANGE(7);

        /**
         * Maps a stored COLOR_THEME number back to its constant; a number with no constant yields
         * null from get, which getThemeResource turns into the default theme.
         */
        public static SparseArray<ThemeColor> colorsByValue = new SparseArray<>(ThemeColor.values().length);

        static {
            for (ThemeColor about : ThemeColor.values()) {
                colorsByValue.put(about.colorValue, about);
            }
        }


        /**
         * The number stored in the COLOR_THEME parameter, for example 4 for BLUE.
         */
        public int colorValue;

        ThemeColor(int colorValue) {
            this.colorValue = colorValue;
        }

    }

    /**
     * Returns if this param is boolean truthy value
     */
    public static boolean getBooleanParam(BusinessParamsDTO.ParamType pt) {

        // Falls back to the default business parameters when no business is current, so
        // SHOW_PRICES_PUBLIC_PROFILE reads the false set in createDefaultBusiness until a business
        // is selected.
        boolean result;

        if (getCurrentBusiness() != null)
            result = getCurrentBusiness().getBusinessParams().getBoolean(pt);
        else
            result = getDefaultBusiness().getBusinessParams().getBoolean(pt);

        return result;
    }


    /**
     * Returns the currency symbol used by the given business
     */
    public static String getCurrencySymbol(Business business) {

        // A null business and an empty stored symbol both fall back to the DefaultDateFormat
        // symbol plus a space.
        String currency = null;

        if (business != null) {
            currency = business.getBusinessParams().getString(BusinessParamsDTO.ParamType.CURRENCY_SYMBOL);
        }

        if (TextUtils.isEmpty(currency))
            currency = DefaultDateFormat.getCurrencySymbol() + " ";

        return currency;
    }


    /**
     * Returns the current business
     */
    public static synchronized Business getCurrentBusiness() {

        // The method is synchronized on the class, the same lock removeBusiness and
        // setCurrentBusiness take when they clear the cache, so no lookup runs while they update
        // it.
        DeviceDTO sessionDevice = SessionManager.getInstance().getDevice();

        // The cache is reused only when both its user guid and guid equal the session device's; a
        // different logged-in user or a business switch recorded in the session triggers a fresh
        // lookup.
        if (cachedBusiness == null || !cachedBusiness.getUserGuid().equals(sessionDevice.getUserGuid())
                || !cachedBusiness.getGuid().equals(sessionDevice.getBusinessGuid())) {


            Business b = null;

            // find first the app business by unique combination of guids (userguid/guid)
            List<ColumnCondition> cc = new ArrayList<>();
            cc.add(new ColumnCondition("userGuid", sessionDevice.getUserGuid(), 1));
            cc.add(new ColumnCondition("guid", sessionDevice.getBusinessGuid(), 1));

            // Filtering on both guids means a business with the right guid but another owner is
            // not picked; if several rows match, the first is taken.
            List<Business> businessList = (List<Business>) EntityRepository.queryByFilters(Business.class, cc);

            b = businessList.size() > 0 ? businessList.get(0) : null;


            // if not found, maybe the device was resetted and the session has changed.
            // so in that case, find the unique business flagged as the current one..
            if (b == null) {
                Business bc = findCurrentBusiness();
                b = bc != null ? bc : b; // only replace b with something valid !!
            }

            // A null result is cached as well, so while nothing is found every call repeats both
            // queries.
            cachedBusiness = b;

            // The config value is rewritten on every fresh lookup, with the guid or an empty
            // string, so it always follows the cache.
            if (cachedBusiness != null) {
                // session has changed, update business param value
                AppContext.putConfigValue(5, cachedBusiness.getGuid());
            }
            else {
                AppContext.putConfigValue(5, "");
            }
        }


        return cachedBusiness;
    }

    /**
     * Searches the business flagged as the current one
     */
    public static Business findCurrentBusiness() {

        // Returns the first row whose isTheCurrent column is true, or null when no row is flagged.
        List<Business> bc = (List<Business>) EntityRepository.queryByFilter(Business.class,  new ColumnCondition("isTheCurrent", true, 1));

        return bc.size() > 0 ? bc.get(0) : null;
    }

    /**
     * Returns the Default Business object
     */
    public static synchronized Business getDefaultBusiness(){

        // The default is built once; its user guid and texts are fixed at that moment, so a later
        // change of session user is not reflected in it.
        if(defaultBusiness == null){
            defaultBusiness = createDefaultBusiness();
        }
        return defaultBusiness;
    }



    /**
     * Return the default Tax Object of the current params, returns null if there's none
     */
    public static Tax getEnabledTax(){

        // Returns the first tax flagged default in the current or default parameters; a null list
        // or no flagged tax gives null.
        if (getParams().getTaxList() != null) {
            for (Tax tax : getParams().getTaxList()) {
                if (tax.isDefault()) {
                    return tax;
                }
            }
        }
        return null;
    }

    /**
     * Returns the Current Business Params.
     * In case there's no current business, the default business params are returned.
     */
    public static BusinessParamsDTO getParams(){

        // With a valid cache, the second getCurrentBusiness call returns the same object without a
        // query.
        return getCurrentBusiness() != null
                ? getCurrentBusiness().getBusinessParams()
                : getDefaultBusiness().getBusinessParams();
    }


    /**
     * Returns the string param value of the current business, or the default param if there's
     * no current business
     */
    public static String getParamValue(BusinessParamsDTO.ParamType pt){

        // Same fallback as getParams, reading one parameter as a string.
        return getCurrentBusiness() != null
                ? getCurrentBusiness().getBusinessParams().getString(pt)
                : getDefaultBusiness().getBusinessParams().getString(pt);
    }


    /**
     * Sets a new "current business" in the application.
     *
     * @param value The new business to be set
     */
    public static void setCurrentBusiness(Business value) {

        // process only if new value is different from the current business

        if (value != null && value.getId() > 0) {

            // Only a saved business (id above 0) whose guid differs from the current one is
            // applied; null, an unsaved business, or the current one again leaves everything
            // unchanged.
            BaseEntity currentBusiness = getCurrentBusiness();

            if (currentBusiness == null || !value.getGuid().equals(currentBusiness.getGuid())) {

                // The session write and the flag change happen under the class lock that
                // getCurrentBusiness holds, so a lookup cannot run between the cleared cache and
                // the new session guid.
                synchronized (BusinessUtils.class) {

                    cachedBusiness = null;  // fuerza null

                    // persist business value on Session
                    SessionManager.getInstance().getDevice().setBusinessGuid(value.getGuid());

                    // reset business last sync date last date
                    SessionManager.getInstance().getDevice().setBusinessLastSyncTs(0);

                    // update the session device
                    SessionManager.getInstance().save();

                    // clear label current and mark given business as current
                    markCurrentBusiness(value);
                }

                // reset the LocationForGuestOrders
                SettingsManager.setSetting(SettingsDTO.SettingType.LOCATION_FOR_GUEST_ORDERS_GUID, null);

                // notify the current Business change
                SettingsManager.getInstance().save();
            }
        }
    }



    /**
     * The received Business Object is marked (and stored) as the current Business.
     * At the same time, if there's an older business marked as the current, it's flag is reseted.
     * @param value The Business that will be marked as Current one...
     */
    public static void markCurrentBusiness(Business value) {

        // ensures only one business is marked as the current its flag is reseted
        List<Business> currentBusinessList = (List<Business>) EntityRepository.queryByFilter(Business.class,  new ColumnCondition("isTheCurrent", true, 1));
        // Only the first flagged row found is cleared, and it is saved as false before the new
        // flag is set.
        Business currentBusinessEntity = (currentBusinessList.size() > 0) ? currentBusinessList.get(0) : null;

        if (currentBusinessEntity != null) {
            currentBusinessEntity.setTheCurrent(false);
            EntityRepository.saveEntity(currentBusinessEntity, false);
        }

        // marks the given business as Current
        value.setTheCurrent(true);
        // Saving persists the new flag; setCurrentBusiness only gets here for an entity with an id
        // above 0.
        EntityRepository.saveEntity(value, false);
    }


    /**
     * If the current business is null but there's only one business stored in local
     * database, then automatically set that business as the "current" one.
     *
     * @return false if recovery process couldn't be executed, true otherwise.
     */
    public static boolean restoreSingleBusiness() {

        // A business that is already current counts as success, so result stays true.
        boolean result = true;

        // Clearing the cache first forces getCurrentBusiness to query the repository instead of
        // returning a stale copy.
        cachedBusiness = null;
        Business currentBusiness = getCurrentBusiness();

        if (currentBusiness == null) {

            // A null filter fetches every stored business; only exactly one row leads to recovery,
            // while 0 or 2 rows return false.
            List<Business> shops = (List<Business>) EntityRepository.queryWithFilter(Business.class, null);

            if (shops.size() == 1) {

                // there's only one shop, let's recover it
                Business recovered = shops.get(0);
                MenuItemListHelper.invalidateMenu(recovered.getMenu());
                setCurrentBusiness(recovered);
                result = true;

            } else {
                // When 0, 2 or more shops, nothing is recovered
                result = false;
            }
        }

        return result;
    }

	
	/**
	 * Returns true only when an account is active and a business is current. With no business it
	 * shows an information dialog whose callback opens the business selection screen, and it
	 * returns false at once without waiting for the user.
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
						// The app configuration is cast to ActivityRouter to build the selection
						// intent.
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
	 * Binds the current business icon to imageView: the default drawable when there is no image
	 * URL, a bitmap that ImageLoader2 returns at once, or the default first and then an
	 * asynchronous load that reports through ImageCallback. Returns false when context is null or
	 * there is no URL, true otherwise.
	 */
	public static boolean loadBusinessImage(Context context, EntityImage.ClientImageType imageType, ImageView imageView, int defaultImageId) {
	    EntityImage entityImage = null;
        if (BusinessUtils.getCurrentBusiness() != null) {
            entityImage = BusinessUtils.getCurrentBusiness().getIconImage();
        }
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
            if (bitmap == null) {
                // The Handler binds to the calling thread's Looper, so the callback can post back
                // to it; this method must therefore run on a thread with a Looper, such as the UI
                // thread.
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

	/**
	 * Uses the decor root view when the activity has a window, otherwise null; in that case
	 * defaultBackground is dropped, so applyViewBackground never calls setBackground on a null
	 * view.
	 */
	public static void applyActivityBackground(Activity activity, final boolean blur, Drawable defaultBackground) {
        View rootView = null;
		if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
			rootView = activity.getWindow().getDecorView().getRootView();
		}
		applyViewBackground(rootView, blur, rootView != null ? defaultBackground : null);
	}
	
	/**
	 * With a background image URL, the image is loaded into view at the view's size; without one,
	 * the view gets defaultBackground or, failing that, a blurred capture of itself.
	 */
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
		        // Blurred images are requested at a quarter of each dimension, for example
		        // 1080x1920 becomes 270x480.
		        if (blur) {
		            size = new ImageLoader2.ImageSize(size.width / 4, size.height / 4);
		        }
			    // Before layout the view may measure 0x0; loading then waits for a global layout
			    // pass through ImageLayoutListener.
			    if (size.hasArea()) {
	                ImageLoader.loadInto(view, resource, type2, size);
			    } else {
			        ViewTreeObserver observer = view.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ImageLayoutListener(view, blur, resource, type2));
	            }
			}
		} else {
			if (defaultBackground != null) {
				view.setBackground(defaultBackground);
			} else {
				int width = 0;
				int height = 0;
				// Explicit layout sizes take precedence; MATCH_PARENT and WRAP_CONTENT are
				// negative constants, so for them the measured size is used.
				if (view != null && view.getLayoutParams() != null) {
					width = view.getLayoutParams().width > 0 ? 
								view.getLayoutParams().width : 
									view.getWidth();
					height = view.getLayoutParams().height > 0 ? 
							view.getLayoutParams().height : 
								view.getHeight();
				}
				// The product is positive only when both sides are; otherwise the capture is
				// deferred to BackgroundListener after layout.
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
	 * A session device with an empty UUID is treated the same as having no network.
	 */
	public static boolean isOfflineMode() {
		return NetworkState.isOffline() || 
				TextUtils.isEmpty(SessionManager.getInstance().getDevice().getDeviceUUID());
	}
	
	/**
	 * Joins address, city, state and country with ', ', skipping empty parts; address 'Main 1' and
	 * country 'Spain' give 'Main 1, Spain', and a null business or all-empty parts give ''.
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
			// Every appended part ends with ', ', so removing two characters takes off only the
			// last separator.
			if (text.length() != 0) {
				text = text.substring(0, text.length() - 2);
			}
		}
		return text;
	}

	/**
	 * Reads COLOR_THEME as a long and looks up its constant, always choosing the app-bar style; a
	 * value with no constant gives null, which getThemeResource maps to the default theme.
	 */
	public static int getThemeStyle() {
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
		// ordinal() equals colorValue for every constant, so case 3 is RED; these cases must be
		// kept in step if the constants are reordered.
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
		// FUCHSIA (ordinal 2) has no case of its own and lands here.
		default:
			return appBar ? 
					R.style.Theme_MenuDroid_Fuchsia : 
						R.style.Theme_MenuDroid_Fuchsia_NoTitle;
		}
	}

	public static int getDefaultThemeResource(boolean appBar) {
		return getThemeResource(AppDefaults.defaultTheme, appBar);
	}
	
    /**
     * Returns only the fancy name, which createDefaultBusiness sets to ''; getDisplayName falls
     * back to the plain name when it is empty.
     */
    public static String getBusinessName(final BaseBusiness business) {
        return business == null ? "" : business.getFancyName();
    }
    
	/**
	 * A null business shows the app name instead.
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
        // Shows the app name while offline or before any sync (latest sync timestamp 0); otherwise
        // the fancy name, then the plain name, or '' when no business is current.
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
	 * Builds a plain-text card: the display name and a blank line, then a 'label: value' line for
	 * each non-empty phone, email, website and address, plus a map link when coordinates are set,
	 * and opens the share chooser.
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
		// Coordinates 0,0 count as unset; a single nonzero component, such as lat 40.4 with lng 0,
		// still produces the link.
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
