/*
 * Maps no MenuItem fields: only newEntity yields an object, and both toEntity variants return
 * null. The fromEntity overloads only cast their argument, throwing ClassCastException for
 * anything but a MenuItem.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.MenuItem;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

public class MenuItemDTO extends BaseEntityDTO {

  @Override
  public void fromEntity(IEntity iEntity, boolean b) {
    MenuItem menuItem = (MenuItem) iEntity;
  }

  @Override
  public BaseEntity newEntity() {
    return new MenuItem();
  }

  @Override
  public void fromEntity(BaseEntity entity, boolean b) {
        MenuItem menuItem = (MenuItem) entity;
  }

  @Override
  public IEntity toEntity() {
    return null;
  }

  @Override
  public BaseEntity toEntity2() {
    return null;
  }
}
