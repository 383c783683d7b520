/*
 * Converts between OrderItem entities and a DTO carrying quantities, prices, a status code, text
 * fields and the GUIDs of the owning order and product. fromOrderItem copies the base fields, then
 * the item's own. toEntity, which toEntity2 also returns, builds the item on the base entity and
 * resolves the order and product through EntityRepository. Empty text fields become null on the
 * way in, so empty and missing values look the same on the entity.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.SyncAttribute;
import unnamed.EntityRepository;

public class OrderItemDTO extends BaseEntityDTO {

  private float quantity;
  private float discount;
  private int status;
  private float amount;
  private String tags;
  private String note;
  private String selectedPriceName;
  private float selectedPriceAmount;
  private String modifierArraySerialized;
  @SyncAttribute
  private String orderGuid;
  private String productGuid;

  @Override
  public void fromEntity(IEntity iEntity, boolean initNotLoadedAsDev) {
    fromOrderItem((OrderItem) iEntity, initNotLoadedAsDev);
  }

  @Override
  public BaseEntity toEntity2() {
    return toEntity();
  }

  @Override
  public BaseEntity newEntity() {
    return new OrderItem();
  }

  @Override
  public void fromEntity(BaseEntity entity, boolean initNotLoadedAsDev) {
    fromOrderItem((OrderItem) entity, initNotLoadedAsDev);
  }

  @Override
  public OrderItem toEntity() {
    OrderItem orderItem = (OrderItem) super.toEntity2();
    orderItem.setQuantity(quantity);
    orderItem.setDiscount(discount);
    orderItem.setStatus(OrderItem.OrderItemStatus.fromCode(status));
    orderItem.setAmount(amount);
    // TextUtils.isEmpty is true for null and for a zero-length string, so tags of "" and tags of
    // null both reach the entity as null; whitespace-only text is kept.
    orderItem.setTags(TextUtils.isEmpty(tags) ? null : tags);
    orderItem.setNote(TextUtils.isEmpty(note) ? null : note);
    orderItem.setSelectedPriceName(selectedPriceName);
    orderItem.setSelectedPriceAmount(selectedPriceAmount);
    orderItem.setModifierArraySerialized(TextUtils.isEmpty(modifierArraySerialized) ?
                                             null : modifierArraySerialized);
    orderItem.setOrder(EntityRepository.getOrCreateByGuid(Order.class, orderGuid));
    orderItem.setProduct(EntityRepository.getOrCreateByGuid(Product.class, productGuid));
    return orderItem;
  }

  public void fromOrderItem(OrderItem orderItem, boolean initNotLoadedAsDev) {
    super.fromEntity(orderItem, initNotLoadedAsDev);
    quantity = orderItem.getQuantity();
    discount = orderItem.getDiscount();
    // The item must have a status, or getCode throws NullPointerException; toEntity turns the code
    // back into a status through OrderItemStatus.fromCode.
    status = orderItem.getStatus().getCode();
    amount = orderItem.getAmount();
    // Tags and note are copied as they are, empty strings included; only the modifier string is
    // normalized on this side.
    tags = orderItem.getTags();
    note = orderItem.getNote();
    selectedPriceName = orderItem.getSelectedPriceName();
    selectedPriceAmount = orderItem.getSelectedPriceAmount();
    modifierArraySerialized = TextUtils.isEmpty(orderItem.getModifierArraySerialized()) ?
                                  null : orderItem.getModifierArraySerialized();
    BaseEntity order = orderItem.getOrder();
    orderGuid = order == null ? null : order.getGuid();
    BaseEntity product = orderItem.getProduct();
    productGuid = product == null ? null : product.getGuid();
  }


}
