/*
 * Exposes one server variant of an EntityImage as an IResource. The name and URL are derived on
 * each call from the wrapped image, and both are null unless isUsable passes. getName joins the
 * image GUID with the lower-cased variant, and getUrl builds a path from the server base URL, the
 * owner's user GUID, that name and the fixed jpg extension.
 */
package com.ixlara.ecat.core.image;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.EntityImage.ClientImageType;
import com.ixlara.ecat.core.data.domainentities.EntityImage.ServerImageType;
import com.ixlara.ecat.core.data.domainentities.interfaces.IImageSubtype;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;

import unnamed.ImageLoader2;
import unnamed.PathUtils;
import unnamed.ServerUrls;

public class ResourceFromEntityImage implements IResource, IImageSubtype {
    /**
     * This value is both the type getType reports and the extension getUrl appends, so every
     * resource here is treated as a jpg.
     */
    public static final String DEFAULT_TYPE = "jpg";
    private ServerImageType mServerImageType;
    private EntityImage mEntityImage;

    public ResourceFromEntityImage(EntityImage entityImage, ServerImageType serverImageType) {
        mEntityImage = entityImage;
        mServerImageType = serverImageType;
    }

    public ResourceFromEntityImage(EntityImage entityImage, ClientImageType serverImageType) {
        mEntityImage = entityImage;
        // The client-side type is mapped to its server counterpart once, so the rest of the class
        // deals only with server types.
        mServerImageType = ImageLoader2.toServerType(serverImageType);
    }

    /**
     * get the image name, composed of its guid and the image type
     *
     * @return the name, or null if the image is not usable
     */
    @Override
    public String getName() {
        String name = null;
        EntityImage image = mEntityImage;
        ServerImageType serverImageType = mServerImageType;
        // The name stays null when the image is missing, deleted, has no GUID or lacks this
        // variant.
        if (isUsable(image, serverImageType)) {
            String guid = image.getGuid();
            if (!TextUtils.isEmpty(guid) && serverImageType != null) {
                // Example: GUID "a1" with CROPPED gives "a1_cropped", the suffix that
                // ResourceFromUrl.getServerImageType recognises.
                name = guid + "_" + serverImageType.name().toLowerCase();
            }
        }
        return name;
    }

    @Override
    public String getUrl() {

        String url = null;
        EntityImage image = mEntityImage;
        ServerImageType serverImageType = mServerImageType;
        if (isUsable(image, serverImageType)) {
            String userGuid = image.getUserGuid();
            // getName runs the usability check again on the same fields, so it returns non-null
            // here whenever the image has a GUID.
            String name = getName();
            String type = DEFAULT_TYPE;
            // The type check always passes because the type is the non-empty constant, so the URL
            // is null only when the user GUID or the name is empty.
            if (!TextUtils.isEmpty(userGuid)//
                    && !TextUtils.isEmpty(name)//
                    && !TextUtils.isEmpty(type)//
                    ) {
                StringBuilder sb = new StringBuilder();
                // The base URL and the fixed user_images folder come first. The user GUID, a
                // slash, the name and a dot are passed to PathUtils.appendPath, and the type then
                // completes the file name.
                sb.append(ServerUrls.getBaseUrl() + "menudroid/user_images/");
                PathUtils.appendPath(sb, userGuid, "/", name, ".");
                url = sb.append(type).toString();
            }
        }

        return url;
    }

    @Override
    public String getType() {
        return DEFAULT_TYPE;
    }


    @Override
    public ServerImageType getServerImageType() {
        return mServerImageType;
    }


    /**
     * @return true iff entityImage is not null, has a guid, is not deleted and contains the required image type
     */
    public static boolean isUsable(EntityImage entityImage, ServerImageType requiredType) {
        // The null test comes first so that the later calls never run on a null image. The check
        // also requires the image's type list to contain the requested variant.
        return entityImage != null && !TextUtils.isEmpty(entityImage.getGuid())//
                && !entityImage.isDeleted()//
                && entityImage.getImageTypes().contains(requiredType);
    }

}
