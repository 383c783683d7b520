/*
 * Describes a loadable resource by its name, URL and type.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface IResource {
    String getName();

    String getUrl();

    String getType();
}
