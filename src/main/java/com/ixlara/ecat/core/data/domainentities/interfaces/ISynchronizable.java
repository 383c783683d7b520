/*
 * Reports whether an entity is in sync, through one read-only flag.
 */
package com.ixlara.ecat.core.data.domainentities.interfaces;

public interface ISynchronizable {
    boolean isSynchronized();
}
