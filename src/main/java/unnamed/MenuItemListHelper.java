package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.CategoryParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Построение списков папок и изделий меню из БД и хранение текущего меню.
 */
public class MenuItemListHelper {

	// кеш текущего меню
	public static Menu cachedMenu;

	/**
	 * Является ли данная папка корневой.
	 * 
	 * @param folder папка, которую нужно проверить.
	 * @return - "да", если папки нет или у нее нет id.
	 */
	public static boolean isRoot(final Folder folder) {
		// Any id of zero or below counts as root, so such a folder lists the same top level as
		// null. Callers run this check before calling getId or getParams on the folder.
		return folder == null || folder.getId() <= 0;
	}

	/**
	 * Invalidate all caches.
	 */
	public static void invalidateCaches() {
		// Every Product, then every Folder, returned by EntityRepository.getAll is passed to
		// deleteAll, with false as the second argument for both.
		final List<Class<BaseEntity>> entityClasses = getEntityClasses();

		for (final Class<BaseEntity> entityClass : entityClasses) {
			final List<BaseEntity> entities = EntityRepository.getAll(entityClass);
			EntityRepository.deleteAll(entities, false);
		}
	}

	/**
	 * Возвращает из БД отфильтрованные и отсортированные папки и/или изделия, лежащие в заданной
	 * папке.
	 *
	 * @param parentFolder папка-родитель; null или папка без id - корень.
	 * @param fiter что вернуть: папки и изделия, только папки или только изделия.
	 * @param fetchTaggedItems добавлять ли изделия, отмеченные тегами папки.
	 * @return - список папок и изделий.
	 */
	public static List<BaseEntity> listMenuItems(
			final Folder parentFolder,
			final MenuItemFilter fiter,
			final boolean fetchTaggedItems) {
		// This list stays empty if the folder query fails. If only the product query fails, the
		// folders already added are still returned.
		final List<BaseEntity> menuItems = new ArrayList<BaseEntity>();

		try {
			// если нужно набрать в список папки - применяем фильтры БД
			if ((fiter == MenuItemFilter.ALL)
					|| (fiter == MenuItemFilter.CATEGORIES)) {
				final Dao<Folder, Integer> folderDao = DatabaseHelper.getInstance().getDao(
						Folder.class);
				// Only ids are read here; the full entities come from EntityRepository.getByIds
				// below.
				final QueryBuilder<Folder, Integer> qb = folderDao.queryBuilder()
						.selectColumns("id");
				final Where<Folder, Integer> where = qb.where();

				where.eq("isDeleted", false);

				// Clauses added without and()/or() stack up, and and(n)/or(n) later join the last
				// n of them. In the root branch, (parent_id = 0 OR parent_id IS NULL) is joined
				// with isDeleted by and(2).
				if (!MenuItemListHelper.isRoot(parentFolder)) {
					where.and().eq("parent_id", parentFolder.getId());
				} else {
					where.eq("parent_id", 0).isNull("parent_id").or(2)
							.and(2);
				}

				where.and().raw(MenuItemListHelper.getFolderVisibilitySql());

				// применение сортировок для папок
				boolean applyDefaultSorting = true;
				// The folder's own ordering wins. Any other code falls through to the
				// business-wide default below. Root has no params, so it always uses the default.
				if (!MenuItemListHelper.isRoot(parentFolder)) {
					final CategoryParamsDTO.Ordering ordering = CategoryParamsDTO.Ordering
							.fromCodeValue((int) parentFolder.getParams()
									.getLong(CategoryParamsDTO.ParamType.ORDERING));
					switch (ordering) {
					case NAME_ASC:
						qb.orderBy("name", true);
						applyDefaultSorting = false;
						break;
					case NAME_DESC:
						qb.orderBy("name", false);
						applyDefaultSorting = false;
						break;
					case CUSTOM:
						qb.orderBy("customOrdering", true);
						applyDefaultSorting = false;
						break;
					default:
						break;
					}
				}

				if (applyDefaultSorting) {
					// The stored setting is used as an ordinal index into values(). A value out of
					// range throws ArrayIndexOutOfBoundsException, which the SQLException handler
					// does not catch.
					final SettingsDTO.CategoryListSort sorting =
							SettingsDTO.CategoryListSort.values()[(int) BusinessUtils.getParams()
									.getLong(BusinessParamsDTO.ParamType.ORDERING_OF_CATEGORIES)];

					switch (sorting) {
					case CUSTOM_ASC:
						qb.orderBy("customOrdering", true);
						break;
					case CUSTOM_DESC:
						qb.orderBy("customOrdering", false);
						break;
					case NAME_ASC:
						qb.orderBy("name", true);
						break;
					case NAME_DESC:
						qb.orderBy("name", false);
						break;
					}
				}

				if (((AppInfo) AppContext.appInfo).isDebugMode()) {
					Logger.debug(
							"o8",
							"List<BaseEntity> getMenuItemList(Folder, MenuItemListFilterEnum, CategoryListSort, ItemListSort) -> generated query:");
					Logger.debug("o8", qb.prepareStatementString());
				}
				final PreparedQuery<Folder> preparedQuery = qb.prepare();
				final List<Folder> queryResult = folderDao.query(preparedQuery);
				menuItems.addAll(EntityRepository.getByIds(Folder.class, queryResult));
			}

			// если нужно набрать в список изделия - применяем фильтры БД
			if ((fiter == MenuItemFilter.ALL)
					|| (fiter == MenuItemFilter.ITEMS)) {
				// This runs after the folder query, so with ALL every product follows every folder
				// in the result.
				final Dao<Product, Integer> productDao = DatabaseHelper.getInstance().getDao(
						Product.class);
				final QueryBuilder<Product, Integer> qb = productDao.queryBuilder()
						.selectColumns("id");
				final Where<Product, Integer> where = qb.where();

				where.eq("isDeleted", false);

				if (!MenuItemListHelper.isRoot(parentFolder)) {
					where.eq("folder_id", parentFolder.getId());

					// The folder also pulls in products whose tags column holds any listed tag
					// followed by a comma. For example, "red, big" adds LIKE '%red,%' and LIKE
					// '%big,%'. or(3) joins both with folder_id, and and(2) then joins that with
					// isDeleted.
					if (fetchTaggedItems && parentFolder.isIncludeTaggedItems()
							&& !TextUtils.isEmpty(parentFolder.getFilteringTags())) {
						final String[] tags = parentFolder.getFilteringTags().split(",");

						for (int i = 0; i < tags.length; ++i) {
							where.like("tags", "%" + tags[i].trim() + ",%");
						}

						where.or(1 + tags.length);
					}

					where.and(2);
				} else {
					where.eq("folder_id", 0).or().isNull("folder_id");
					where.and(2);
				}

				where.and().raw(MenuItemListHelper.getProductVisibilitySql());

				// применение сортировок для изделий
				boolean applyDefaultSorting = true;

				// Same precedence as for folders: the folder's own ordering first, otherwise
				// ORDERING_OF_ITEMS.
				if (!MenuItemListHelper.isRoot(parentFolder)) {
					final CategoryParamsDTO.Ordering ordering = CategoryParamsDTO.Ordering
							.fromCodeValue((int) parentFolder.getParams()
									.getLong(CategoryParamsDTO.ParamType.ORDERING));
					switch (ordering) {
					case NAME_ASC:
						qb.orderBy("name", true);
						applyDefaultSorting = false;
						break;
					case NAME_DESC:
						qb.orderBy("name", false);
						applyDefaultSorting = false;
						break;
					case CUSTOM:
						qb.orderBy("customOrdering", true);
						applyDefaultSorting = false;
						break;
					default:
						break;
					}
				}

				if (applyDefaultSorting) {
					// Same ordinal lookup as for categories; an out-of-range setting throws here
					// too.
					final SettingsDTO.ItemListSort sorting =
							SettingsDTO.ItemListSort.values()[(int) BusinessUtils.getParams()
									.getLong(BusinessParamsDTO.ParamType.ORDERING_OF_ITEMS)];

					switch (sorting) {
					case CUSTOM_ASC:
						qb.orderBy("customOrdering", true);
						break;
					case CUSTOM_DESC:
						qb.orderBy("customOrdering", false);
						break;
					case NAME_ASC:
						qb.orderBy("name", true);
						break;
					case NAME_DESC:
						qb.orderBy("name", false);
						break;
					}
				}
				if (((AppInfo) AppContext.appInfo).isDebugMode()) {
					Logger.debug(
							"o8",
							"List<BaseEntity> getMenuItemList(Folder, MenuItemListFilterEnum, CategoryListSort, ItemListSort) -> generated query:");
					Logger.debug("o8", qb.prepareStatementString());
				}
				final PreparedQuery<Product> preparedQuery = qb.prepare();
				final List<Product> queryResult = productDao.query(preparedQuery);
				menuItems.addAll(EntityRepository.getByIds(Product.class, queryResult));
			}
		} catch (final SQLException e) {
			// The error is logged and reported, not rethrown. Callers get whatever was collected
			// before the failure.
			Logger.error("o8", e);
			AppContext.reportException(e);
		}

		return menuItems;
	}

	/**
	 * Рекурсивно собирает папки и изделия, вложенные в указанную папку, в одномерный список.
	 * 
	 * @param parentFolder папка-родитель (null или папка без id - корень).
	 * @param menuItemsFilter - что нужно: папки, изделия или все вместе.
	 * @param filterForParentIncludeTags - добавлять ли изделия, отмеченные тегами папки.
	 * @return - одномерный список папок и изделий.
	 */
	public static List<BaseEntity> flattenMenuItems(
			final Folder parentFolder,
			final MenuItemFilter menuItemsFilter,
			final boolean filterForParentIncludeTags) {
		// This always queries ALL, because folders are needed for the recursion even when only
		// products are wanted. menuItemsFilter is applied to the result instead.
		final List<BaseEntity> unflaterMenuItemsList = MenuItemListHelper.listMenuItems(
				parentFolder,
				MenuItemFilter.ALL,
				filterForParentIncludeTags);

		// Products of this level come first, then each folder followed by its flattened contents.
		// For example, a root with product P and folder F holding Q gives [P, F, Q] for ALL and
		// [P, Q] for ITEMS.
		final List<BaseEntity> flaterMenuItemsList = new ArrayList<BaseEntity>();

		// если нужны изделия - сначала собираем изделия
		for (final BaseEntity menuItem : unflaterMenuItemsList) {
			if (menuItem instanceof Product) {
				if (menuItemsFilter == MenuItemFilter.ALL
						|| menuItemsFilter == MenuItemFilter.ITEMS) {
					flaterMenuItemsList.add(menuItem);
				}
			}
		}

		// затем папки (если нужны) и их содержимое
		for (final BaseEntity menuItem : unflaterMenuItemsList) {
			if (menuItem instanceof Folder) {
				if (menuItemsFilter == MenuItemFilter.ALL
						|| menuItemsFilter == MenuItemFilter.CATEGORIES) {
					flaterMenuItemsList.add(menuItem);
				}

				// This recurses into every folder even when folders are filtered out. Parent links
				// must not form a cycle, or the recursion does not end.
				flaterMenuItemsList.addAll(MenuItemListHelper.flattenMenuItems(
						(Folder) menuItem,
						menuItemsFilter,
						filterForParentIncludeTags));
			}
		}

		return flaterMenuItemsList;
	}

	/**
	 * Загружает текущее меню устройства.</br> Проверяет кеш, если не найдено, вычитывает с БД.
	 * 
	 * @return - текущее меню.
	 */
	public static synchronized Menu loadCurrentMenu() {
		// устройство берем из сессии
		final DeviceDTO deviceDTO = SessionManager.getInstance().getDevice();

		// проверяем
		if ((MenuItemListHelper.cachedMenu == null)
				|| !MenuItemListHelper.cachedMenu.getUserGuid().equals(deviceDTO.getUserGuid())
				|| !MenuItemListHelper.cachedMenu.getGuid().equals(deviceDTO.getMenuGuid())) {
			// This is reached when nothing is cached or when the device's user guid or menu guid
			// no longer matches the cached menu.
			final List<ColumnCondition> conditions = new ArrayList<ColumnCondition>();

			conditions.add(new ColumnCondition("userGuid", deviceDTO.getUserGuid(), 1));
			conditions.add(new ColumnCondition("guid", deviceDTO.getMenuGuid(), 1));
			final List<Menu> menuList = EntityRepository.queryByFilters(Menu.class, conditions);
			// The first match wins. With no match, the current business's menu is used, which may
			// also be null.
			Menu menu = (menuList.size() <= 0) ? null : menuList.get(0);

			if (menu == null) {
				final Business business = BusinessUtils.findCurrentBusiness();

				if (business != null) {
					menu = business.getMenu();
				}
			}

			// A null is cached as null, so the next call queries again. A fallback menu whose guid
			// differs from the device's menu guid fails the check above, so it is re-read on every
			// call.
			MenuItemListHelper.cachedMenu = menu;
		}

		return MenuItemListHelper.cachedMenu;
	}

	/**
	 * The user's default catalog (the menu whose guid is the session user guid, which cannot be
	 * deleted), or the current menu when that is not stored.
	 */
	public static Menu getDefaultMenu() {
		final String userGuid = SessionManager.getInstance().getUserGuid();
		final Menu menu = TextUtils.isEmpty(userGuid) ? null : EntityRepository.findByGuid(Menu.class, userGuid);
		return menu != null ? menu : loadCurrentMenu();
	}

	/**
	 * Returns list of related entity classes.
	 * 
	 * @return - list of classes.
	 */
	public static <T extends BaseEntity> List<Class<T>> getEntityClasses() {
		// Product comes before Folder. The casts are unchecked, so T is whatever the caller
		// declares.
		final List<Class<T>> entityClasses = new ArrayList<Class<T>>();

		entityClasses.add((Class<T>) Product.class);
		entityClasses.add((Class<T>) Folder.class);

		return entityClasses;
	}

	public static String getFolderVisibilitySql() {
		// ensureLoaded() must run before states is read. states must then hold at least one entry, or
		// get(0) throws.
		PermissionsState.ensureLoaded();

		// SQL SUBSTR counts from 1, hence the +1. For example, offset 3 gives SUBSTR(visible, 4,
		// 1) = '1'.
		final String index = String.valueOf(1 + PermissionsState.states.get(0).getOffset());

		// The parentheses are needed because this is appended after and() as raw SQL; without them
		// the ORs would bind outside the AND. A NULL or empty visible string passes the filter.
		final StringBuilder sb = StringUtils.newBuilder("(");
		sb.append(ColumnNames.column("folder", "visible"))
				.append(" is NULL OR ");
		sb.append(ColumnNames.column("folder", "visible")).append(" = '' OR ");
		sb.append("SUBSTR(")
				.append(ColumnNames.column("folder", "visible"))
				.append(", ").append(index).append(", 1) = '1')");

		return sb.toString();
	}

	/**
	 * Same rule as getFolderVisibilitySql, applied to the product table's visible column.
	 */
	public static String getProductVisibilitySql() {
		PermissionsState.ensureLoaded();

		final String index = String.valueOf(1 + PermissionsState.states.get(0).getOffset());

		final StringBuilder sb = StringUtils.newBuilder("(");
		sb.append(ColumnNames.column("product", "visible")).append(
				" is NULL OR ");
		sb.append(ColumnNames.column("product", "visible")).append(" = '' OR ");
		sb.append("SUBSTR(")
				.append(ColumnNames.column("product", "visible"))
				.append(", ").append(index).append(", 1) = '1')");

		return sb.toString();
	}

	/**
	 * Делает указанное меню текущим для устройства, сбрасывает кеш и сохраняет сессию.
	 * 
	 * @param menu - меню, которое нужно сделать текущим.
	 */
	public static void invalidateMenu(final Menu menu) {
		// Null menus and menus with id 0 or below are ignored, as is a menu that is already
		// current by guid.
		if ((menu == null) || (menu.getId() <= 0)) {
			return;
		}

		final Menu currentMenu = MenuItemListHelper.loadCurrentMenu();

		if ((currentMenu != null) && menu.getGuid().equals(currentMenu.getGuid())) {
			return;
		}

		// This uses the same monitor as the synchronized loadCurrentMenu, so that method never
		// sees the cache or device half-updated. Clearing the cache makes the next load read the
		// new guid.
		synchronized (MenuItemListHelper.class) {
			MenuItemListHelper.cachedMenu = null;
			SessionManager.getInstance().getDevice().setMenuGuid(menu.getGuid());
			SessionManager.getInstance().getDevice().setMenuLastSyncTs(0L);
			SessionManager.getInstance().save();
		}
	}

	/**
	 * Перечисление для указания желаемого набора результатов.
	 */
	@SuppressWarnings("javadoc")
	public enum MenuItemFilter implements CodeEnum {
		/**
		 * CATEGORIES selects folders and ITEMS selects products.
		 */
		ALL, CATEGORIES, ITEMS;
	}
}
