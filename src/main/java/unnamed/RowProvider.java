package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Generic row source and population functionality.
 *
 */
public interface RowProvider {

    /**
     * Get count of rows to create.
     *
     * @return Number of rows
     */
    int getCount();


    /**
     * Returns the {@link View} for a row by its position.
     * @param position Row position
     * @param convertView Existing view which can be reused
     * @param parent Parent view
     * @return View for this row
     */
    View getRowView(int position, View convertView, ViewGroup parent);

}
