/*
 * Minimal contract for a popup that shows a ListView and can be shown, dismissed and checked.
 */
package unnamed;

import android.widget.ListView;

public interface ListPopup
{
	 void dismiss();

	 ListView getListView();

	 boolean isShowing();

	 void show();
}
