/*
 * Plain IResource that holds a name, type and URL given to its constructor and never changes them.
 * The constructor takes the type before the URL.
 */
package com.ixlara.ecat.core.image;

import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;

public class Resource implements IResource {
    private String mName;
    private String mType;
    private String mUrl;

    public Resource(String name, String type, String url) {
        mName = name;
        mType = type;
        mUrl = url;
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
