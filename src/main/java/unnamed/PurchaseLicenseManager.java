/*
 * Keeps premium purchases stored on the device and exchanges them with the server for licenses. A
 * lazily created singleton caches the purchases loaded from PrefsHelper. syncLicenses, holding
 * EntitySynchronizer's sync lock, gathers the pending purchases, sends them encrypted, stores the
 * user and device licenses it gets back through LicenseHolder, then clears the purchases and saves
 * them. It returns false without sending anything when no purchase is pending.
 */
package unnamed;

import com.google.gson.Gson;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.PurchasesDTO;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseLicenseManager
{

	public static PurchaseLicenseManager instance = null;
	/**
	 * Synchronized so two threads asking at the same time cannot each create an instance.
	 */
	public static synchronized PurchaseLicenseManager GetInstance()
    {
        if(instance == null)
        {
            instance = new PurchaseLicenseManager();
        }
        return instance;
    }
	
	public PurchaseLicenseManager()
	{

	}
	
	public PurchasesDTO purchases;
	/**
	 * Loads from preferences only once and falls back to an empty object, so it never returns
	 * null, and later calls all return the same object that syncLicenses changes.
	 */
	public PurchasesDTO GetPurchases()
	{
		if(purchases == null)
		{
			purchases = PrefsHelper.getEntity(PurchasesDTO.class, "PSPK");
		}
		if(purchases == null)
		{
			purchases = new PurchasesDTO();
		}
		return purchases;
	}
	
	public static boolean syncLicenses()
	            throws Exception
	{
	    int returnCode = ServerApi.DEFAULT_VALUE;
	    EntitySynchronizer synchronizer = EntitySynchronizer.instance;
	    // Held for the whole exchange, so it cannot overlap other work that locks the same object.
	    synchronized (EntitySynchronizer.syncLock)
	    {
	        PurchasesDTO pending = PurchaseLicenseManager.GetInstance().GetPurchases();
	        // Each of the seven plan slots is added only when set, so the request carries only the
	        // purchases that are pending.
	        List purchaseList = new ArrayList();
	        if (pending.getPremiumQuarterPurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumQuarterPurchase());
	        }
	        if (pending.getPremiumHalfYearPurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumHalfYearPurchase());
	        }
	        if (pending.getPremiumYearPurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumYearPurchase());
	        }
	        if (pending.getPremiumTwoYearsPurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumTwoYearsPurchase());
	        }
	        if (pending.getPremiumThreeYearsPurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumThreeYearsPurchase());
	        }
	        if (pending.getPremiumFiveYearsPurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumFiveYearsPurchase());
	        }
	        if (pending.getPremiumLifetimePurchase() != null)
	        {
	            purchaseList.add(pending.getPremiumLifetimePurchase());
	        }
	        if (purchaseList.size() > 0)
	        {
	            int flags = SyncUtils.NO_FLAG;
	            HashMap request = new HashMap();
	            // The server finds the purchase list under the simple class name of
	            // BasePurchaseDTO.
	            request.put(BasePurchaseDTO.class.getSimpleName(), purchaseList);
	            Map payload = SyncUtils.encryptPayload(request, false, Exceptions.getCrypto());
	            MessageDTO clientRequest = new MessageDTO(15, null, payload, null);
	            MessageDTO clientResponse = ServerApi.sendRequest(ServerUrls.getHostAddress(), clientRequest, false);
	            new Gson();
	            // 12 marks an error reply
	            if (clientResponse.getType() == 12)
	            {
	                // The error is thrown before any clearing, so the purchases stay stored and
	                // are sent again on the next sync.
	                throw new MessageDTO.KnownException(clientResponse.getErrorCode(), String.valueOf(clientResponse.getContent()));
	            }
	            Map content = (Map) clientResponse.getContent();
	            // Both license lists are read from the reply content, which must be a map holding
	            // these two keys.
	            List userLicenses = BusinessSerializer.readList(License.class, content, "USER_LICENSES");
	            List deviceLicenses = BusinessSerializer.readList(License.class, content, "DEVICE_LICENSES");
	            LicenseHolder.getInstance().getLicense().setType(AppContext.defaultType);
	            LicenseHolder.getInstance().getLicense().setUserLicenses(userLicenses);
	            LicenseHolder.getInstance().getLicense().setDeviceLicenses(deviceLicenses);
	            // The new licenses are saved before the purchases are cleared, so a failure
	            // between the two steps still leaves the purchases to resend.
	            LicenseHolder.getInstance().save();
	            // Each call returns the same cached object, so all seven setters change the one
	            // object that is saved below through the field.
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumQuarterPurchase(null);
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumHalfYearPurchase(null);
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumYearPurchase(null);
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumTwoYearsPurchase(null);
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumThreeYearsPurchase(null);
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumFiveYearsPurchase(null);
	            PurchaseLicenseManager.GetInstance().GetPurchases().setPremiumLifetimePurchase(null);
	            PrefsHelper.saveEntity("PSPK", PurchaseLicenseManager.GetInstance().purchases);
	            return true;
	        }
	        return false;
	    }
	}
}
