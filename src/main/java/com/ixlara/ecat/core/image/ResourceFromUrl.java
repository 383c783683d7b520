/*
 * IResource whose image variant is inferred from its name's suffix.
 */
package com.ixlara.ecat.core.image;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.EntityImage.ServerImageType;
import com.ixlara.ecat.core.data.domainentities.interfaces.IImageSubtype;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;

public class ResourceFromUrl implements IResource, IImageSubtype {
    private String mName;
    private String mUrl;
    private String mType;

    @Override
    public ServerImageType getServerImageType() {
        // CROPPED is tested before SOURCE, and the result is null for an empty name or an unknown
        // suffix. Example: "a1_cropped" gives CROPPED, matching names made by
        // ResourceFromEntityImage.
        if (!TextUtils.isEmpty(mName) //
                && mName.endsWith(ServerImageType.CROPPED.name().toLowerCase())) {
            return ServerImageType.CROPPED;
        } else if (!TextUtils.isEmpty(mName) //
                && mName.endsWith(ServerImageType.SOURCE.name().toLowerCase())) {
            return ServerImageType.SOURCE;
        }

        return null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getType() {
        return mType;
    }

}
