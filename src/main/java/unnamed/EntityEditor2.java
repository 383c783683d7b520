package unnamed;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;

/**
 * A page of {@link com.ixlara.ecat.activity.BusinessEditActivity}: every page writes its fields
 * into the one business being saved.
 */
public interface EntityEditor2 {

    /** Writes the page's fields into the entity. */
    void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception;

    /** Runs the page's validators; true when all pass. */
    boolean validate();

    /** Results of screens the page opened (images, catalogs). */
    void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data);

    /** Tab title. */
    int getTitleResId();
}
