/*
 * Binds a category (Folder) edit form to its entity in both directions, with image handling handed
 * to an optional EntityCropHandler. loadFromEntity either loads the folder with categoryId or
 * prepares a new one, fills the widgets in holder and records the parent in category. saveToEntity
 * writes the widgets back and requires category to be set unless the folder is a root folder.
 * onActivityResult passes image and crop results to the presenter and updates category when a
 * parent folder is picked. saveState, onResume and release keep the presenter in step with the
 * screen's lifecycle.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.canhub.cropper.CropImage;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.CategoryParamsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;
import com.ixlara.ecatmanager.R;

public class CategoryForm implements EntityEditor {
	
	/**
	 * Adds the category-specific widgets to the inherited holder fields that are also read here
	 * (titleText, subtitleText, entity).
	 */
	public static class FormViewHolder extends ItemViewHolder {
		
		public View rootView;
		public TextView pathText;
		public CheckBox includeTaggedCheckBox;
		public TextView filteringTagsText;
		public CheckBox unavailableCheckBox;
		public LinearLayout filterContainer;
		public CheckBox guestAllowedCheckBox;
        public CheckBox allRolesCheckBox;
		public View headerView;
		public View footerView;
		public Spinner orderingSpinner;
		public CheckBox showPublicProfileCheckBox;
        public CheckBox expandedByDefaultCheckBox;
		
	}
	
	/**
	 * Wraps one CategoryParamsDTO.Ordering value so it can be shown in the ordering spinner and
	 * found again by id.
	 */
	public static class OrderingItem implements IEntityWithKey {
	    
	    public CategoryParamsDTO.Ordering ordering;

        public OrderingItem(CategoryParamsDTO.Ordering ordering) {
            this.ordering = ordering;
        }

        @Override
        public int getId() {
            // The enum's code value serves as the id, which saveToEntity reads back from the
            // selected spinner item.
            return ordering.getCodeValue();
        }

        @Override
        public String toString() {
            // A resource id of -2 has no string to look up, so a fixed label is shown instead of
            // calling getString.
            return ordering.getStringResId() == -2 ? "Unrecognized" : 
                AppContext.context.getString(ordering.getStringResId());
        }
	}
	
	/**
	 * Zero means a new category is being created; any other value is the id loaded in
	 * loadFromEntity.
	 */
	public int categoryId;
	/**
	 * Parent folder of the category being edited, not the edited folder itself; it drives the path
	 * text and the parent set on save.
	 */
	public Folder category;
	public FormViewHolder holder;
	/**
	 * Image helper; it may be null, so every use below checks it first.
	 */
	public EntityCropHandler presenter;

	@Override
	public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {
		((Folder) entity).setName(holder.titleText.getText().toString());
		((Folder) entity).setDescription(holder.subtitleText.getText().toString());
		((Folder) entity).setIncludeTaggedItems(holder.includeTaggedCheckBox.isChecked());
		((Folder) entity).setFilteringTags(
				ColorBlender.normalizeTags(holder.filteringTagsText.getText().toString(), ",", true));
		((Folder) entity).setStatus(
				holder.unavailableCheckBox.isChecked() ? 
						Folder.FolderStatus.UNAVAILABLE : Folder.FolderStatus.AVAILABLE);
		((Folder) entity).setAllowOrdering(
		        RoleUtils.updateRoles(((Folder) entity).getAllowOrdering(), UserRoles.Role.GUEST.getCode(), 
		                holder.guestAllowedCheckBox.isChecked()));
        // One checkbox controls two roles together: GUEST and ANONYMOUS are both added to or both
        // removed from the role string held in the folder's code.
        boolean allowAll = holder.allRolesCheckBox.isChecked();
        String allowedRoles = ((Folder) entity).getCode();
        allowedRoles = RoleUtils.updateRoles(allowedRoles, UserRoles.Role.GUEST.getCode(), allowAll);
        allowedRoles = RoleUtils.updateRoles(allowedRoles, UserRoles.Role.ANONYMOUS.getCode(), allowAll);
        ((Folder) entity).setCode(allowedRoles);
        ((Folder) entity).setCustomOrdering(((Folder) holder.entity).getCustomOrdering());
		// A missing parent is accepted only for a root folder; otherwise this throws after the
		// fields above are already set, and the params below are not written.
		if (category != null || FolderUtils.isRootFolder((Folder) entity)) {
    		((Folder) entity).setParent(category);
		} else {
			throw new Exception("The related category was null. " +
					"If the problem persists please contact the administrator.");
		}
        
		// Set the category ordering
		OrderingItem ordering = (OrderingItem) holder.orderingSpinner.getSelectedItem();
		// The spinner id goes through fromCodeValue and back to a code value before it is stored;
		// the three params are then written back with setParams.
		CategoryParamsDTO params = ((Folder) entity).getParams();
		params.setValue(CategoryParamsDTO.ParamType.ORDERING,
				CategoryParamsDTO.Ordering.fromCodeValue(ordering.getId()).getCodeValue());
		params.setValue(CategoryParamsDTO.ParamType.SHOW_PUBLIC_PROFILE, holder.showPublicProfileCheckBox.isChecked());
		params.setValue(CategoryParamsDTO.ParamType.EXPANDED_BY_DEFAULT_PUBLIC_PROFILE, holder.expandedByDefaultCheckBox.isChecked());
		((Folder) entity).setParams(params);
	}

	@Override
	public boolean isValid() {
		// The single & evaluates all three validity tests even after one fails, which && would not
		// do.
		return ((FormEditText) holder.titleText).testValidity() & 
					((FormEditText) holder.subtitleText).testValidity() &
					((FormEditText) holder.filteringTagsText).testValidity();
	}

	@Override
	public void onActivityResult(final FragmentActivity activity, 
	        int requestCode, int resultCode, Intent data) {
		// A cancelled result only deactivates the presenter, so the image cases below ignore later
		// results until it is active again.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (presenter != null) {
				presenter.active = false;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Extras stay null when no Intent came back; only case 10005 reads them.
			Bundle extras = data == null ? null : data.getExtras();
			switch (requestCode) {
			case 10001:
			    // Each image request is forwarded only while the presenter exists and is active.
			    if (presenter != null && presenter.active) {
			        presenter.processCurrentPhoto();
			    }
				break;
			case 10002:
			    if (presenter != null && presenter.active) {
			        presenter.handleIntentData(data);
			    }
				break;
			case 10003:
                if (presenter != null && presenter.active) {
                    presenter.loadCroppedImage();
                }
			    break;
			case 10005:
				if (extras != null) {
					Folder parcelable = extras.getParcelable(Folder.class.getName());
					// Only a folder with a positive id is taken; it is refreshed from the
					// repository before it replaces the parent, and the path text is rebuilt from
					// it.
					if (parcelable != null && parcelable.getId() > 0) {
						Folder result = 
							(Folder) EntityRepository.refresh(parcelable);
						category = result;
                        holder.pathText.setText(FolderUtils.buildPath(category));
					}
				}
				break;
			}
		}
        // Request code 203 is checked apart from the branches above, so a RESULT_OK for it also
        // passes through the switch, where no case matches it.
        if (requestCode == 203) {
			// The crop result is read only from a non-null Intent; it is used only for the error
			// passed on when the result code is 204.
			final CropImage.ActivityResult result = data == null ? null : (CropImage.ActivityResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
			if (resultCode == Activity.RESULT_OK) {
                if (presenter != null && presenter.active) {
                    presenter.reloadCroppedImage();
                }
			} else if (resultCode == 204) {
				AppDialogs.handleError(activity, result == null ? null : result.getError());
			}
		}
	}

    @Override
    public boolean hasPrimaryPending() {
        // Pending only while a presenter exists and reports changed images.
        return (presenter != null && presenter.imagesChanged);
    }

    @Override
	public void release(FragmentActivity activity) {
		if (presenter != null) {
			// The presenter is told whether the activity is finishing; it is then dropped, so
			// later calls here skip it.
			presenter.reset(activity.isFinishing());
			presenter = null;
		}
	}

	@Override
	public EntityCropHandler getPrimaryHelper() {
		return presenter;
	}

	@Override
	public String getNewItemTitle(final FragmentActivity activity) {
		return activity.getString(R.string.category);
	}
	
	@Override
	public boolean hasSecondaryPending() {
		return false;
	}

	@Override
	public void loadFromEntity(FragmentActivity activity) {
		Folder entity;
		// A non-zero id means editing: the stored folder fills the widgets, and its own parent
		// becomes category unless one was already set (for example, restored or picked).
		if (categoryId != 0) {
			entity = (Folder) EntityRepository.getById(Folder.class, categoryId);
			if (category == null) {
				// Only filled when empty, so a parent picked before this call is kept.
				category = entity.getFolder();
			}
			holder.titleText.setText(entity.getName());
			holder.subtitleText.setText(entity.getDescription());
			holder.includeTaggedCheckBox.setChecked(entity.isIncludeTaggedItems());
			holder.filteringTagsText.setText(
					ColorBlender.normalizeTags(entity.getFilteringTags(), ", ", false));
			holder.unavailableCheckBox.setChecked(entity.getStatus() == Folder.FolderStatus.UNAVAILABLE);
			holder.guestAllowedCheckBox.setChecked(
			        RoleUtils.hasRole(entity.getAllowOrdering(), UserRoles.Role.GUEST.getCode()));
            boolean guestRole = RoleUtils.hasRole(entity.getCode(), UserRoles.Role.GUEST.getCode());
            boolean anonymousRole = RoleUtils.hasRole(entity.getCode(), UserRoles.Role.ANONYMOUS.getCode());
            // Checked only when both GUEST and ANONYMOUS are in the role string, matching how
            // saveToEntity writes them as a pair.
            holder.allRolesCheckBox.setChecked(guestRole && anonymousRole);
			holder.showPublicProfileCheckBox.setChecked(entity.getParams().getBoolean(CategoryParamsDTO.ParamType.SHOW_PUBLIC_PROFILE));
			holder.expandedByDefaultCheckBox.setChecked(entity.getParams().getBoolean(CategoryParamsDTO.ParamType.EXPANDED_BY_DEFAULT_PUBLIC_PROFILE));
		} else {
			// A new folder starts as available, guest-allowed, open to all roles and shown
			// expanded on the public profile.
			entity = new Folder();
			holder.unavailableCheckBox.setChecked(false);
            holder.guestAllowedCheckBox.setChecked(true);
            holder.allRolesCheckBox.setChecked(true);
			// The default title numbers the new category after the existing ones; with 3
			// categories under the parent it is the category label followed by 4.
			int categoryCount = 1 + MenuItemListHelper.listMenuItems(category, 
					MenuItemListHelper.MenuItemFilter.CATEGORIES, false).size();
			holder.titleText.setText(AppContext.context.getString(R.string.category) + 
					" " + categoryCount);
			// Custom ordering equals the count of all items under the parent; with 5 items the new
			// folder gets 5, which places it after those items.
			entity.setCustomOrdering(MenuItemListHelper.listMenuItems(category, 
					MenuItemListHelper.MenuItemFilter.ALL, false).size());
			holder.showPublicProfileCheckBox.setChecked(true);
			holder.expandedByDefaultCheckBox.setChecked(true);
		}
		// The unavailable checkbox is hidden in both cases, though saveToEntity still reads it.
		holder.unavailableCheckBox.setVisibility(View.GONE);
        // The guest ordering option is shown only when sync is enabled.
        holder.guestAllowedCheckBox.setVisibility(EntitySyncer.getInstance().isSyncEnabled() ? View.VISIBLE : View.GONE);
		// Bound before the presenter and spinner steps; saveToEntity later reads custom ordering
		// from this entity.
		holder.entity = entity;

		if (presenter != null) {
			presenter.setEntity(entity, entity.getImage());
		}
		
		// Tags the root view with the bound folder.
		holder.rootView.setTag(entity);
		
		// Set the path
		holder.pathText.setText(FolderUtils.buildPath(category));
	
		// Set the selected ordering
		AppDialogs.selectSpinnerItem(
                holder.orderingSpinner, (int) entity.getParams().getLong(CategoryParamsDTO.ParamType.ORDERING), 0);
	}

	@Override
	public void saveState(Bundle outState) {
		// Stores the entity class, id and current parent under fixed keys, then lets the presenter
		// add its own state.
		outState.putSerializable("ENTITY_CLASS", Folder.class);
		outState.putInt("ID_PARAMETER", this.categoryId);
		outState.putParcelable("CURRENT_CATEGORY", category);
		if (presenter != null) {
			presenter.saveState(outState);
		}
	}

	@Override
	public EntityCropHandler getSecondaryHelper() {
		return null;
	}

	@Override
	public void onResume() {
		if (presenter != null) {
			// Lets the presenter refresh its view when the screen resumes.
			presenter.refreshView();
		}
	}
}
