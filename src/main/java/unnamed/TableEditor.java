/*
 * Moves a table's data between its edit form and the entity. views and entityId must be set before
 * loadFromEntity, which fills the fields from the stored row or a blank table and binds that table
 * to the image helper. saveToEntity copies the form back, and isValid checks the two text fields.
 * The image helper receives picker results, resume, state saving and release, and every call that
 * uses it first checks it for null.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecatmanager.R;

/**
 * Edit form of a {@link Table} (order location): name, description, "unavailable" and a small
 * image. An entityId of 0 means a new table.
 */
public class TableEditor implements EntityEditor {

    /**
     * saveState stores this under ID_PARAMETER.
     */
    public int entityId;
    public TableEditViews views;
    /**
     * Null before setup and after release.
     */
    public EntityCropHandler primaryHelper;

    @Override
    public void loadFromEntity(FragmentActivity activity) {
        Table table;
        if (entityId != 0) {
            // The row must exist, because its fields are read straight away.
            table = EntityRepository.getById(Table.class, entityId);
            views.txtName.setText(table.getName());
            views.txtDescription.setText(table.getDescription());
            views.chkUnavailableStatus.setChecked(table.getStatus() == Table.OrderLocationStatus.UNAVAILABLE);
        } else {
            table = new Table();
            // For a new table only the checkbox is reset; the text fields keep whatever they
            // already show.
            views.chkUnavailableStatus.setChecked(false);
        }
        views.entity = table;
        if (primaryHelper != null) {
            // The helper gets the table and its current image to show or replace.
            primaryHelper.setEntity(table, table.getImage());
        }
    }

    @Override
    public boolean isValid() {
        // & runs every field's check so each shows its error.
        return ((FormEditText) views.txtName).testValidity()
                & ((FormEditText) views.txtDescription).testValidity();
    }

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {
        // Any entity that is not a Table fails this cast with ClassCastException.
        Table table = (Table) entity;
        table.setName(views.txtName.getText().toString());
        table.setDescription(views.txtDescription.getText().toString());
        // A checked box always wins, whatever the current status.
        if (views.chkUnavailableStatus.isChecked()) {
            table.setStatus(Table.OrderLocationStatus.UNAVAILABLE);
        } else if (table.getId() == 0 || table.getStatus() == Table.OrderLocationStatus.UNAVAILABLE) {
            // A new table, or one made available again, starts free; a taken table keeps its state.
            table.setStatus(Table.OrderLocationStatus.AVAILABLE);
        }
    }

    @Override
    public boolean hasPrimaryPending() {
        // With no helper, nothing is pending.
        return primaryHelper != null && primaryHelper.imagesChanged;
    }

    @Override
    public boolean hasSecondaryPending() {
        // Tables have one image, so there is never a secondary helper.
        return false;
    }

    @Override
    public EntityCropHandler getPrimaryHelper() {
        return primaryHelper;
    }

    @Override
    public EntityCropHandler getSecondaryHelper() {
        return null;
    }

    @Override
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (primaryHelper == null) {
            return;
        }
        // A cancel deactivates the helper, so a later OK result is ignored until the helper is
        // active again.
        if (resultCode == FragmentActivity.RESULT_CANCELED) {
            primaryHelper.active = false;
        } else if (resultCode == FragmentActivity.RESULT_OK && primaryHelper.active) {
            // 10001 goes to processCurrentPhoto and 10002 hands the returned intent to
            // handleIntentData; any other request code is ignored.
            switch (requestCode) {
                case 10001:
                    primaryHelper.processCurrentPhoto();
                    break;
                case 10002:
                    primaryHelper.handleIntentData(data);
                    break;
                case 10003:
                case 203:
                    // Tables use no crop screen, but a crop result is read the same way.
                    primaryHelper.loadCroppedImage();
                    break;
            }
        }
    }

    @Override
    public void release(FragmentActivity activity) {
        if (primaryHelper != null) {
            // The helper is told whether the activity is finishing and then dropped, so later
            // calls to this editor skip all image work.
            primaryHelper.reset(activity.isFinishing());
            primaryHelper = null;
        }
    }

    @Override
    public void onResume() {
        if (primaryHelper != null) {
            // Redraws the image view when the screen comes back.
            primaryHelper.refreshView();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Records the entity type and the row being edited; the helper then adds its own state.
        outState.putSerializable("ENTITY_CLASS", Table.class);
        outState.putInt("ID_PARAMETER", entityId);
        if (primaryHelper != null) {
            primaryHelper.saveState(outState);
        }
    }

    @Override
    public String getNewItemTitle(FragmentActivity activity) {
        return activity.getString(R.string.order_location);
    }
}
