/*
 * Takes the entities the user confirmed for deletion and deletes each one by its type inside an
 * AppDialogs.SyncTask. That task's second callable then reloads the activity's list. Folders and
 * products go to their tree helpers. Any other entity has its images deleted before the entity
 * itself.
 */
package unnamed;

import com.ixlara.ecat.activity.GenericListForEditing;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecatmanager.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs after the delete confirmation of {@link GenericListForEditing}: marks the confirmed entities
 * (and their images, a folder's whole tree) deleted for the next sync, then reloads the list.
 */
public class DeleteEntitiesCallback implements CatalogBrowserFragmentActivity.EntityListCallback {

    public final GenericListForEditing activity;
    public final List<? extends BaseEntity> entities;

    public DeleteEntitiesCallback(GenericListForEditing activity, List<? extends BaseEntity> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    @Override
    public void onEntitiesLoaded(final List<BaseEntity> confirmed) {
        // Null or empty input means there is nothing to delete, and confirmed.get(0) below needs
        // at least one entity.
        if (confirmed == null || confirmed.isEmpty()) {
            return;
        }
        // The first confirmed entity and the deleting/deleted strings go to the task; the first
        // callable does all the deletes.
        new AppDialogs.SyncTask(activity, R.string.deleting, R.string.deleted, confirmed.get(0), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                for (BaseEntity entity : confirmed) {
                    // Folders and products are handed whole to their tree helpers with true, and
                    // skip the image and entity deletes below.
                    if (entity instanceof Folder) {
                        FolderUtils.markFolderTree((Folder) entity, true);
                    } else if (entity instanceof Product) {
                        ObjectHelper.markProductTree((Product) entity, true);
                    } else {
                        // Business is checked before IEntityWithImage, so a business deletes its
                        // icon and background images here and never reaches the generic image
                        // branch.
                        if (entity instanceof Business) {
                            Business business = (Business) entity;
                            if (business.getIconImage() != null) {
                                EntityRepository.deleteEntity(business.getIconImage(), true);
                            }
                            if (business.getBgImage() != null) {
                                EntityRepository.deleteEntity(business.getBgImage(), true);
                            }
                        } else if (entity instanceof IEntityWithImage && ((IEntityWithImage) entity).getImage() != null) {
                            EntityRepository.deleteEntity(((IEntityWithImage) entity).getImage(), true);
                        }
                        // The entity goes last, after its images, with the same true flag.
                        EntityRepository.deleteEntity(entity, true);
                    }
                }
                return null;
            }
        }, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                activity.reloadEntities();
                return null;
            }
        }).execute();
    }
}
