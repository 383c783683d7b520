package unnamed;

import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecat.core.data.domainentities.dtos.ItemParamsDTO;

import java.util.Map;

/**
 * App-wide settings that do not depend on the user (ResourceUtils.getSharedInstance()).
 */
public class AppSettings {
    /**
     * This build carries ads. Screens still hide them while the "no ads" licence feature (1) is
     * licensed.
     */
    public static boolean adsEnabled = true;

    /** True while a valid premium licence is held. */
    public boolean isPremium() {
        return LicenseManager.getValidLicense() != null;
    }

    /**
     * Default item (slide) parameters, keyed by ItemParamsDTO.ParamType. A new map on every call.
     */
    public Map<String, Object> getItemParams() {
        ParamsContainerBase params = new ParamsContainerBase();
        params.setValue(ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS, true);
        params.setValue(ItemParamsDTO.ParamType.SHOW_IMAGE, true);
        params.setValue(ItemParamsDTO.ParamType.SHOW_VIDEO, true);
        params.setValue(ItemParamsDTO.ParamType.TRANSITION_EFFECT_CODE_VALUE, SlideHelper.TransitionEffect.DEFAULT.code);
        params.setValue(ItemParamsDTO.ParamType.TRANSITION_DELAY_MILLIS, 1000);
        params.setValue(ItemParamsDTO.ParamType.SLIDE_DELAY_MILLIS, 5000);
        params.setValue(ItemParamsDTO.ParamType.SHOW_NAME, true);
        params.setValue(ItemParamsDTO.ParamType.SHOW_DESCRIPTION, true);
        params.setValue(ItemParamsDTO.ParamType.SHOW_PRICE, true);
        params.setValue(ItemParamsDTO.ParamType.SHOW_PUBLIC_PROFILE, true);
        return params.getParams();
    }
}
