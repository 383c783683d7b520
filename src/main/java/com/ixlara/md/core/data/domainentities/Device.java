/*
 * Defines the app variant constants and a device identity holder that keeps the ID parts, a UUID,
 * the app variant and an optional custom app id, and turns the variant into a display label.
 */
package com.ixlara.md.core.data.domainentities;

import unnamed.AppInfo2;

public class Device {
    public enum AppVersionTypeEnum {
        RESTO_MENU,
        SAMPLE,
        ECAT_MANAGER,
        ECAT_FINDER,
        ECAT_CUSTOM,
        SLIDE_PLAYER,
        TV_SALE
    }

    public static class DeviceID {

        private String[] deviceIdAsArray;
        private String deviceUUID;
        private Device.AppVersionTypeEnum appVersionType;
        private Integer customAppId;

        /**
         * Stores the given array reference itself, so getDeviceIdAsArray returns that same array
         * and changes through either are shared.
         */
        public DeviceID(String[] deviceIdAsArray, String deviceUUID, Device.AppVersionTypeEnum appVersionType, Integer customAppId) {
            this.deviceIdAsArray=deviceIdAsArray;
            this.deviceUUID=deviceUUID;
            this.appVersionType=appVersionType;
            this.customAppId = customAppId;
        }

        public Device.AppVersionTypeEnum getAppVersionType() {
            return appVersionType;
        }

        /**
         * The label comes from AppInfo2 using both the variant and customAppId. customAppId is an
         * Integer and may be null.
         */
        public String getAppVersionLabel() {
            return AppInfo2.appVersionTypeName(appVersionType, customAppId);
        }

        public String[] getDeviceIdAsArray() {
            return deviceIdAsArray;
        }

        public String getDeviceUuid() {
            return deviceUUID;
        }

    }
}
