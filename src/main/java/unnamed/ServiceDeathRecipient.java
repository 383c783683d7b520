/*
 * Cleans up after a Custom Tabs client's binder dies. Under the lock on the service's
 * death-recipient map, it finds the binder behind the session's callback, unlinks the recipient
 * registered for that binder, and removes its map entry.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsService$a;

import java.util.NoSuchElementException;

/**
 * Death recipient for clients of CustomTabs connections.
 */
public final class ServiceDeathRecipient implements IBinder.DeathRecipient {
	public final CustomTabsService$a connection;
	public final SessionToken callback;

	public ServiceDeathRecipient(CustomTabsService$a connection, SessionToken callback) {
		this.connection = connection;
		this.callback = callback;
	}

	@Override
	public final void binderDied() {
		SessionToken callback = this.callback;
		CustomTabsService service = this.connection.this$0;
		// unlinkToDeath throws NoSuchElementException when the recipient is not linked, and that
		// case is ignored.
		try {
			// Holding this lock makes the lookup, unlink and removal one step for any other block
			// synchronized on the same map.
			synchronized (service.mDeathRecipientMap) {
				IInterface callbackInterface = callback.callback;
				IBinder binder;
				// A session with no callback has no binder, so nothing is cleaned up.
				if (callbackInterface == null) {
					binder = null;
				} else {
					binder = callbackInterface.asBinder();
				}
				if (binder != null) {
					binder.unlinkToDeath(service.mDeathRecipientMap.getOrDefault(binder, null), 0);
					service.mDeathRecipientMap.remove(binder);
				}
			}
		} catch (NoSuchElementException e) {}
	}
}
