/*
 * Runs a background sync task once the entities have loaded. The task marks the folder tree or
 * product tree of each loaded entity with true, shows progress with the deleting and deleted
 * strings, and then hands over to the supplied callable.
 */
package unnamed;

import android.content.Context;

import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISynchronizable;
import com.ixlara.ecatmanager.R;

import java.util.List;
import java.util.concurrent.Callable;

public class DeleteCallback implements CatalogBrowserFragmentActivity.EntityListCallback {
    public final Context context;
    public final List entities;
    public final Callable callable;

    public DeleteCallback(Context context, List entities, final Callable callable) {
        this.context = context;
        this.entities = entities;
        this.callable = callable;
    }

    @Override
    public void onEntitiesLoaded(final List<BaseEntity> entities) {
        // The sync target is the first entry of the list given to the constructor, not of the
        // loaded list, so the constructor's list must not be empty.
        new AppDialogs.SyncTask(context, R.string.deleting, R.string.deleted, (ISynchronizable) this.entities.get(0), new Callable() {
            @Override
            public Object call() throws Exception {
              for (BaseEntity entity : entities) {
                  entity.isSelected();
                  // Entities that are neither a Folder nor a Product are skipped.
                  if (entity instanceof Folder) {
                      FolderUtils.markFolderTree((Folder) entity, true);
                  } else if (entity instanceof Product) {
                      ObjectHelper.markProductTree((Product) entity, true);
                  }
              }

              return null;
            }
        }, callable).execute();
    }
}
