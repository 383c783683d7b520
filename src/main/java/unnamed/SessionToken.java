/*
 * Identifies a Custom Tabs session by a callback, a pending intent or both, and rejects having
 * neither. Equality and hashing use the pending intent when there is one and otherwise the
 * callback's binder, so two tokens match when their intents are equal or, with no intent on
 * either, their binders are equal.
 */
package unnamed;

import android.support.customtabs.ICustomTabsCallback;

import android.app.PendingIntent;
import android.os.IBinder;

public class SessionToken
{
	public final ICustomTabsCallback callback;
	public final PendingIntent pendingIntent;
	public SessionToken(ICustomTabsCallback callback, PendingIntent pendingIntent)
	{
		if(callback == null && pendingIntent == null)
		{
			throw new IllegalStateException("CustomTabsSessionToken must have either a session id or a callback (or both).");
		}
		this.callback = callback;
		this.pendingIntent = pendingIntent;
	}

	/**
	 * Needs a callback; a token built with only a pending intent throws here.
	 */
	public final IBinder getBinder()
	{
		ICustomTabsCallback sessionCallback = this.callback;
		if(sessionCallback == null)
			throw new IllegalStateException("CustomTabSessionToken must have valid binder or pending session");
		return sessionCallback.asBinder();
	}
	public boolean equals(Object other)
	{
		if(!(other instanceof SessionToken))
		{
			return false;
		}
		SessionToken sessionToken =  (SessionToken)other;
		boolean bl = sessionToken.pendingIntent == null;
		// Unequal when only one of the two tokens has a pending intent.
		if((this.pendingIntent == null) != bl)
		{
			return false;
		}
		if(this.pendingIntent != null)
		{
			return this.pendingIntent.equals(sessionToken.pendingIntent);
		}
		// Both lack an intent here, so the constructor check ensures both have callbacks and
		// getBinder cannot throw.
		return this.getBinder().equals(sessionToken.getBinder());
	}

	public int hashCode()
	{
		if(this.pendingIntent != null)
		{
			return this.pendingIntent.hashCode();
		}
		return this.getBinder().hashCode();
	}
}
