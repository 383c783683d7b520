/*
 * Keeps a string-keyed map of option values with typed accessors over it, and subclasses supply
 * defaults by overriding getDefaultParams. Every accessor goes through getParams, which creates
 * the map on first use and copies in missing default keys.
 */
package com.ixlara.ecat.core.data.domainentities;

import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;

import java.util.HashMap;
import java.util.Map;

public class ParamsContainerBase {
    public interface IParam {
        String getKey(); ;
    }
    public Map<String, Object> getParams() {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // Defaults are merged only when the default map has more entries than the current one.
        // With Modifier's two defaults, a map holding "1" plus one unrelated key already has two
        // entries, so "2" is never added. getDefaultParams builds a new container on each call
        // here.
        if (getDefaultParams() != null && getDefaultParams().getParams().size() > params.size()) {
            for(Map.Entry<String, Object> defaultParam : getDefaultParams().getParams().entrySet()) {
                if (!params.containsKey(defaultParam.getKey())) {
                    params.put(defaultParam.getKey(), defaultParam.getValue());
                }
            }
        }
        return params;
    }
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
    public String getString(IParam paramType) {
        Object paramValue = getParams().get(paramType.getKey());
        return (String) paramValue;
    }
    public void setValue(IParam paramType, Object value) {
        getParams().put(paramType.getKey(), value);
    }
    public boolean getBoolean(IParam paramType) {
        Boolean boolValue = (Boolean) getValue(paramType);
        // A missing key gives false. A value that is not a Boolean throws ClassCastException.
        return boolValue == null ? false : boolValue.booleanValue();
    }
    public float getFloat(IParam paramType) {
        // The cast accepts only BusinessParamsDTO.ParamType keys. The value is parsed from its
        // text form: Integer 3 gives 3.0, "2.5" gives 2.5 and a missing key gives 0. A non-numeric
        // string throws NumberFormatException.
        Object paramValue = getParams().get(((BusinessParamsDTO.ParamType) paramType).getKey());
        if (paramValue == null) {
            paramValue = 0F;
        }
        return Double.valueOf(String.valueOf(paramValue)).floatValue();
    }
    public long getLong(IParam paramType) {
        Object paramValue = getParams().get(paramType.getKey());
        if (paramValue == null) {
            paramValue = 0L;
        }
        // Parsed as a double and then truncated, so "2.9" gives 2.
        return Double.valueOf(String.valueOf(paramValue)).longValue();
    }
    public Object getValue(IParam paramType) {
        return getParams().get(paramType.getKey());
    }
    public ParamsContainerBase getDefaultParams() {
        return null;
    }
    private Map<String, Object> params;
}
