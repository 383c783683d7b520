/*
 * Edits a Menu's name and description through two text fields held in binding, with menuId
 * selecting which stored menu is shown. The caller sets binding and menuId first; then
 * loadFromEntity fills the fields, isValid checks them, saveToEntity copies them into a Menu and
 * saveState records the class and id in a Bundle. The image-helper, pending and lifecycle methods
 * are no-ops that report nothing pending and no helpers.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecatmanager.R;

public class MenuFormHandler implements EntityEditor {
  
  public int menuId;

  public ItemViewHolder binding;
  
  @Override
  public void onActivityResult(final FragmentActivity fragmentActivity, int requestCode, int resultCode, Intent data) {
    
  }

  @Override
  public void release(FragmentActivity activity) {
    
  }

  @Override
  public boolean hasPrimaryPending() {
    return false;
  }

  @Override
  public boolean hasSecondaryPending() {
    return false;
  }

  @Override
  public EntityCropHandler getPrimaryHelper() {
    return null;
  }

  @Override
  public EntityCropHandler getSecondaryHelper() {
    return null;
  }

  @Override
  public void saveToEntity(final FragmentActivity activity, final BaseEntity entity) throws Exception {
    // Throws ClassCastException if the entity passed in is not a Menu.
    final Menu menu = (Menu) entity;
    menu.setName(binding.titleText.getText().toString());
    menu.setDescription(binding.subtitleText.getText().toString());
  }

  @Override
  public boolean isValid() {
    final boolean isTitleValid = ((FormEditText)binding.titleText).testValidity();
    final boolean isSubtitleValid = ((FormEditText)binding.subtitleText).testValidity();
    
    // Non-short-circuit & makes both fields run testValidity, so both show their errors even when
    // the title already failed.
    return isTitleValid & isSubtitleValid;
  }

  @Override
  public String getNewItemTitle(final FragmentActivity activity) {
    // The null check comes first so loadCurrentMenu is only called when a current business exists;
    // otherwise the plain catalog title is used.
    final boolean isCurrentMenu = BusinessUtils.getCurrentBusiness() != null && menuId == MenuItemListHelper.loadCurrentMenu().getId();
    return isCurrentMenu ? activity.getString(R.string.current_catalog) : activity.getString(R.string.catalog);
  }

  @Override
  public void onResume() {
    
  }

  @Override
  public void loadFromEntity(final FragmentActivity activity) {
    // An id of 0 means a new menu, so the fields keep whatever text they already hold.
    if (menuId != 0) {
      final Menu loadedEntity = EntityRepository.getById(Menu.class, menuId);
      binding.titleText.setText(loadedEntity.getName());
      binding.subtitleText.setText(loadedEntity.getDescription());
    }
  }

  @Override
  public void saveState(final Bundle bundle) {
    // Stores the entity class and id under fixed keys so the editor can be rebuilt from the
    // Bundle.
    bundle.putSerializable("ENTITY_CLASS", Menu.class);
    bundle.putInt("ID_PARAMETER", menuId);
  }

}
