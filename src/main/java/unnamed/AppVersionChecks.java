package unnamed;

import com.ixlara.md.core.data.domainentities.Device;

/**
 * <h3>Class Description</h3> <p>Implements the {@link AppVersionPolicy} interface with checks
 * according to the application category version enum code.</p> <h3>Collaborations</h3>
 * <ul>
 *     <li>{@link Device.AppVersionTypeEnum}</li>
 * </ul>
 */
public abstract class AppVersionChecks implements AppVersionPolicy {
    /**
     * The app version type of this app.
     */
    public final static Device.AppVersionTypeEnum appVersionType;
    static {
        // Read once when the class loads, so later changes to AppConfig are not seen.
        appVersionType = AppConfig.appVersionType;
    }
    /**
     * Tells whether the app version is the finder or the custom type.
     *
     * @return the TRUE when the app is finder or custom app version otherwise FALSE.
     */
    public boolean isFinderOrCustom() {

        // Any other type, including null, gives false.
        return (appVersionType == Device.AppVersionTypeEnum.ECAT_FINDER || appVersionType == Device.AppVersionTypeEnum.ECAT_CUSTOM);

    }

    /**
     * Same condition as isManagerOrRestoMenu, so both always agree.
     */
    public boolean isRestoMenuOrManager() {

        return (appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER);

    }

    /**
     * Tells whether the app version is Manager or RestoMenu.
     *
     * @return the TRUE when the app is manager or resto menu std app version otherwise FALSE.
     */
    public boolean isManagerOrRestoMenu() {

        return (appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER);

    }
}
