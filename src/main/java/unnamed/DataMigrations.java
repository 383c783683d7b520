/*
 * Upgrades stored data and settings once after the app's version code increases. migrateIfNeeded
 * holds the sync lock and runs the steps in a fixed order. Each step compares the previously
 * stored version code against its own threshold. The steps work because the stored code is
 * overwritten only after they all finish, so every step still sees the old value. A stored code of
 * 0 skips every step, and only the current version is recorded.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;

import java.util.ArrayList;
import java.util.List;

public class DataMigrations {
    /**
     * Below 181, deletes the client-side cropped and source image files of every EntityImage and
     * clears the in-memory image cache. It then re-saves each entity of every synchronized class
     * that is unsynchronized or newer than its class's last sync timestamp.
     */
    public static void migrateImages() {
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 181) {
            List<EntityImage> entities = EntityRepository.getAll(EntityImage.class);
            for (EntityImage image : entities) {
                ImageLoader2.removeClientImages(new ResourceFromEntityImage(image, EntityImage.ServerImageType.CROPPED).getName());
                ImageLoader2.removeClientImages(new ResourceFromEntityImage(image, EntityImage.ServerImageType.SOURCE).getName());
            }
            ImageCache.getInstance().entries.evictAll();

            List<Class<? extends BaseEntity>> classes = EntitySynchronizer.entityClasses();
            for (Class<? extends BaseEntity> cls : classes) {
                List<? extends BaseEntity> items = EntityRepository.getAll(cls);
                for (BaseEntity entity : items) {
                    // Starts true, so an entity that is not synchronized is always re-saved. Only
                    // a synchronized entity that is no newer than the sync timestamp can be
                    // skipped.
                    boolean markShouldBeResynced = true;
                    if (entity != null && entity.isSynchronized()) {
                        // Timestamps are compared in milliseconds. With a class sync stamp of
                        // 1500, an entity stamped 1000 is skipped, while one stamped 2000 is
                        // re-saved.
                        if (entity.getTimeStamp2().getMillis() <= SyncUtils.getTimeStampForClass(entity.getClass())) {
                            markShouldBeResynced = false;
                            if (entity instanceof Order) {
                                Order order = (Order) entity;
                                List<OrderItem> orderItems;

                                // An order with an id of 0 or less has no stored items to check,
                                // so it uses an empty list and stays skipped.
                                if (order.getId() <= 0) {
                                    orderItems = new ArrayList<>();
                                } else {
                                    ArrayList<ColumnCondition> conditions = new ArrayList<>();
                                    ColumnCondition condition = new ColumnCondition("order_id", order.getId(), 1);
                                    conditions.add(condition);
                                    orderItems = EntityRepository.queryNotDeleted(OrderItem.class, conditions);
                                    for (OrderItem orderItem : orderItems) {
                                        // Each loaded item is linked back to the order instance
                                        // being examined.
                                        orderItem.setOrder(order);
                                    }
                                }

                                for (OrderItem orderItem : orderItems) {
                                    // An item is compared with the sync timestamp of the order's
                                    // class, not the item's own class. One newer item is enough to
                                    // re-save the whole order, so the loop stops there.
                                    if (orderItem.getTimeStamp2().getMillis() > SyncUtils.getTimeStampForClass(entity.getClass())) {
                                        markShouldBeResynced = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (markShouldBeResynced) {
                        EntityRepository.saveEntity(entity, true);
                    }
                }
            }
        }
    }

    /**
     * Each block applies to installs whose stored code is below its threshold, and the blocks do
     * not depend on each other. An install stored at 150 runs the blocks for 370, 357, 314, 176
     * and 164 but not the one for 147. Each block saves the settings on its own.
     */
    public static void migrateSettings() {
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 370) {
            SettingsManager.getInstance().getSettings().setNotifications(true);
            SettingsManager.getInstance().save();
        }
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 357) {
            SettingsManager.getInstance().getSettings().setSyncInterval(SettingsDTO.DEFAULT_SYNC_INTERVAL);
            SettingsManager.getInstance().save();

            // Records the current trusted time, in milliseconds, in the preferences when the sync
            // interval is reset.
            Preferences.putLong("LOFATSPK", TrustedTime.now().getMillis());
        }
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 314) {
            // The grouped order-item filter has all its flags turned off. The other list filters,
            // and the order filters nested in them, then have non-countable statuses turned on.
            SettingsDTO.OrderItemListFilter filter = SettingsManager.getInstance().getSettings().getGroupedOrderItemListFilter();
            filter.getOrderListFilter().setAllOrders(false);
            filter.getOrderListFilter().setOpenOrders(false);
            filter.getOrderListFilter().setLockedOrders(false);
            filter.getOrderListFilter().setUseNonCountableStatuses(false);
            filter.setOpenOrderItems(false);
            filter.setCanceledOrderItems(false);
            filter.setUseNonCountableStatuses(false);
            SettingsManager.getInstance().getSettings().getOrderListFilter().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().getSettings().getOrderItemListFilter().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().getSettings().getOrderItemListFilter().getOrderListFilter().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder().getOrderListFilter().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().getSettings().getOrderListGuestFilter().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().getSettings().getOrderListMonitorFilter().setUseNonCountableStatuses(true);
            SettingsManager.getInstance().save();
        }
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 176) {
            SettingsManager.getInstance().getSettings().setSounds(true);
            SettingsManager.getInstance().save();
        }
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 164) {
            SettingsManager.getInstance().getSettings().setHideOptionsIfTheyAreNotAvailable(false);
            SettingsManager.getInstance().save();
        }
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 147) {
            SettingsManager.getInstance().getSettings().setLowLight(false);
            SettingsManager.getInstance().save();
        }
    }

    public static void migrateSyncSettings() {
        // Reads from the network session's business, so it is skipped when offline.
        // migrateIfNeeded runs no step while offline, so this is reached online.
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 381 &&
                !NetworkState.isOffline()) {
            // Copies the current business's GUID into the session's device and its support phone
            // into the session, then saves the session.
            SessionManager.getInstance().getDevice().setBusinessGuid(BusinessUtils.getCurrentBusiness().getGuid());
            SessionManager.getInstance().setSupportPhone(BusinessUtils.getCurrentBusiness().getSupportPhone());
            SessionManager.getInstance().save();
        }
    }
    /**
     * The method is synchronized and also locks the synchronizer's lock, so two migrations cannot
     * overlap and a migration cannot run during a sync that uses the same lock.
     */
    public static synchronized void migrateIfNeeded() {
        synchronized (EntitySynchronizer.syncLock) {
            // Does nothing unless the stored code is below the running app's code. Running the
            // same or an older version leaves everything unchanged. Offline, the steps that need
            // the network would be skipped for good, so the whole pass waits for an online launch.
            if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < SessionManager.getAppVersionCode()
                    && !NetworkState.isOffline()) {
                // The four steps run in this order, and all of them read the old stored code.
                if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() != 0) {
                    migrateSyncSettings();
                    migrateImages();
                    migrateSettings();
                    migrateDefaultEntityIds();
                }
                // The launch count restarts at 0 for each newly recorded version.
                SettingsManager.getInstance().getSettings().setLaunchCount(0);
                // Storing the new code after the steps, and saving it, makes a later launch of the
                // same version do nothing.
                SettingsManager.getInstance().getSettings().setLastAppVersionCode(SessionManager.getAppVersionCode());

                SettingsManager.getInstance().save();
            }
        }
    }

    /**
     * Below 165 and online, any menu or business whose GUID equals the literal compared here gets
     * a new random UUID. The current menu and business are handled first, and their new GUIDs are
     * written into the session device. The loops then go through every stored menu and business.
     */
    public static void migrateDefaultEntityIds() {
        if (SettingsManager.getInstance().getSettings().getLastAppVersionCode() < 165 &&
                !NetworkState.isOffline()) {

            if (MenuItemListHelper.loadCurrentMenu() != null && MenuItemListHelper.loadCurrentMenu().getGuid().equals("00000000-0000-0000-0000-000000000000")) {
                MenuItemListHelper.loadCurrentMenu().setGuid(java.util.UUID.randomUUID().toString());
                Menu menu = MenuItemListHelper.loadCurrentMenu();
                EntityRepository.saveEntity(menu, false);
                SessionManager.getInstance().getDevice().setMenuGuid(MenuItemListHelper.loadCurrentMenu().getGuid());
                SessionManager.getInstance().save();
            }

            if (BusinessUtils.getCurrentBusiness() != null && BusinessUtils.getCurrentBusiness().getGuid().equals("00000000-0000-0000-0000-000000000000")) {
                BusinessUtils.getCurrentBusiness().setGuid(java.util.UUID.randomUUID().toString());
                Business business = BusinessUtils.getCurrentBusiness();
                EntityRepository.saveEntity(business, false);
                SessionManager.getInstance().getDevice().setBusinessGuid(BusinessUtils.getCurrentBusiness().getGuid());
                SessionManager.getInstance().save();
            }
            // A menu or business already given a new GUID above no longer matches, so the loops
            // only change entities that still carry the old value.
            List<Menu> menus = EntityRepository.getAll(Menu.class);
            for (Menu menu : menus) {
                if (menu != null && menu.getGuid().equals("00000000-0000-0000-0000-000000000000")) {
                    menu.setGuid(java.util.UUID.randomUUID().toString());
                    EntityRepository.saveEntity(menu, false);
                }
            }
            List<Business> businesses = EntityRepository.getAll(Business.class);
            for (Business business : businesses) {
                if (business != null && business.getGuid().equals("00000000-0000-0000-0000-000000000000")) {
                    business.setGuid(java.util.UUID.randomUUID().toString());
                    EntityRepository.saveEntity(business, false);
                }
            }
        }
    }
}
