/*
 * Handles a click in a sort dialog whose entries follow the order of orderings, so the clicked
 * index picks the ordering. It closes the dialog first, then writes that ordering's code value
 * into the current folder's params and saves the folder. Only after that does it open the manual
 * sort screen for CUSTOM, or reapply the browser's filter for any other ordering.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixlara.ecat.commonui.activity.SortItemsFromCategoryActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.dtos.CategoryParamsDTO;

import java.util.List;

/**
 * The browser's sorting dialog: the chosen ordering is stored in the current folder's params and
 * the list is reloaded. The custom ordering also opens the drag and drop screen of the folder.
 */
public class SortSelectionListener implements DialogInterface.OnClickListener {

    public final CatalogBrowserFragmentActivity activity;
    public final List<CategoryParamsDTO.Ordering> orderings;

    public SortSelectionListener(final CatalogBrowserFragmentActivity activity, final List<CategoryParamsDTO.Ordering> orderings) {
        this.activity = activity;
        this.orderings = orderings;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final Folder folder = activity.currentFolder;
        // A missing folder or an index outside the list, such as a negative button constant, ends
        // here with the dialog already closed.
        if (folder == null || which < 0 || which >= orderings.size()) {
            return;
        }
        final CategoryParamsDTO.Ordering ordering = orderings.get(which);
        // A failed read or save is only logged; the screen change or reload below still runs.
        try {
            final CategoryParamsDTO params = folder.getParams();
            params.setValue(CategoryParamsDTO.ParamType.ORDERING, ordering.getCodeValue());
            // The edited params are set back on the folder, so the change reaches the folder
            // whether or not getParams handed out a copy.
            folder.setParams(params);
            EntityRepository.saveEntityDefault(folder);
        } catch (final Exception e) {
            Logger.error("SortSelectionListener", e);
        }
        // The save comes before both branches, so the sort screen and the reload start only after
        // the new ordering is stored.
        if (ordering == CategoryParamsDTO.Ordering.CUSTOM) {
            final Intent intent = new Intent(activity, SortItemsFromCategoryActivity.class);
            // The cast needs Folder to be Parcelable at run time, or it throws ClassCastException.
            intent.putExtra("CURRENT_CATEGORY", (android.os.Parcelable) folder);
            activity.startActivity(intent);
        } else {
            activity.applyFilter();
        }
    }
}
