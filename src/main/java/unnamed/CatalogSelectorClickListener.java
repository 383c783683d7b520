/*
 * Opens a catalog browser in selector mode, limited to categories. The browser starts at the
 * folder stored as the clicked view's tag and is set up for the host form's category. The choice
 * returns through the activity's onActivityResult with request code 10005.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Folder;

public class CatalogSelectorClickListener implements View.OnClickListener {

	public final FragmentActivity activity;
	public final CategoryForm host;

	public CatalogSelectorClickListener(CategoryForm host, FragmentActivity activity) {
		this.host = host;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a Folder or null; any other type throws ClassCastException.
		Folder parent = (Folder) v.getTag();
		Intent intent = CatalogBrowserFragmentActivity.createIntent(
				activity,
				host.category,
				parent,
				CatalogBrowserFragmentActivity.BrowserStyle.SELECTOR,
				MenuItemListHelper.MenuItemFilter.CATEGORIES);
		// Started for result, so the outcome arrives at this activity under request code 10005.
		activity.startActivityForResult(intent, 10005);
	}

}
