/*
 * Converts EntityImage entities to and from a transfer object, adding the owner guid and included
 * types to the base fields. When second-level data is requested, populateFrom also loads the
 * cropped and source images from disk and stores each as an encoded string. Converting back to an
 * entity copies only the guid and types, not the image strings.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;

import unnamed.ColorBlender;
import unnamed.ImageBinder;
import unnamed.ImageLoader2;

public class EntityImageDTO extends BaseEntityDTO
{
    private String userGuid;
    private String typesIncluded;

    private String croppedImageBytes;
    private String sourceImageBytes;

    public EntityImageDTO()
    {
    }

    public String getCroppedImageBytes()
    {
        return croppedImageBytes;
    }

    public String getSourceImageBytes()
    {
        return sourceImageBytes;
    }

    @Override
    public void fromEntity(BaseEntity entity, boolean needSecondLevel)
    {
        // Both fromEntity overloads cast to EntityImage and share populateFrom, so any other
        // entity type throws ClassCastException.
        EntityImage tEntity = (EntityImage) entity;

        populateFrom(tEntity, needSecondLevel);
    }

    @Override
    public void fromEntity(IEntity iEntity, boolean needSecondLevel)
    {
        EntityImage entity = (EntityImage)iEntity;

        EntityImageDTO dto = this;

        dto.populateFrom(entity, needSecondLevel);
    }

    @Override
    public BaseEntity toEntity()
    {
        // toEntity and toEntity2 produce the same result, and each starts from the base toEntity2.
        EntityImage entity = (EntityImage) super.toEntity2();

        entity.setUserGuid(userGuid);
        entity.setTypesIncluded(typesIncluded);

        return entity;
    }

    @Override
    public BaseEntity toEntity2()
    {
        EntityImage entity = (EntityImage) super.toEntity2();

        entity.setUserGuid(userGuid);
        entity.setTypesIncluded(typesIncluded);

        return entity;
    }

    @Override
    public BaseEntity newEntity()
    {
        return new EntityImage();
    }

    public void populateFrom(EntityImage entity, boolean needSecondLevel)
    {
        EntityImageDTO dto = this;

        // Base fields are copied first, then the image-specific ones.
        super.fromEntity(entity, needSecondLevel);

        dto.userGuid = entity.getUserGuid();
        dto.typesIncluded = entity.getTypesIncluded();


        if(needSecondLevel)
        {
            // Each image type is loaded only if the entity lists it; otherwise its string stays
            // null. Both strings also stay null when needSecondLevel is false.
            if(entity.getImageTypes().contains(EntityImage.ServerImageType.CROPPED))
            {
                EntityImage.ServerImageType type = EntityImage.ServerImageType.CROPPED;

                // The bytes come from the disk file named by ResourceFromEntityImage for this
                // entity and type. They pass through ImageBinder.encode and are then turned into
                // text by ColorBlender.encodeToString.
                byte[] croppedBytes = ImageBinder.encode(
                        ImageLoader2.loadFromDisk(
                                new ResourceFromEntityImage(entity, type).getName(), type, null)
                );

                dto.croppedImageBytes = ColorBlender.encodeToString(croppedBytes);
            }

            if(entity.getImageTypes().contains(EntityImage.ServerImageType.SOURCE))
            {
                EntityImage.ServerImageType type = EntityImage.ServerImageType.SOURCE;

                byte[] sourceBytes = ImageBinder.encode(
                        ImageLoader2.loadFromDisk(
                                new ResourceFromEntityImage(entity, type).getName(), type, null)
                );

                dto.sourceImageBytes = ColorBlender.encodeToString(sourceBytes);
            }
        }
    }
}
