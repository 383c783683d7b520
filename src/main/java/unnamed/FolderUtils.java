/*
 * Helpers for walking and locating Folder entities in the catalog tree kept by EntityRepository.
 * markFolderTree recurses depth-first through a folder's contents. It hands products to
 * ObjectHelper, and hands each folder to EntityRepository.deleteEntity after its contents and its
 * image, with the same pendingSync flag throughout. buildPath climbs parent links to render a
 * slash-separated path. getRootFolder looks the root up by its fixed GUID and creates and saves it
 * on first use. isRootFolder and resolveFolder compare folders against that GUID.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;

import java.util.List;

public class FolderUtils {

    public static void markFolderTree(Folder folder, boolean pendingSync) {
        if (folder != null) {
            // ALL returns both subfolders and products; the double cast only retypes the returned
            // list so that both kinds can be told apart with instanceof.
            List<BaseEntity> entities = (List<BaseEntity>) (List) MenuItemListHelper.listMenuItems(folder, MenuItemListHelper.MenuItemFilter.ALL, false);
            for (BaseEntity entity : entities) {
                if (entity instanceof Folder) {
                    Folder child = (Folder)entity;
                    markFolderTree(child, pendingSync);
                } else if (entity instanceof Product) {
                    ObjectHelper.markProductTree((Product) entity, pendingSync);
                }
            }
            if (folder.getImage() != null) {
                EntityRepository.deleteEntity(folder.getImage(), pendingSync);
            }
            // The folder itself goes last, after every child and its image, so the tree is handed
            // over bottom-up.
            EntityRepository.deleteEntity(folder, pendingSync);
        }
    }

    public static Folder resolveFolder(Folder folder) {
        if (folder != null &&
            folder.getGuid().equals("00000000-0000-0000-0000-000000000000")) {
            List<Folder> list = EntityRepository.queryByFilter(Folder.class, new ColumnCondition("guid", folder.getGuid(), 1));
            // An empty query result turns the passed folder into null rather than returning it
            // unchanged.
            if (list.size() == 0) folder = null;
            else folder = list.get(0);
        }
        return folder;
    }

    public static String buildPath(Folder folder) {
        String result = "/";
        // Recursion stops at a null folder or one with id 0 or less, and both give "/". A null
        // name becomes [-] and a name containing a space is bracketed. For example, Drinks under
        // Hot Food under an unsaved parent gives /[Hot Food]/Drinks/.
        if (folder != null && folder.getId() > 0) {
            String name = folder.getName() == null ?
                    "[-]" :
                    folder.getName().contains(" ") ? "[" + folder.getName() + "]" :
                            folder.getName();
            result = StringUtils.concat(new StringBuilder().append(buildPath(folder.getFolder())), name, "/");
        }
        return result;
    }

    public static Folder getRootFolder() {
        List<Folder> list = EntityRepository.queryByFilter(Folder.class, new ColumnCondition("guid", "00000000-0000-0000-0000-000000000000", 1));
        Folder folder = list.size() == 0 ? null : list.get(0);
        // When no root exists yet, one is built with sort order -1 and parent id 0, saved, and
        // returned, so even the first call gets a saved root.
        if (folder == null) {
            folder = new Folder();
            folder.setGuid("00000000-0000-0000-0000-000000000000");
            folder.setName(AppContext.context.getString(R.string.catalog));
            folder.setStatus(Folder.FolderStatus.AVAILABLE);
            DefaultIcon defaultIcon = DefaultIcon.UNDEFINED;
            folder.setSortOrder(-1);
            folder.setFolderId(0);
            folder.setDeleted(false);
            EntityRepository.saveEntityDefault(folder);
        }
        return folder;
    }

    public static boolean isRootFolder(Folder folder) {
        Folder rootFolder = getRootFolder();
        // Calling getRootFolder here can create the root as a side effect; folders with id 0 or
        // less never count as root.
        return folder != null && folder.getId() > 0 && folder.getGuid().equals(rootFolder.getGuid());
    }
}
