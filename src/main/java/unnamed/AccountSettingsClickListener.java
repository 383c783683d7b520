/*
 * Dialog click listener that takes an account settings activity but ignores it and does nothing on
 * any button click.
 */
package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.commonui.activity.AccountSettingsActivity;

public class AccountSettingsClickListener implements DialogInterface.OnClickListener
{

	public AccountSettingsClickListener( AccountSettingsActivity activity )
	{
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// No action on click.
	}
}
