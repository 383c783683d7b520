/*
 * Adds a nullable Long scope to the inherited license fields.
 */
package com.ixlara.md.core.data.domainentities;

public class License extends BaseLicense {
    private Long scope;

    public Long getScope() {
        return scope;
    }
}
