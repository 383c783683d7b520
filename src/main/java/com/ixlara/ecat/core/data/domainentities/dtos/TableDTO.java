/*
 * Converts between Table entities and a DTO with a name, description, status ordinal and image
 * GUID. fromTable copies the base fields first. toEntity, which toEntity2 also returns, builds on
 * the base entity and resolves the image through EntityRepository.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.EntityRepository;

public class TableDTO extends BaseEntityDTO {

  private String name;
  private String description;
  private int status;
  private String imageGuid;

  @Override
  public void fromEntity(final IEntity iEntity, boolean initNotLoadedAsDev) {
    fromTable((Table) iEntity, initNotLoadedAsDev);
  }

  @Override
  public BaseEntity toEntity2() {
    return toEntity();
  }

  @Override
  public BaseEntity newEntity() {
    return new Table();
  }

  @Override
  public void fromEntity(BaseEntity entity, boolean initNotLoadedAsDev) {
    fromTable((Table) entity, initNotLoadedAsDev);
  }

  @Override
  public Table toEntity() {
    Table table = (Table) super.toEntity2();
    table.setName(name);
    table.setDescription(description);
    // Status is stored as an OrderLocationStatus ordinal, so values()[status] throws
    // ArrayIndexOutOfBoundsException for an out-of-range number, and reordering the constants
    // changes what stored numbers mean.
    table.setStatus(Table.OrderLocationStatus.values()[status]);
    table.setImage(EntityRepository.getOrCreateByGuid(EntityImage.class, imageGuid));
    return table;
  }

  public void fromTable(Table table, boolean initNotLoadedAsDev) {
    super.fromEntity(table, initNotLoadedAsDev);
    name = table.getName();
    description = table.getDescription();
    // The table must have a status or ordinal() throws NullPointerException; the image may be
    // null.
    status = table.getStatus().ordinal();
    BaseEntity image = table.getImage();
    imageGuid = image == null ? null : image.getGuid();
  }

}
