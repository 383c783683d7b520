/*
 * Converts Folder entities to and from a flat transfer object, with a boolean as a 0/1 int, status
 * as an enum ordinal, and the parent folder and image as guid strings. populateFrom flattens the
 * entity, and toEntity2 rebuilds it, resolving guids through EntityRepository.getOrCreateByGuid.
 * Some fields carry differently named entity values: visible holds the code, iconImageType the
 * sort order and iconImageColor the folder id.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

import unnamed.EntityRepository;

public class FolderDTO extends BaseEntityDTO
{
    private String name;
    private String description;
    private int includeTaggedItems;
    private String filteringTags;
    private String visible;
    private String allowOrdering;
    private int status;
    private int customOrdering;
    private int iconImageType;
    private int iconImageColor;
    private String paramsSerialized;

    private String parentFolderGuid;
    private String imageGuid;

    public FolderDTO()
    {
    }

    @Override
    public void fromEntity(IEntity iEntity, boolean needSecondLevel)
    {
        Folder entity = (Folder)iEntity;

        populateFrom(entity, needSecondLevel);
    }

    @Override
    public BaseEntity toEntity()
    {
        return toEntity2();
    }

    @Override
    public BaseEntity newEntity()
    {
        return new Folder();
    }

    @Override
    public void fromEntity(BaseEntity entity, boolean needSecondLevel)
    {
        Folder tEntity = (Folder) entity;

        populateFrom(tEntity, needSecondLevel);
    }

    @Override
    public Folder toEntity2()
    {
        Folder entity = (Folder) super.toEntity2();

        entity.setName(name);
        entity.setDescription(description);
        // Only 1 becomes true; any other stored number reads as false.
        entity.setIncludeTaggedItems(includeTaggedItems == 1);
        entity.setFilteringTags(filteringTags);
        entity.setCode(visible);
        entity.setAllowOrdering(allowOrdering);
        // Indexes FolderStatus by ordinal, so the order of its constants must not change. A value
        // outside that range throws ArrayIndexOutOfBoundsException.
        entity.setStatus(Folder.FolderStatus.values()[status]);
        entity.setCustomOrdering(customOrdering);
        entity.setSortOrder(iconImageType);
        entity.setFolderId(iconImageColor);
        entity.setParamsSerialized(paramsSerialized);

        // Related objects are looked up or created by guid rather than copied, so the entity links
        // to the repository's instances.
        entity.setParent(EntityRepository.getOrCreateByGuid(Folder.class, parentFolderGuid));
        entity.setImage(EntityRepository.getOrCreateByGuid(EntityImage.class, imageGuid));

        return entity;
    }

    public void populateFrom(Folder entity, boolean needSecondLevel)
    {
        FolderDTO dto = this;

        super.fromEntity(entity, needSecondLevel);

        dto.name = entity.getName();
        dto.description = entity.getDescription();
        dto.includeTaggedItems = entity.isIncludeTaggedItems() ? 1 : 0;
        dto.filteringTags = entity.getFilteringTags();
        dto.visible = entity.getCode();
        dto.allowOrdering = entity.getAllowOrdering();
        dto.status = entity.getStatus().ordinal();
        dto.customOrdering = entity.getCustomOrdering();
        dto.iconImageType = entity.getSortOrder();
        dto.iconImageColor = entity.getFolderId();
        // Empty serialized params are sent as null, so empty and missing values look the same
        // after a round trip.
        dto.paramsSerialized = TextUtils.isEmpty(entity.getParamsSerialized()) ? null : entity.getParamsSerialized();

        BaseEntity parentFolder = entity.getFolder();
        // The parent guid comes from getFolder, and a missing parent or image leaves its guid
        // null.
        dto.parentFolderGuid = parentFolder == null ? null : parentFolder.getGuid();

        BaseEntity image = entity.getImage();
        dto.imageGuid = image == null ? null : image.getGuid();
    }
}
