/*
 * Opens the edit screen for an entity picked from the search results, using the result adapter's
 * context as the activity that launches it.
 */
package com.ixlara.ecat.commonui.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;

import unnamed.EntitySelector;

/**
 * This class is used for handling the click on the catalog
 */
public class EntityClickListener implements EntitySelector.OnEntityEditListener {
    public final SearchableCatalog.SearchResultAdapter catalog;

    public EntityClickListener(SearchableCatalog.SearchResultAdapter catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onEntityEdit(BaseEntity entity) {
        // The adapter's context must be an AppCompatActivity, or the cast throws
        // ClassCastException.
        EntityEditActivity.openEntity((AppCompatActivity) catalog.getContext(), entity);
    }
}
