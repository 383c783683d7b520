/*
 * Converts between Order entities and a flat DTO: enums travel as their codes, dates as epoch
 * milliseconds, and the table as its GUID. fromOrder copies the base fields and then each order
 * field. toEntity, which toEntity2 also returns, rebuilds an Order from the base fields and
 * resolves the table through EntityRepository.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import org.joda.time.DateTime;

import unnamed.EntityRepository;

public class OrderDTO extends BaseEntityDTO {

  /**
   * owner holds the order's client value; the names differ, but fromOrder and toEntity pair them
   * the same way.
   */
  private String deviceUUID;
  private String owner;
  private int status;
  private int extendedStatus;
  private float amount;
  private String taxName;
  private float taxValue;
  private String note;
  private String tableGuid;
  private long deliveryDate;
  private long creationDate;
  private int guestsQuantity;

  @Override
  public void fromEntity(IEntity iEntity, boolean initNotLoadedAsDev) {
    fromOrder((Order) iEntity, initNotLoadedAsDev);
  }

  @Override
  public BaseEntity toEntity2() {
    return toEntity();
  }

  @Override
  public BaseEntity newEntity() {
    return new Order();
  }

  @Override
  public void fromEntity(BaseEntity entity, boolean initNotLoadedAsDev) {
    fromOrder((Order) entity, initNotLoadedAsDev);
  }

  @Override
  public Order toEntity() {
    Order order = (Order) super.toEntity2();
    order.setDeviceUUID(deviceUUID);
    order.setClient(owner);
    order.setStatus(Order.OrderStatus.fromCode(status));
    order.setExtendedStatus(Order.OrderExtendedStatus.fromCode(extendedStatus));
    order.setAmount(amount);
    order.setTaxName(taxName);
    order.setTaxValue(taxValue);
    order.setNote(note);
    // Joda's DateTime(long) reads milliseconds since the epoch in the default time zone, so a
    // field left at 0 becomes the epoch instant.
    order.setDeliveryDate(new DateTime(deliveryDate));
    order.setCreationDate(new DateTime(creationDate));
    order.setGuestsQuantity(guestsQuantity);
    order.setTable(EntityRepository.getOrCreateByGuid(Table.class, tableGuid));
    return order;
  }

  public void fromOrder(Order order, boolean initNotLoadedAsDev) {
    super.fromEntity(order, initNotLoadedAsDev);
    deviceUUID = order.getDeviceUUID();
    owner = order.getClient();
    // Status, extended status and both dates must be non-null here or a NullPointerException is
    // thrown; only the table may be absent.
    status = order.getStatus().getCode();
    extendedStatus = order.getExtendedStatus().getCode();
    amount = order.getAmount();
    taxName = order.getTaxName();
    taxValue = order.getTaxValue();
    note = order.getNote();
    deliveryDate = order.getDeliveryDate().getMillis();
    creationDate = order.getCreationDate().getMillis();
    guestsQuantity = order.getGuestsQuantity();
    BaseEntity table = order.getTable();
    tableGuid = table == null ? null : table.getGuid();
  }

}
