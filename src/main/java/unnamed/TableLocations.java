/*
 * Works out a table's order-location status from its open orders and their requested items, and
 * filters tables by that status. getLocationStatus returns UNDEFINED for a missing table or the id
 * -1 placeholder that createUnassignedTable builds, TAKEN_WAITING or TAKEN_SERVED when open orders
 * exist, and otherwise AVAILABLE or the table's stored UNAVAILABLE. filterTables queries tables
 * and, for any filter but ALL, calls getLocationStatus per table, costing one item query per open
 * order.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

public class TableLocations {
  
  public static Table.OrderLocationStatus getLocationStatus(final Table location) {
    if (location == null || location.getId() == -1)
      return Table.OrderLocationStatus.UNDEFINED;
    final ArrayList<Order> orders = (ArrayList<Order>) OrderManager.getOrdersForTable(location, Order.OrderStatus.OPEN);
    // A table with any open order is taken; it is waiting if at least one open order has a
    // non-deleted REQUESTED item, else served.
    if (orders.size() >= 1) {
      for (Order order : orders) {
        final ArrayList<ColumnCondition> itemQuery = new ArrayList<>();
        itemQuery.add(new ColumnCondition("status", Integer.valueOf(OrderItem.OrderItemStatus.REQUESTED.getCode()), 1));
        final List<OrderItem> items;
        // Orders without a positive id are not queried and count as having no requested items.
        if (order != null && order.getId() > 0) {
          final ArrayList<ColumnCondition> orderQuery = new ArrayList<>();
          orderQuery.add(new ColumnCondition("order_id", Integer.valueOf(order.getId()), 1));
          orderQuery.addAll(itemQuery);
          items = EntityRepository.queryNotDeleted(OrderItem.class, orderQuery);
          for (OrderItem item : items) {
            item.setOrder(order);
          }
        } else {
          items = new ArrayList<>();
        }
        if (items.size() >= 1) {
          return Table.OrderLocationStatus.TAKEN_WAITING;
        }
      }
      return Table.OrderLocationStatus.TAKEN_SERVED;
    }
    // With no open orders a stored UNAVAILABLE is kept; every other stored status reports
    // AVAILABLE.
    return location.getStatus() != Table.OrderLocationStatus.UNAVAILABLE ? Table.OrderLocationStatus.AVAILABLE : Table.OrderLocationStatus.UNAVAILABLE;
  }

  public static List<Table> filterTables(final SettingsDTO.OrderLocationListFilter filter, final ColumnCondition condition) {
    final List<Table> tables = EntityRepository.queryWithFilter(Table.class, condition);
    // A null filter returns the query result as is.
    if (filter != null) {
      final ArrayList<Table> filteredList = new ArrayList<>();
      for (Table table : tables) {
        switch (filter) {
        case ALL:
          filteredList.add(table);
          break;
        case TAKEN_WAITING:
          if (getLocationStatus(table) == Table.OrderLocationStatus.TAKEN_WAITING)
            filteredList.add(table);
          break;
        case TAKEN_SERVED:
          if (getLocationStatus(table) == Table.OrderLocationStatus.TAKEN_SERVED)
            filteredList.add(table);
          break;
        case AVAILABLE:
          if (getLocationStatus(table) == Table.OrderLocationStatus.AVAILABLE)
            filteredList.add(table);
          break;
        case UNAVAILABLE:
          if (getLocationStatus(table) == Table.OrderLocationStatus.UNAVAILABLE)
            filteredList.add(table);
          break;
        }
      }
      return filteredList;
    }
    return tables;
  }

  public static Table createUnassignedTable() {
    final Table unassigned = new Table();
    // Id -1 makes getLocationStatus report UNDEFINED for this placeholder.
    unassigned.setId(-1);
    unassigned.setName(AppContext.context.getString(R.string.not_assigned));
    unassigned.setDescription(AppContext.context.getString(R.string.undefined_order_location_description));
    return unassigned;
  }
}
