package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;

/**
 * The form behind {@link com.ixlara.ecat.activity.EntityEditActivity} for one entity class: it
 * fills its views from the entity, validates them and writes them back, and owns up to two image
 * pickers (primary = small image, secondary = large image).
 */
public interface EntityEditor {

    /** Fills the form from the stored entity, or with defaults for a new one. */
    void loadFromEntity(FragmentActivity activity);

    /** Runs every field's validators; true when all pass. */
    boolean isValid();

    /** Writes the form into the entity. */
    void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception;

    /** True when the primary image picker holds an unsaved change. */
    boolean hasPrimaryPending();

    /** True when the secondary image picker holds an unsaved change. */
    boolean hasSecondaryPending();

    /** The small image picker, or null. */
    EntityCropHandler getPrimaryHelper();

    /** The large image picker, or null. */
    EntityCropHandler getSecondaryHelper();

    /** Results of the pickers and sub-screens the form opened. */
    void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data);

    /** Frees the pickers when the activity is destroyed. */
    void release(FragmentActivity activity);

    void onResume();

    /** Saves the form's identity (class, id, category, lists) and picker state. */
    void saveState(Bundle outState);

    /** Name of the kind of item edited, for the title ("Item", "Category"...). */
    String getNewItemTitle(FragmentActivity activity);
}
