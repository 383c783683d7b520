/*
 * Reports which server image variant a resource stands for.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

import com.ixlara.ecat.core.data.domainentities.EntityImage;

public interface IImageSubtype {
    EntityImage.ServerImageType getServerImageType();

}
