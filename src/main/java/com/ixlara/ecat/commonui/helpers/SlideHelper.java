/*
 * Reads slide-show settings stored as JSON under a setting type, picks the catalog items to show
 * and opens a slide player, either as a full-screen activity or as a dialog fragment.
 * startAutoplay hands launchSlidePlayer to AutoplayManager after the configured delay and
 * schedules it again when there are no items yet; playSlides launches at once. PlaySlidesParams
 * holds the settings keyed by numeric codes, supplies defaults partly copied from the item params,
 * and selects items by category, by tags or from the whole root folder. TransitionEffect maps
 * stored codes to labels and page transformers, and SettingValidators builds the checks for
 * numeric setting fields.
 */
package com.ixlara.ecat.commonui.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlara.ecat.commonui.activity.ItemViewV3SliderFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.ItemParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AnimationPageTransformer;
import unnamed.AppContext;
import unnamed.AppInfo;
import unnamed.AutoplayManager;
import unnamed.BusinessUtils;
import unnamed.CodeEnum;
import unnamed.DatabaseHelper;
import unnamed.EntityRepository;
import unnamed.EntryKeyComparator;
import unnamed.FolderUtils;
import unnamed.HorizontalFlipTransformer;
import unnamed.ItemSettingsProvider;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.MenuItemListHelper;
import unnamed.NotEmptyValidator;
import unnamed.NumericRangeValidator;
import unnamed.RegexValidator;
import unnamed.SettingsManager;
import unnamed.SlideAnalytics;
import unnamed.StyledPageTransformer;
import unnamed.Validator;

public class SlideHelper {

    /**
     * Does nothing unless AUTOPLAY is true. The params are parsed once here, and the scheduled
     * runnable keeps using that same object on every run. The stored long delay is narrowed to int
     * before scheduling.
     */
    public static void startAutoplay(final FragmentActivity activity, SettingsDTO.SettingType settingType) {
        final PlaySlidesParams params = loadParams(settingType);
        if (params.getBoolean(PlaySlidesParams.ParamType.AUTOPLAY)) {
            int autoPlayDelay = (int)params.getLong(PlaySlidesParams.ParamType.AUTOPLAY_DELAY_MILLIS);
            AutoplayManager.getInstance().schedule(autoPlayDelay, new Runnable() {
                @Override
                public void run() {
                    boolean started;
                    try {
                        // launchSlidePlayer cancels any pending autoplay first and returns false
                        // only when the item list is empty, so false means there was nothing to
                        // show.
                        started = launchSlidePlayer(activity, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception counts as started, so a launch that throws is reported to
                        // the stack trace but not scheduled again.
                        started = true;
                    }
                    if (!started) {
                        // nothing to show yet: try again with the same delay and task
                        AutoplayManager manager = AutoplayManager.getInstance();
                        // delayMillis and task are read and passed back to schedule while the
                        // manager's monitor is held, so the pair is taken together.
                        synchronized (manager) {
                            manager.schedule(manager.delayMillis, manager.task);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Never returns null. An empty setting string or JSON that Gson cannot parse both fall back to
     * a new PlaySlidesParams, and the parse error is printed and swallowed.
     */
    public static PlaySlidesParams loadParams(SettingsDTO.SettingType settingType) {
        String paramsString = SettingsManager.getStringSetting(settingType);
        PlaySlidesParams params = null;
        if (!TextUtils.isEmpty(paramsString)) {
            try {
                params = new Gson().fromJson(paramsString, PlaySlidesParams.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (params == null) {
            params = new PlaySlidesParams();
        }
        return params;
    }
    
    /**
     * Re-reads and re-parses the stored setting on each call.
     */
    public static String getShortcutName(SettingsDTO.SettingType settingType) {
        PlaySlidesParams params = loadParams(settingType);
        return params.getString(PlaySlidesParams.ParamType.SHORTCUT_NAME);
    }

    /**
     * The boolean from launchSlidePlayer is ignored here, so with no items nothing opens and no
     * retry is scheduled.
     */
    public static void playSlides(FragmentActivity activity, SettingsDTO.SettingType settingType) {
        launchSlidePlayer(activity, loadParams(settingType));
    }

    /**
     * Setting container whose keys are the ParamType codes written as strings, for example "14"
     * for AUTOPLAY_DELAY_MILLIS. It is serialized with Gson both for storage and for passing to
     * the player.
     */
    public static class PlaySlidesParams extends ParamsContainerBase {

        @Override
        public ParamsContainerBase getDefaultParams() {
            // Item display values (image, video, transition, slide delay, name, description,
            // price) are copied from the item params when this runs. They are not linked to them.
            // AppContext.appInfo must be an ItemSettingsProvider or the cast throws.
            ParamsContainerBase params = new ParamsContainerBase();

            params.setValue(ParamType.CATEGORY_GUID, null);
            params.setValue(ParamType.INCLUDE_ALL_ITEMS, true);
            params.setValue(ParamType.INCLUDE_ITEMS_FROM_CATEGORY, false);
            params.setValue(ParamType.INCLUDE_TAGGED_ITEMS, false);
            params.setValue(ParamType.AUTOPLAY, false);
            // Autoplay waits 10000 ms, that is 10 seconds, unless the stored settings override it.
            params.setValue(ParamType.AUTOPLAY_DELAY_MILLIS, 10000);
            params.setValue(ParamType.FULLSCREEN, false);
            params.setValue(ParamType.WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE, 2);
            params.setValue(ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_MESSAGE, AppContext.context.getString(R.string.click_on_screen_to_exit_slide_player));
            params.setValue(ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION, 2);
            params.setValue(ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_DELAY, 20000); //20 sec

            ParamsContainerBase itemParams = ((ItemSettingsProvider) AppContext.appInfo).getItemParams();
            params.setValue(ParamType.SHOW_IMAGE, itemParams.getBoolean(ItemParamsDTO.ParamType.SHOW_IMAGE));
            params.setValue(ParamType.SHOW_VIDEO, itemParams.getBoolean(ItemParamsDTO.ParamType.SHOW_VIDEO));
            params.setValue(ParamType.TRANSITION_EFFECT_CODE_VALUE, itemParams.getLong(ItemParamsDTO.ParamType.TRANSITION_EFFECT_CODE_VALUE));
            params.setValue(ParamType.TRANSITION_DELAY_MILLIS, itemParams.getLong(ItemParamsDTO.ParamType.TRANSITION_DELAY_MILLIS));
            params.setValue(ParamType.SLIDE_DELAY_MILLIS, itemParams.getLong(ItemParamsDTO.ParamType.SLIDE_DELAY_MILLIS));
            params.setValue(ParamType.SHOW_NAME, itemParams.getBoolean(ItemParamsDTO.ParamType.SHOW_NAME));
            params.setValue(ParamType.SHOW_DESCRIPTION, itemParams.getBoolean(ItemParamsDTO.ParamType.SHOW_DESCRIPTION));
            params.setValue(ParamType.SHOW_PRICE, itemParams.getBoolean(ItemParamsDTO.ParamType.SHOW_PRICE));
            return params;
        }

        @Override
        public String toString() {
            // re-insert the parameters in key order before serializing
            Map params = getParams();
            // The entries are copied into a separate list before sorting, so the live map is not
            // reordered while it is being iterated.
            List<Map.Entry> entries = new LinkedList<Map.Entry>(params.entrySet());
            Collections.sort(entries, new EntryKeyComparator());
            Map sortedParams = new LinkedHashMap<>();
            for (Map.Entry entry : entries) {
                sortedParams.put(entry.getKey(), entry.getValue());
            }
            // setParams replaces this object's own map, so toString changes the stored order of
            // the params as a side effect, not just the output.
            setParams(sortedParams);
            // Whole-valued numbers are written without a fraction, so a number written as 10000.0
            // comes out as 10000.
            return new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    // The double is compared with its long value promoted back to double: 2.5
                    // differs from 2 and is written as 2.5, while NaN never equals anything and is
                    // also kept as a double.
                    if (src == src.longValue()) {
                        return new JsonPrimitive(src.longValue());
                    }
                    return new JsonPrimitive(src);
                }
            }).create().toJson(this);
        }
        
        /**
         * The filter branches take precedence in order: category first, then tags, then
         * everything. INCLUDE_ALL_ITEMS is not read here; it only matters by both other flags
         * being false. The result is empty when the category guid is null or unknown, when the tag
         * string is empty, or when the query fails. An empty result makes launchSlidePlayer return
         * false.
         */
        public List<BaseEntity> getItems() {
            List<BaseEntity> itemList = new ArrayList<BaseEntity>();
            MenuItemListHelper.MenuItemFilter menuItemFilterMode = MenuItemListHelper.MenuItemFilter.ITEMS;
            if (getBoolean(ParamType.INCLUDE_ITEMS_FROM_CATEGORY)) {
                String filteringCategoryGuid = getString(ParamType.CATEGORY_GUID);
                Folder filteringFolder = null;
                if (filteringCategoryGuid != null) {
                    filteringFolder = EntityRepository.findByGuid(Folder.class, filteringCategoryGuid);
                }
                if (filteringFolder != null) {
                    itemList = MenuItemListHelper.flattenMenuItems(filteringFolder, menuItemFilterMode, true);
                }
            } else if (getBoolean(ParamType.INCLUDE_TAGGED_ITEMS)) {
                String filteringTags = getString(ParamType.FILTERING_TAGS);
                // With DISABLED the switch below takes its default branch, so the query gets no
                // ORDER BY clause.
                SettingsDTO.ItemListSort nativeItemListSort = SettingsDTO.ItemListSort.DISABLED;

                if (!TextUtils.isEmpty(filteringTags)) {
                    try {
                        Dao dao = DatabaseHelper.getInstance().getDao(Product.class);
                        // Only the id column is selected; getByIds builds the Product list
                        // from these rows.
                        QueryBuilder builder = dao.queryBuilder().selectColumns("id");
                        // ORMLite's Where works as a stack of clauses: the eq and the likes are
                        // pushed, or(n) merges the last n likes, and and(2) joins the isDeleted
                        // test with that group. For tags "red, blue" this yields isDeleted = false
                        // AND (tags LIKE '%red,%' OR tags LIKE '%blue,%') AND the visibility SQL.
                        Where where = builder.where();
                        where.eq("isDeleted", Boolean.FALSE);
                        // items carrying any of the comma separated tags
                        String[] tags = filteringTags.split(",");
                        // Each tag is trimmed and must be followed by a comma in the stored
                        // column. Because LIKE matches substrings, "%red,%" also matches a stored
                        // "darkred,".
                        for (int i = 0; i < tags.length; i++) {
                            where.like("tags", new SelectArg("%" + tags[i].trim() + ",%"));
                        }
                        where.or(tags.length);
                        where.and(2);
                        where.and().raw(MenuItemListHelper.getProductVisibilitySql());
                        if (nativeItemListSort != null) {
                            switch (nativeItemListSort) {
                            case CUSTOM_ASC:
                                builder.orderBy("customOrdering", true);
                                break;
                            case CUSTOM_DESC:
                                builder.orderBy("customOrdering", false);
                                break;
                            case NAME_ASC:
                                builder.orderBy("name", true);
                                break;
                            case NAME_DESC:
                                builder.orderBy("name", false);
                                break;
                            default:
                                break;
                            }
                        }
                        // The generated SQL is logged only in debug mode.
                        if (((AppInfo) AppContext.appInfo).isDebugMode()) {
                            Logger.debug("o8", "List<BaseEntity> getCatalogItemList(String, MenuItemListFilterEnum, ItemListSort) -> generated query:");
                            Logger.debug("o8", builder.prepareStatementString());
                        }
                        // The rows carry only the id column, and getByIds loads the full Product
                        // entities for them.
                        itemList.addAll(EntityRepository.getByIds(Product.class, dao.query(builder.prepare())));
                    } catch (SQLException e) {
                        // The error is logged and reported, not thrown. addAll was never reached,
                        // so the list stays empty.
                        Logger.error("o8", e);
                        AppContext.reportException(e);
                    }
                }
            } else {
                // With no category or tag filter, items are flattened from the root folder.
                itemList = MenuItemListHelper.flattenMenuItems(FolderUtils.getRootFolder(), menuItemFilterMode, false);
            }
            return itemList;
        }

        /**
         * getKey returns the code as a decimal string, and that string is the JSON key in stored
         * settings. A code must therefore stay unchanged, or saved settings lose that value.
         */
        public enum ParamType implements IParam {
            INCLUDE_ALL_ITEMS(3),
            INCLUDE_ITEMS_FROM_CATEGORY(4),
            INCLUDE_TAGGED_ITEMS(5),
            CATEGORY_GUID(7),
            FILTERING_TAGS(8),
            AUTOPLAY(13),
            AUTOPLAY_DELAY_MILLIS(14),
            FULLSCREEN(15),
            SHORTCUT_NAME(16),
            SHOW_AUTHOR_COMPANY_WEBSITE(19),
            WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE(20),
            TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_MESSAGE(21),
            TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION(22),
            TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_DELAY(23),

            SHOW_IMAGE(17),
            SHOW_VIDEO(18),
            TRANSITION_EFFECT_CODE_VALUE(12),
            TRANSITION_DELAY_MILLIS(1),
            SLIDE_DELAY_MILLIS(2),
            SHOW_NAME(9),
            SHOW_DESCRIPTION(10),
            SHOW_PRICE(11);
            
            /**
             * Filled in the static block after all constants exist. SparseArray.put replaces an
             * earlier entry, so a duplicate code would keep only the last constant.
             */
            private static SparseArray<ParamType> codeValueMap = new SparseArray<ParamType>(ParamType.values().length);
            static {
                for (ParamType param : ParamType.values()) {
                    codeValueMap.put(param.mCodeValue, param);
                }
            }
            private ParamType(int codeValue) {
                mCodeValue = codeValue;
            }
            private int mCodeValue;
            @Override
            public String getKey() {
                return String.valueOf(mCodeValue);
            }
        }
    }

    /**
     * Wraps a TransitionEffect so it can appear in a keyed list. The id is the effect's stored
     * code, and the text is its localized label.
     */
    public static class TransitionEffectItem implements IEntityWithKey {
        private TransitionEffect transitionEffect;

        public TransitionEffectItem(TransitionEffect effect) {
            this.transitionEffect = effect;
        }

        public TransitionEffect getTransitionEffect() {
            return transitionEffect;
        }

        @Override
        public int getId() {
            return transitionEffect.code;
        }

        @Override
        public String toString() {
            int resId = transitionEffect.getLabelResId();
            // -2 is the sentinel getLabelResId returns for effects without a label, the
            // UNRECOGNIZED_* constants, so no resource lookup is attempted for it.
            if (resId == -2) {
                return "Unrecognized";
            }
            return AppContext.context.getString(resId);
        }

    }
    
    /**
     * Builds a new list on each call, in display order: RANDOM, then DEFAULT, then the 18 named
     * effects. UNDEFINED and the UNRECOGNIZED_* codes are never offered.
     */
    public static List<TransitionEffectItem> getTransitionEffectItems() {
        List<TransitionEffectItem> transitionEffectItems =new ArrayList<TransitionEffectItem>();

        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.RANDOM));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.DEFAULT));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.ACCORDION));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.BACKGROUND_TO_FOREGROUND));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.FOREGROUND_TO_BACKGROUND));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.CUBE_IN));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.CUBE_OUT));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.DEPTH));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.FADE));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.FLIP_HORIZONTAL));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.FLIP_HORIZONTAL_ZOOM_OUT));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.FLIP_VERTICAL));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.ROTATE_DOWN));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.ROTATE_UP));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.SCALE_IN_OUT));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.STACK));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.TABLET));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.ZOOM_IN));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.ZOOM_OUT));
        transitionEffectItems.add(new TransitionEffectItem(TransitionEffect.ZOOM_OUT_SLIDE));

        return transitionEffectItems;
    }

    /**
     * The code is the value stored as TRANSITION_EFFECT_CODE_VALUE. Codes 28 to 40 have
     * placeholder constants, so codeMap resolves them to an effect instead of null.
     */
    public static enum TransitionEffect implements CodeEnum {
        UNDEFINED(-1),
        DEFAULT(1),
        RANDOM(2),
        ACCORDION(10),
        BACKGROUND_TO_FOREGROUND(11),
        FOREGROUND_TO_BACKGROUND(12),
        CUBE_IN(13),
        CUBE_OUT(14),
        DEPTH(15),
        FADE(16),
        FLIP_HORIZONTAL(17),
        FLIP_HORIZONTAL_ZOOM_OUT(18),
        FLIP_VERTICAL(19),
        ROTATE_DOWN(20),
        ROTATE_UP(21),
        SCALE_IN_OUT(22),
        STACK(23),
        TABLET(24),
        ZOOM_IN(25),
        ZOOM_OUT(26),
        ZOOM_OUT_SLIDE(27),
        UNRECOGNIZED_28(28),
        UNRECOGNIZED_29(29),
        UNRECOGNIZED_30(30),
        UNRECOGNIZED_31(31),
        UNRECOGNIZED_32(32),
        UNRECOGNIZED_33(33),
        UNRECOGNIZED_34(34),
        UNRECOGNIZED_35(35),
        UNRECOGNIZED_36(36),
        UNRECOGNIZED_37(37),
        UNRECOGNIZED_38(38),
        UNRECOGNIZED_39(39),
        UNRECOGNIZED_40(40);

        public int code;
        /**
         * Lookup from stored code to constant: codeMap.get(16) gives FADE, while a code with no
         * constant, such as 5, gives null from SparseArray.
         */
        public static SparseArray<TransitionEffect> codeMap = new SparseArray<TransitionEffect>(TransitionEffect.values().length);
        static {
            for (TransitionEffect effect : TransitionEffect.values()) {
                codeMap.put(effect.code, effect);
            }
        }
        TransitionEffect(int code) {
            this.code = code;
        }
        /**
         * Each labelled constant returns its string resource id. Only the UNRECOGNIZED_* constants
         * fall to -2, which TransitionEffectItem.toString turns into "Unrecognized".
         */
        public int getLabelResId() {
            switch(this) {
            case UNDEFINED:
                return R.string.undefined;
            case DEFAULT:
                return R.string.transition_effect_default;
            case RANDOM:
                return R.string.transition_effect_random;
            case ACCORDION:
                return R.string.transition_effect_accordion;
            case BACKGROUND_TO_FOREGROUND:
                return R.string.transition_effect_background_to_foreground;
            case CUBE_IN:
                return R.string.transition_effect_cube_in;
            case CUBE_OUT:
                return R.string.transition_effect_cube_out;
            case DEPTH:
                return R.string.transition_effect_depth;
            case FADE:
                return R.string.transition_effect_fade;
            case FLIP_HORIZONTAL:
                return R.string.transition_effect_flip_horizontal;
            case FLIP_HORIZONTAL_ZOOM_OUT:
                return R.string.transition_effect_flip_horizontal_zoom_out;
            case FLIP_VERTICAL:
                return R.string.transition_effect_flip_vertical;
            case FOREGROUND_TO_BACKGROUND:
                return R.string.transition_effect_foreground_to_background;
            case ROTATE_DOWN:
                return R.string.transition_effect_rotate_down;
            case ROTATE_UP:
                return R.string.transition_effect_rotate_up;
            case SCALE_IN_OUT:
                return R.string.transition_effect_scale_in_out;
            case STACK:
                return R.string.transition_effect_stack;
            case TABLET:
                return R.string.transition_effect_tablet;
            case ZOOM_IN:
                return R.string.transition_effect_zoom_in;
            case ZOOM_OUT:
                return R.string.transition_effect_zoom_out;
            case ZOOM_OUT_SLIDE:
                return R.string.transition_effect_zoom_out_slide;
            default:
                return -2;
            }
        }
        /**
         * Never returns null. DEFAULT, RANDOM, UNDEFINED and every UNRECOGNIZED_* code share the
         * default branch's StyledPageTransformer(3), so RANDOM gets no random choice here. A new
         * object is created on each call.
         */
        public ViewPager.PageTransformer createPageTransformer() {
            ViewPager.PageTransformer transformer = null;
            switch(this) {
            case ACCORDION:
                transformer = new StyledPageTransformer(1);
                break;
            case BACKGROUND_TO_FOREGROUND:
                transformer = new AnimationPageTransformer(0);
                break;
            case CUBE_IN:
                transformer = new StyledPageTransformer(2);
                break;
            case CUBE_OUT:
                transformer = new AnimationPageTransformer(1);
                break;
            case DEPTH:
                transformer = new AnimationPageTransformer(2);
                break;
            case FADE:
                transformer = new StyledPageTransformer(4);
                break;
            case FLIP_HORIZONTAL:
                transformer = new AnimationPageTransformer(3);
                break;
            case FLIP_HORIZONTAL_ZOOM_OUT:
                transformer = new StyledPageTransformer(0);
                break;
            case FLIP_VERTICAL:
                transformer = new AnimationPageTransformer(4);
                break;
            case FOREGROUND_TO_BACKGROUND:
                transformer = new StyledPageTransformer(5);
                break;
            case ROTATE_DOWN:
                transformer = new AnimationPageTransformer(5);
                break;
            case ROTATE_UP:
                transformer = new StyledPageTransformer(6);
                break;
            case SCALE_IN_OUT:
                transformer = new AnimationPageTransformer(6);
                break;
            case STACK:
                transformer = new StyledPageTransformer(7);
                break;
            case TABLET:
                transformer = new HorizontalFlipTransformer();
                break;
            case ZOOM_IN:
                transformer = new AnimationPageTransformer(7);
                break;
            case ZOOM_OUT:
                transformer = new AnimationPageTransformer(8);
                break;
            case ZOOM_OUT_SLIDE:
                transformer = new StyledPageTransformer(8);
                break;
            case DEFAULT:
            case RANDOM:
            case UNDEFINED:
            default:
                transformer = new StyledPageTransformer(3);
                break;
            }
            return transformer;
        }
    }


    public static class SettingValidators {
        /**
         * Returns a new array with localized messages on each call, so AppContext.context must be
         * set first.
         */
        public static Validator[] createSettingValidators() {
            // The regex accepts any run of digits, dots, commas and minus signs, so "1,5" passes
            // and so does "--". An empty string also passes the regex, but NotEmptyValidator
            // rejects it.
            return new Validator[] {
                    new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                    new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "([0-9]|[\\.\\,\\-])*"),
                    new NumericRangeValidator(AppContext.context.getString(R.string.invalid_numeric_range_error_message), -2147483, 2147483)
            };
        }
    }

    /**
     * Cancels any scheduled autoplay before anything else, so a manual launch also stops a pending
     * one. getItems runs the full item query only to test for emptiness; the player receives the
     * params as JSON, not the items.
     */
    public static boolean launchSlidePlayer(FragmentActivity activity, PlaySlidesParams params) {
        
        AutoplayManager.getInstance().cancel();

        if (params.getItems().size() <= 0) {
            //there are no items to show, so autoplay failed
            return false;
        }
        
        // Full screen needs both the FULLSCREEN setting and a license returned by LicenseManager.
        // Without the license the dialog path is used even when FULLSCREEN is set.
        boolean licensed = LicenseManager.getLicense(73) != null;

        if (params.getBoolean(SlideHelper.PlaySlidesParams.ParamType.FULLSCREEN) && licensed) {
            Intent intent = new Intent(activity, ItemViewV3SliderFragmentActivity.class);
            // Both paths pass the params under the same key using plain Gson, not the overridden
            // toString, so key order and number formatting follow Gson's defaults.
            intent.putExtra("PLAY_SLIDES_PARAMS_KEY", new Gson().toJson(params));
            // NO_HISTORY keeps the player activity out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(intent);
        } else {
            int themeStyle = BusinessUtils.getThemeStyle();
            String playSlideParamsString = new Gson().toJson(params);

            SlideAnalytics playslideFragment = new SlideAnalytics();
            String fragmentTag = SlideAnalytics.TAG;

            Bundle args = new Bundle();
            args.putInt("THEME", themeStyle);
            args.putString("PLAY_SLIDES_PARAMS_KEY", playSlideParamsString);
            // The dialog path always hides the license indicator.
            args.putBoolean("SHOW_LICENSE_INDICATOR_KEY", false);
            playslideFragment.setArguments(args);

            // Locking on the class keeps the remove and show of two concurrent launches from
            // interleaving. Any dialog with the same tag is removed in the same transaction, so at
            // most one player dialog stays shown.
            synchronized (SlideAnalytics.class) {
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragmentDialog = fm.findFragmentByTag(fragmentTag);
                if (fragmentDialog != null) {
                    transaction.remove(fragmentDialog);
                }
                transaction.addToBackStack(null);
                // Showing is skipped while the activity is finishing, and any exception from show
                // is reported instead of thrown.
                if (!activity.isFinishing()) {
                    try {
                        playslideFragment.show(transaction, fragmentTag);
                    } catch (Exception e) {
                        AppContext.reportException(e);
                    }
                }
            }
        }
        // Returns true whenever items exist, even if the dialog was skipped because the activity
        // was finishing, so autoplay does not retry that case.
        return true;
    }

}
