package com.ixlara.ecat.commonui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.ixlara.ecatmanager.R;

import unnamed.be;
import unnamed.by;
import unnamed.cy;
import unnamed.de;

/**
 * Loader callbacks displaying the results of a search query.
 */
public class SearchLoaderCallbacks implements cy.a<Cursor> {
    public final BaseSearchableActivity activity;
    public final String query;

    public SearchLoaderCallbacks(BaseSearchableActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    /**
     * A null cursor means no results. The adapter is cleared and a "no results" title naming the
     * query is shown. The title is made visible in both cases.
     */
    public final void showResults(Cursor result, String query) {
        // Manage the display of the results
        if (result == null) {
            activity.views.resultsList.setAdapter(null);
            activity.views.resultsTitle
                    .setText(activity.getString(R.string.no_results, query));
        } else {
            // Display results
            int count = result.getCount();
            // The plural form follows the count, and count and query are the format arguments. For
            // example, 3 results for "lamp" gives the plural text with 3 and "lamp".
            String title = activity.getResources().getQuantityString(
                    R.plurals.search_results, count,
                    Integer.valueOf(count), query);
            activity.views.resultsTitle.setText(title);

            // Display the list of results using the custom view
            be adapter = activity.createAdapter(activity, result, false);
            activity.views.resultsList.setAdapter(adapter);
            // The item click listener is attached only when there is a result list.
            activity.views.resultsList.setOnItemClickListener(activity.itemClickListener);
        }
        activity.views.resultsTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public by<Cursor> onCreateLoader(int id, Bundle args) {
        // The query is the only argument passed through; the other arguments are null.
        de cursor = new de(activity, activity.getDataUri(), null, null,
                new String[] { query }, null);
        return cursor;
    }

    @Override
    public void onLoadFinished(by<Cursor> loader, Cursor data) {
        showResults(data, query);
    }

    @Override
    public void onLoaderReset(by<Cursor> loader) {
        // On reset the list falls back to the no-results state, so it no longer holds the old
        // cursor.
        showResults(null, query);
    }
}
