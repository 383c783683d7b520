/*
 * Converts between Product entities and a DTO with the product's text, serialized price and
 * parameter data, status, ordering values and the GUIDs of its folder and image. fromProduct
 * copies the base fields, then the product's own, turning empty serialized strings into null.
 * toEntity, which toEntity2 also returns, builds the product on the base entity and resolves the
 * folder and image through EntityRepository. Some DTO fields carry entity properties of other
 * names, and both directions use the same pairing.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.EntityRepository;

public class ProductDTO extends BaseEntityDTO {

  private String name;
  private String description;
  private String tags;
  private String code;
  private String priceArraySerialized;
  private String modifierPriceArraySerialized;
  private String visible;
  private String allowOrdering;
  private int status;
  private int customOrdering;
  private int iconImageType;
  private int iconImageColor;
  private String videoTitle;
  private String videoUrl;
  private String paramsSerialized;
  private String folderGuid;
  private String imageGuid;

  @Override
  public void fromEntity(IEntity iEntity, boolean initNotLoadedAsDev) {
    fromProduct((Product) iEntity, initNotLoadedAsDev);
  }

  @Override
  public BaseEntity toEntity2() {
    return toEntity();
  }

  @Override
  public BaseEntity newEntity() {
    return new Product();
  }

  @Override
  public void fromEntity(BaseEntity entity, boolean initNotLoadedAsDev) {
    fromProduct((Product) entity, initNotLoadedAsDev);
  }

  @Override
  public Product toEntity() {
    Product product = (Product) super.toEntity2();
    product.setName(name);
    product.setDescription(description);
    product.setTags(tags);
    // code pairs with Code2 and visible pairs with Code in both directions, so a round trip keeps
    // each value; changing the pairing on one side alone would cross them.
    product.setCode2(code);
    product.setPriceArraySerialized(priceArraySerialized);
    product.setModifierPriceArraySerialized(modifierPriceArraySerialized);
    product.setCode(visible);
    product.setAllowOrdering(allowOrdering);
    // Status travels as an ordinal: values()[status] throws ArrayIndexOutOfBoundsException for any
    // number outside 0 to count minus 1, and reordering the ProductStatus constants changes what
    // stored numbers mean.
    product.setStatus(Product.ProductStatus.values()[status]);
    product.setCustomOrdering(customOrdering);
    // iconImageType carries the sort order and iconImageColor carries the folder id, matching
    // fromProduct below.
    product.setSortOrder(iconImageType);
    product.setFolderId(iconImageColor);
    product.setVideoTitle(videoTitle);
    product.setVideoUrl(videoUrl);
    product.setParamsSerialized(paramsSerialized);
    product.setFolder(EntityRepository.getOrCreateByGuid(Folder.class, folderGuid));
    product.setImage(EntityRepository.getOrCreateByGuid(EntityImage.class, imageGuid));
    return product;
  }

  public void fromProduct(Product product, boolean initNotLoadedAsDev) {
    super.fromEntity(product, initNotLoadedAsDev);
    name = product.getName();
    description = product.getDescription();
    tags = product.getTags();
    code = product.getCode2();
    // Only the three serialized fields are normalized, so an empty string here is stored as null;
    // toEntity passes them on unchanged.
    priceArraySerialized = TextUtils.isEmpty(product.getPriceArraySerialized()) ?
                  null : product.getPriceArraySerialized();
    modifierPriceArraySerialized = TextUtils.isEmpty(product.getModifierPriceArraySerialized()) ?
                  null : product.getModifierPriceArraySerialized();
    visible = product.getCode();
    allowOrdering = product.getAllowOrdering();
    status = product.getStatus().ordinal();
    customOrdering = product.getCustomOrdering();
    iconImageType = product.getSortOrder();
    iconImageColor = product.getFolderId();
    videoTitle = product.getVideoTitle();
    videoUrl = product.getVideoUrl();
    paramsSerialized = TextUtils.isEmpty(product.getParamsSerialized()) ?
                           null : product.getParamsSerialized();
    BaseEntity folder = product.getFolder();
    folderGuid = folder == null ? null : folder.getGuid();
    BaseEntity image = product.getImage();
    imageGuid = image == null ? null : image.getGuid();
  }

}
