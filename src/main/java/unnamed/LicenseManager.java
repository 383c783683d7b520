/*
 * Decides whether a feature is licensed by picking, for a numeric license type, the
 * latest-expiring license from the server-provided user, device, compilation and business lists,
 * then checking its expiry and an offline clock check. resolveLicense does the picking. getLicense
 * and isFeatureLicensed choose which sources apply from the app version type, and the premium,
 * trial and lite helpers call getLicense once per type code so getBestLicense can rank the
 * results. isSyncFresh and touchLicenseImage share a stored EntityImage keyed by the user GUID,
 * whose last synchronization date serves as a high-water mark for the clock. checkLicenseRefresh
 * uses the instance field lastSyncTime to decide when to start a sync.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.LicensesFromServerDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;
import com.ixlara.md.core.data.domainentities.BaseLicense;
import com.ixlara.md.core.data.domainentities.Device;
import com.ixlara.md.core.data.domainentities.License;
import com.ixlara.md.core.data.domainentities.dtos.LicensesDTO;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class LicenseManager
{

    /**
     * Shared by every caller and moved forward only when an offline check passes, so after a
     * failed check each later offline call repeats the repository lookup.
     */
    public static DateTime lastImageCheck = TrustedTime.now().minusMinutes(5);//force an image check the first time
    /**
     * Starts at the epoch so that the first checkLicenseRefresh call finds both sync intervals
     * exceeded and syncs at once.
     */
    public DateTime lastSyncTime = new DateTime(0);


    public static LicenseManager instance;


    /**
     * ECAT_CUSTOM builds consult only compilation licenses and ECAT_FINDER builds only business
     * licenses. Every other build consults user and device licenses and first runs the on-device
     * processing step. The chosen license must then pass isLicenseValid.
     */
    public static synchronized boolean isFeatureLicensed(int typeCode)
    {
        boolean isCustomForm = (MDApplication.appVersionType == Device.AppVersionTypeEnum.ECAT_CUSTOM);
        boolean isTriggerOnly = (MDApplication.appVersionType == Device.AppVersionTypeEnum.ECAT_FINDER);
        boolean isFullAccess = !isCustomForm && !isTriggerOnly;

        synchronized (LicenseManager.class)
        {
            return isLicenseValid(resolveLicense(typeCode, isFullAccess, isFullAccess, isFullAccess, isCustomForm, isTriggerOnly));
        }
    }

    public static boolean isLicenseValid(License l)
    {
        // A license counts as valid only if it exists, its expiration is still ahead, and the
        // offline clock check passes, so a non-expired license can still be rejected while
        // offline.
        return (l != null) && l.getExpiration().isAfterNow() && isSyncFresh();
    }

    /**
     * Online, this always returns true. Offline, it runs at most once every five minutes after a
     * passing check. It compares TrustedTime.now with the stored last synchronization date and
     * fails if the clock is earlier. If no image exists yet, one is created stamped with the
     * current time, so the first check passes.
     */
    public static boolean isSyncFresh()
    {
        //while offline, reject a clock that is behind the last recorded synchronization
        if (!NetworkState.isOnline())
        {
            if (TrustedTime.now().isAfter(lastImageCheck.plusMinutes(5)))
            {
                String guid = SessionManager.getInstance().getUserGuid();

                EntityImage image = (EntityImage) EntityRepository.findByGuid(EntityImage.class, guid);
                if (image == null)
                {
                    image = new EntityImage();
                    image.setUserGuid(guid);
                    image.setGuid(guid);
                    image.setTimeStamp(new DateTime(-1));
                    image.setLastSynchronizationDate(TrustedTime.now());
                    EntityRepository.saveEntity(image, false);
                }

                // Example: stored date 10:00 and clock 09:58 gives false; lastImageCheck and the
                // stored date stay unchanged, so the next offline call checks again.
                boolean fresh = TrustedTime.now().getMillis() >= image.getLastSynchronizationDate().getMillis();

                // On success the high-water mark moves up to the current time, so any later
                // rollback below this moment is detected.
                if (fresh)
                {
                    lastImageCheck = TrustedTime.now();
                    image.setLastSynchronizationDate(TrustedTime.now());
                    EntityRepository.saveEntity(image, false);
                }

                return fresh;
            }
        }

        return true;
    }


    /**
     * getBestLicense may fall back to a trial, lite or expired license; the premium and validity
     * tests turn those into null, so only a valid premium license is returned.
     */
    public static License getValidLicense()
    {

        License l = getBestLicense(false);

        return ((l != null) && (isPremiumLicense(l)) && isLicenseValid(l)) ? l : null;
    }

    /**
     * Preference order: the latest valid premium license, then the latest valid trial, then the
     * latest valid lite license (only if acceptLite), then the invalid license with the latest
     * expiration. The invalid fallback scans lite licenses even when acceptLite is false. Each
     * helper call reruns resolveLicense for every type code.
     */
    public static License getBestLicense(boolean acceptLite)
    {


        License bestPremium;
        bestPremium = getLatestPremiumLicense();

        License bestExpiredPremiumLicense = null;
        License bestTrial = null;
        License bestLite = null;

        bestTrial = getLatestValidLicense(getTrialLicenses());
        if (acceptLite)
            bestLite = getLatestValidLicense(getLiteLicenses());

        //track the least bad expired license
        List<License> allLicenses = getPremiumLicenses();
        // getPremiumLicenses returns a new list on each call, so appending to it affects no other
        // caller; entries may be null where no license resolved.
        allLicenses.addAll(getTrialLicenses());
        allLicenses.addAll(getLiteLicenses());

        for (License license : allLicenses)
        {
            if ((license != null) && !isLicenseValid(license))
            {
                // Invalid here also covers unexpired licenses rejected by isSyncFresh; on equal
                // expiration the first one found wins, and premium licenses are scanned first.
                if (bestExpiredPremiumLicense == null || (license.getExpiration().getMillis() > bestExpiredPremiumLicense.getExpiration().getMillis()))
                    bestExpiredPremiumLicense = license;
            }
        }

        if (bestPremium == null)
        {
            if (bestTrial != null)
                return bestTrial;
            if (bestLite != null)
                return bestLite;
            return bestExpiredPremiumLicense;
        }

        return bestPremium;
    }

    /**
     * Same source selection as isFeatureLicensed, but it returns the resolved license itself,
     * which may be null or expired.
     */
    public static synchronized License getLicense(int typeCode)
    {
        boolean isCustomForm = (MDApplication.appVersionType == Device.AppVersionTypeEnum.ECAT_CUSTOM);
        boolean isTriggerOnly = (MDApplication.appVersionType == Device.AppVersionTypeEnum.ECAT_FINDER);
        boolean isFullAccess = !isCustomForm && !isTriggerOnly;

        return resolveLicense(typeCode, isFullAccess, isFullAccess, isFullAccess, isCustomForm, isTriggerOnly);
    }

    /**
     * Keeps only licenses for which BaseLicense.includesType accepts the requested code. A later
     * entry replaces the current pick only with a strictly later expiration, so ties keep the
     * earlier entry. An empty list gives null.
     */
    public static synchronized License findLatestLicense(int typeCode, List<License> licenses)
    {
        License latestLicense = null;//store the latest
        for (License l : licenses)
        {
            if (BaseLicense.includesType(l.getType(), typeCode))
            {
                //always pick somebody
                if (latestLicense == null)
                    latestLicense = l;
                else if (l.getExpiration().getMillis() > latestLicense.getExpiration().getMillis())
                {
                    latestLicense = l;
                }
            }
        }

        return latestLicense;
    }

    //picks the latest expiring license among the enabled sources: user, device, compilation, business
    public static synchronized License resolveLicense(int typeCode, boolean onDeviceAllowed, boolean user, boolean device, boolean compilation, boolean business)
    {
        // With on-device processing allowed, the LicenseManager2 licenses are processed before the
        // server lists are read from LicenseHolder.
        LicensesDTO licensesDTO = LicenseManager2.getInstance().getLicenses();


        if (onDeviceAllowed)
        {
            LicenseManager2.processLicenses(licensesDTO, false);
        }

        LicensesFromServerDTO licenseObjectsFromServer = LicenseHolder.getInstance().getLicensesFromServer();

        License userLicense;

        // Each source is consulted only when its flag is set and LicenseHolder reports
        // availability; otherwise that source contributes null.
        if (user && LicenseHolder.isAvailable())
            userLicense = findLatestLicense(typeCode, licenseObjectsFromServer.getUserLicenseList());
        else
            userLicense = null;

        License deviceLicense;
        if (device && LicenseHolder.isAvailable())
            deviceLicense = findLatestLicense(typeCode, licenseObjectsFromServer.getDeviceLicenseList());
        else
            deviceLicense = null;

        License compilationLicense;
        if (compilation && LicenseHolder.isAvailable())
            compilationLicense = findLatestLicense(typeCode, licenseObjectsFromServer.getCompilationLicenseList());
        else
            compilationLicense = null;

        License businessLicense;
        if (business && LicenseHolder.isAvailable())
            businessLicense = findLatestLicense(typeCode, licenseObjectsFromServer.getBusinessLicenseList());
        else
            businessLicense = null;


        // The device license replaces the user license only if the user license is missing or the
        // device one expires strictly later.
        if (userLicense == null
                || (deviceLicense != null && deviceLicense.getExpiration().getMillis() > userLicense.getExpiration().getMillis())
                )
            userLicense = deviceLicense;

        // The compilation license is kept only if it expires strictly later than the user/device
        // pick; on a tie the user/device pick wins.
        if (userLicense != null && (
                compilationLicense == null
                        || compilationLicense.getExpiration().getMillis() <= userLicense.getExpiration().getMillis()
        ))
            compilationLicense = userLicense;

        // Example: user 100, device 100, compilation 150, business 150 gives user (tie), then
        // compilation (150 > 100), then compilation again, because business does not beat it
        // strictly.
        if (compilationLicense != null && (
                businessLicense == null
                        || businessLicense.getExpiration().getMillis() <= compilationLicense.getExpiration().getMillis()
        ))
            return compilationLicense;

        return businessLicense;
    }

    /**
     * One entry per lite type code, in liteTypeCodes order; an entry is null where nothing
     * resolved, and each entry costs a full resolveLicense call.
     */
    public static List<License> getLiteLicenses()
    {
        List<License> licenses = new ArrayList<>();

        for (Integer typeCode : liteTypeCodes())
        {
            licenses.add(getLicense(typeCode));
        }
        return licenses;
    }

    public static List<License> getPremiumLicenses()
    {
        List<License> licenses = new ArrayList<>();

        for (Integer typeCode : premiumTypeCodes())
        {
            licenses.add(getLicense(typeCode));
        }
        return licenses;
    }

    /**
     * Trial licenses use the single type code 200, the same code isTrialLicense accepts.
     */
    public static List<License> getTrialLicenses()
    {
        List<License> licenses = new ArrayList<>();

        List<Integer> typeCodes = new ArrayList<Integer>()
        {{
                add(200);
        }};

        for (Integer typeCode : typeCodes)
        {
            licenses.add(getLicense(typeCode));
        }
        return licenses;
    }

    /**
     * isLicenseValid also rejects null entries. Among the valid ones, a strictly later expiration
     * wins, and the result is null when none is valid.
     */
    public static License getLatestValidLicense(List<License> licenses)
    {
        License latestLicense = null;
        for (License l : licenses)
        {
            if (isLicenseValid(l))
            {
                //always pick somebody
                if (latestLicense == null)
                    latestLicense = l;
                else if (l.getExpiration().getMillis() > latestLicense.getExpiration().getMillis())
                {
                    latestLicense = l;
                }
            }
        }

        return latestLicense;
    }

    public static License getLatestPremiumLicense()
    {
        return getLatestValidLicense(getPremiumLicenses());
    }

    /**
     * Null gives UNDEFINED and any code without a case gives its decimal form, for example type 15
     * gives "15"; 1100 and 1300 read LITE, matching liteTypeCodes.
     */
    public static String licenseTypeName(License l)
    {
        if (l == null)
            return "UNDEFINED";

        switch (l.getType())
        {
            case 200:
                return "TRIAL";
            case 300:
                return "LITE";
            case 400:
                return "PREMIUM CV";
            case 500:
                return "PREMIUM CE";
            case 600:
                return "PREMIUM OE";
            case 700:
                return "PREMIUM TO";
            case 1000:
            case 1200:
            case 1400:
                return "PREMIUM";
            case 1100:
            case 1300:
                return "LITE";
            case 2000:
                return "PREMIUM SP";

        }

        return String.valueOf(l.getType());
    }

    /**
     * Builds one of five localized messages: no license, valid with a far-off expiry, valid with a
     * date, rejected by the offline clock check, or expired.
     */
    public static String getLicenseStatusMessage(boolean veryShort)
    {
        License bestLicense = getBestLicense(true);
        String licenseName = licenseTypeName(bestLicense);

        if (bestLicense == null)
        {
            return AppContext.context.getString(R.string.no_valid_license_has_been_found);
        }

        if (isLicenseValid(bestLicense))
        {
            // An expiry more than 50 years ahead is reported without a date.
            if (bestLicense.getExpiration().isAfter(TrustedTime.now().plusYears(50)))
            {
                return String.format(AppContext.context.getString(veryShort ? R.string.license_expires_very_late_short : R.string.license_expires_very_late), licenseName);
            }
            else
            {
                // The expiry date is formatted with the business DATE_FORMAT parameter as a
                // Joda-Time pattern.
                final String dateFormatPattern = BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.DATE_FORMAT);
                return String.format(AppContext.context.getString(veryShort ? R.string.license_has_not_expired_short : R.string.license_has_not_expired), licenseName, bestLicense.getExpiration().toString(dateFormatPattern));
            }
        }
        else
        {
            // Repeats the freshness check to tell a clock rejection apart from real expiry;
            // offline, this may query and save the image again.
            if (bestLicense.getExpiration().isAfterNow() && !isSyncFresh())
            {
                //not yet expired, but rejected by the offline clock check
                return String.format(AppContext.context.getString(veryShort ? R.string.license_is_invalid_short : R.string.license_is_invalid), licenseName);
            }
            else
            {
                return String.format(AppContext.context.getString(veryShort ? R.string.license_has_expired_short : R.string.license_has_expired), licenseName);
            }
        }

    }


    /**
     * Returns a new mutable list on each call, built through an anonymous ArrayList subclass.
     */
    public static List<Integer> liteTypeCodes()
    {
        return new ArrayList<Integer>()
        {{
                add(300);
                add(1100);
                add(1300);
        }};
    }

    /**
     * Resolves type code 15 under the current app version rules. A valid license of exactly that
     * type supplies its long value. A valid premium or trial license gives null, meaning no limit.
     * Anything else, including no license, gives 3.
     */
    public static Long getMaxUsers()
    {
        License license = getLicense(15);
        if (isLicenseValid(license))
        {
            if (license.getType() == 15)
            {
                return license.getLongValue();
            }
            //unlimited
            if (isPremiumLicense(license) || isTrialLicense(license))
            {
                return null;
            }
        }

        // limit for predefined cases
        return 3L;
    }

    public static List<Integer> premiumTypeCodes()
    {
        return new ArrayList<Integer>()
        {{
                add(400);
                add(500);
                add(600);
                add(700);
                add(1000);
                add(2000);
                add(1200);
                add(1400);
        }};
    }

    /**
     * Matches the license's exact type against the lite codes; null always gives false.
     */
    public static boolean isLiteLicense(License license)
    {
        List<Integer> licenseTypes = liteTypeCodes();
        if (license != null)
            for (Integer type : licenseTypes)
            {
                if (license.getType() == type)
                    return true;
            }

        return false;
    }

    public static boolean isPremiumLicense(License license)
    {
        List<Integer> licenceTypes = premiumTypeCodes();
        if (license != null)
            for (Integer type : licenceTypes)
            {
                if (license.getType() == type)
                    return true;
            }

        return false;
    }

    public static boolean isTrialLicense(License license)
    {
        List<Integer> licenceTypes = new ArrayList<Integer>()
        {{
                add(200);
        }};

        if (license != null)
            for (Integer type : licenceTypes)
            {
                if (license.getType() == type)
                    return true;
            }

        return false;
    }


    /**
     * Offline only, this sets the stored last synchronization date to the current time, even when
     * the stored date is later, creating the image if it is missing. lastImageCheck is left
     * unchanged.
     */
    public static void touchLicenseImage()
    {
        if (!NetworkState.isOnline())
        {
            String guid = SessionManager.getInstance().getUserGuid();

            EntityImage image = (EntityImage) EntityRepository.findByGuid(EntityImage.class, guid);
            if (image == null)
            {
                image = new EntityImage();
                image.setUserGuid(guid);
                image.setGuid(guid);
            }
            image.setTimeStamp(new DateTime(-1));
            image.setLastSynchronizationDate(TrustedTime.now());
            EntityRepository.saveEntity(image, false);
        }
    }

    /**
     * Syncs when the latest valid premium license is missing or expires within 10 days and more
     * than 60 minutes have passed since the last sync, or when more than 24 hours have passed in
     * any case.
     */
    public void checkLicenseRefresh()
    {

        try
        {
            BaseLicense l = getLatestPremiumLicense();

            // getStandardDays truncates whole days, so 10 days and 23 hours still counts as 10.
            // Example: a license expiring in 7 days with the last sync 61 minutes ago triggers a
            // sync.
            boolean soonToExpire = (l == null) || (new Duration(TrustedTime.now(), l.getExpiration()).getStandardDays() <= 10);
            Duration sinceLastSync = new Duration(lastSyncTime, TrustedTime.now());
            long licenseSyncInterval = 60;//minutes
            long generalSyncInterval = 24;//hours
            if ((soonToExpire && sinceLastSync.getStandardMinutes() > licenseSyncInterval) || (sinceLastSync.getStandardHours() > generalSyncInterval))
            {
                // The timestamp is set before syncing, so a sync that throws is not retried until
                // the interval elapses again.
                lastSyncTime = TrustedTime.now();
                SyncManager.getInstance().sync();
            }

            // Both notifications are cleared after any pass without an exception, even when no
            // sync was needed.
            ErrorNotifier.cancelNotification(1007);
            ErrorNotifier.cancelNotification(20);
        }
        catch (Exception e)
        {
            // An unreachable server is reported under notification id 1007; every other exception
            // is reported under id 20.
            if (e instanceof ServerApi.ServerUnreachableException)
                ErrorNotifier.showError(e, 1007);
            else
                ErrorNotifier.showError(e, 20);
        }
    }


}
