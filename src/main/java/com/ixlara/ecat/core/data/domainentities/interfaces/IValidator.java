package com.ixlara.ecat.core.data.domainentities.interfaces;

import java.util.List;

/**
 * Interface for all entity validation.
 */
public interface IValidator {

    /**
     * Determine if the current state of the entity is valid.
     *
     * @return true if the entity is valid, false otherwise.
     */
    boolean isValid();

    /**
     * @return list of validation errors.
     */
    List<String> getErrors();
}
