/*
 * Converts between Menu entities and a DTO that holds the user GUID, name and description on top
 * of the base entity fields. Both fromEntity overloads route through fromMenu, and toEntity and
 * toEntity2 build the same Menu. The deprecated sync fields are copied in neither direction.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.SyncAttribute;

public class MenuDTO extends BaseEntityDTO {

  private String userGuid;
  @SyncAttribute
  private String name;
  @SyncAttribute
  private String description;

  @Deprecated
  @SyncAttribute
  private int applyTax;
  @Deprecated
  @SyncAttribute
  private int isPublic;
  @Deprecated
  @SyncAttribute
  private int showTax;
  @Deprecated
  @SyncAttribute
  private String currencyFormat;
  @Deprecated
  @SyncAttribute
  private String nameToShow;
  @Deprecated
  @SyncAttribute
  private String taxArraySerialized;

  @Override
  public IEntity toEntity() {
    // The cast relies on the base class's toEntity2 producing a Menu; the three menu fields are
    // then set on it.
    Menu menu = (Menu) super.toEntity2();
    menu.setUserGuid(userGuid);
    menu.setName(name);
    menu.setDescription(description);
    return menu;
  }

  @Override
  public void fromEntity(IEntity iEntity, boolean initNotLoadedAsDev) {
    fromMenu((Menu) iEntity, initNotLoadedAsDev);
  }

  @Override
  public BaseEntity toEntity2() {
    Menu menu = (Menu) super.toEntity2();
    menu.setUserGuid(userGuid);
    menu.setName(name);
    menu.setDescription(description);
    return menu;
  }

  @Override
  public BaseEntity newEntity() {
    return new Menu();
  }

  @Override
  public void fromEntity(BaseEntity entity, boolean initNotLoadedAsDev) {
    fromMenu((Menu) entity, initNotLoadedAsDev);
  }

  /**
   * Base fields are copied first through super.fromEntity; a non-Menu passed to either fromEntity
   * overload fails with ClassCastException before this runs.
   */
  public void fromMenu(Menu menu, boolean initNotLoadedAsDev) {
    super.fromEntity(menu, initNotLoadedAsDev);
    userGuid = menu.getUserGuid();
    name = menu.getName();
    description = menu.getDescription();
  }

}
