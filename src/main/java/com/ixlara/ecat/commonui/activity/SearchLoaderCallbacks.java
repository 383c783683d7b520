/*
 * Loads search results with a CursorLoader and shows them in the activity's list. The loader
 * queries the activity's content URI with the search text as its only selection argument. When
 * loading finishes, the cursor is wrapped in the activity's adapter; when the loader resets, the
 * list is emptied and a no-results message is shown.
 */
package com.ixlara.ecat.commonui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.ixlara.ecatmanager.R;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Loader callbacks displaying the results of a search query.
 */
public class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    public final BaseSearchableActivity activity;
    public final String query;

    public SearchLoaderCallbacks(BaseSearchableActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    /**
     * A null cursor removes the adapter and formats the no-results text with the query. Otherwise,
     * for example with 3 rows, 3 both selects the plural form and fills the first format argument,
     * and the query fills the second.
     */
    public final void showResults(Cursor result, String query) {
        // Manage the display of the results
        if (result == null) {
            activity.views.listView.setAdapter(null);
            activity.views.emptyView
                    .setText(activity.getString(R.string.no_results, query));
        } else {
            // Display results
            int count = result.getCount();
            String title = activity.getResources().getQuantityString(
                    R.plurals.search_results, count,
                    Integer.valueOf(count), query);
            activity.views.emptyView.setText(title);

            // Display the list of results using the custom view
            CursorAdapter adapter = activity.createAdapter(activity, result, false);
            activity.views.listView.setAdapter(adapter);
            // The item click handler is set again each time results arrive, along with the new
            // adapter.
            activity.views.listView.setOnItemClickListener(activity.itemClickListener);
        }
        // The header text is made visible on both paths, because it carries either the result
        // title or the no-results message.
        activity.views.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursor = new CursorLoader(activity, activity.getContentUri(), null, null,
                new String[] { query }, null);
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showResults(data, query);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        showResults(null, query);
    }
}
