package unnamed;

import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;

import java.util.concurrent.Callable;

/**
 * Task that updates the guest and anonymous role codes of a catalog item and saves it.
 */
public class CatalogItemUpdateCallable implements Callable {
	public final ICatalogItem item;

	/**
	 * Constructor.
	 * @param item the edited catalog item.
	 */
	public CatalogItemUpdateCallable(ICatalogItem item) {
		this.item = item;
	}

	@Override
	public Object call() throws Exception {
		try {
		boolean isGuestRole = RoleUtils.hasRole(item.getCode(), UserRoles.Role.GUEST.getCode());
		boolean isAnonymousRole = RoleUtils.hasRole(item.getCode(), UserRoles.Role.ANONYMOUS.getCode());
		// True only when both role checks pass; its negation is passed to both code updates.
		boolean integrityIncluded = isGuestRole && isAnonymousRole;
		String updatedCode = RoleUtils.updateRoles(item.getCode(), UserRoles.Role.GUEST.getCode(), !integrityIncluded);
		updatedCode = RoleUtils.updateRoles(updatedCode, UserRoles.Role.ANONYMOUS.getCode(), !integrityIncluded);

		// The code is set only after beginEdit, then saved; any failure here or in computing the
		// code calls cancelEdit and rethrows, so callers still see the error.
		item.beginEdit();
		item.setCode(updatedCode);
		EntityRepository.saveEntityDefault(
				(EditableEntity)item);
		item.commitEdit();
		} catch (Exception ex) {
			item.cancelEdit();
			throw ex;
		}
		return null;
	}
}
