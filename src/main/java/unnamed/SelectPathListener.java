package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;

/**
 * Opens the catalog browser as a category selector for the product's folder; the pick comes back
 * to {@link ProductEditor#onActivityResult} under request code 10005.
 */
public class SelectPathListener implements View.OnClickListener {

    public final ProductEditor owner;
    public final FragmentActivity activity;

    public SelectPathListener(ProductEditor owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = CatalogBrowserFragmentActivity.createIntent(activity, owner.category, null,
                CatalogBrowserFragmentActivity.BrowserStyle.SELECTOR,
                MenuItemListHelper.MenuItemFilter.CATEGORIES);
        activity.startActivityForResult(intent, 10005);
    }
}
