package unnamed;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.ixlara.ecat.core.data.domainentities.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Product helpers for the catalog search provider and for deletion.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    /**
     * Products not deleted whose name contains the query, ignoring case (the SQL LIKE of the
     * query between % signs; the query goes in as a parameter).
     */
    public static List<Product> findByQuery(String query) {
        List<ColumnCondition> filters = new ArrayList<>();
        filters.add(new ColumnCondition("name", "%" + query + "%", 7));
        filters.add(new ColumnCondition("isDeleted", Boolean.FALSE, 1));
        return EntityRepository.queryByFilters(Product.class, filters);
    }

    /**
     * A search suggestion cursor: id, name as first line, description as second line and the id
     * as intent data. With shortcut the id is also the suggestion's shortcut id, so a shortcut
     * can be refreshed; otherwise the suggestion is not kept as a shortcut.
     */
    public static Cursor toCursor(List<Product> products, boolean shortcut) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID});
        for (Product product : products) {
            if (product == null) {
                continue;
            }
            String id = String.valueOf(product.getId());
            cursor.addRow(new Object[]{
                    product.getId(),
                    product.getName(),
                    product.getDescription(),
                    id,
                    shortcut ? id : SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT});
        }
        return cursor;
    }

    /**
     * Deletes the product and its image, flagged for the next sync when pendingSync is true; like
     * FolderUtils.markFolderTree for folders.
     */
    public static void markProductTree(Product product, boolean pendingSync) {
        if (product == null) {
            return;
        }
        if (product.getImage() != null) {
            EntityRepository.deleteEntity(product.getImage(), pendingSync);
        }
        EntityRepository.deleteEntity(product, pendingSync);
    }
}
