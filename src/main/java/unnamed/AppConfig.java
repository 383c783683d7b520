package unnamed;

import com.ixlara.md.core.data.domainentities.Device;

/**
 * Configuration of this app. {@link #appVersionType} is the one source of the app version type;
 * AppVersionChecks and MDApplication copy it.
 */
public interface AppConfig extends ConfigSource {
    /** This app is the catalog and order manager. */
    Device.AppVersionTypeEnum appVersionType = Device.AppVersionTypeEnum.ECAT_MANAGER;

    /** Address users write to about licences and support. */
    String getContactEmail();
}
