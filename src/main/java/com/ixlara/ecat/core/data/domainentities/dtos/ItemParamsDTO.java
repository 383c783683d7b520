/*
 * Supplies item display parameters: the default set is copied into a fresh ParamsContainerBase
 * from the app settings, and ParamType names each parameter and gives it a numeric key.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;

import unnamed.AppContext;
import unnamed.ItemSettingsProvider;

public class ItemParamsDTO extends ParamsContainerBase {

  /**
   * Builds a new container on every call from the app-wide item params. AppContext.appInfo must
   * be an ItemSettingsProvider, or the cast throws ClassCastException.
   */
  @Override
  public ParamsContainerBase getDefaultParams() {
    ParamsContainerBase paramsContainer = new ParamsContainerBase();
    paramsContainer.setParams(((ItemSettingsProvider) AppContext.appInfo).getSettings().getItemParams());
    return paramsContainer;
  }

  public enum ParamType implements IParam {
    USE_DEFAULT_PARAMS          (1),
    SHOW_IMAGE                  (2),
    SHOW_VIDEO                  (3),
    TRANSITION_EFFECT_CODE_VALUE(4),
    TRANSITION_DELAY_MILLIS     (5),
    SLIDE_DELAY_MILLIS          (6),
    SHOW_NAME                   (7),
    SHOW_DESCRIPTION            (8),
    SHOW_PRICE                  (9),
    SHOW_PUBLIC_PROFILE         (51);

    private int mCodeValue;
    /**
     * The map is sized to the number of constants and filled by the static block below; Java
     * creates the enum constants before this initializer runs, so values() is already complete
     * here.
     */
    private static SparseArray<ParamType> codeValueMap = new SparseArray<>(values().length);

    static {
      for (ParamType type : ParamType.values()) {
        codeValueMap.put(type.mCodeValue, type);
      }
    }

    ParamType(int codeValue) {
      mCodeValue = codeValue;
    }

    /**
     * Keys are the decimal code as text, so SHOW_PRICE maps to "9" and SHOW_PUBLIC_PROFILE to
     * "51"; the code values form the key, not the ordinals.
     */
    @Override
    public String getKey() {
      return String.valueOf(mCodeValue);
    }
  }

}
