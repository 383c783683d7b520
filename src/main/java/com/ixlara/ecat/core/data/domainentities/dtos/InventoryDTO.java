/*
 * Holds SKU details keyed by string plus two flags, and the constructor starts the map empty
 * rather than null.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import java.util.HashMap;
import java.util.Map;

public class InventoryDTO
{
    private Map<String, SkuDetailsDTO> skuMap;
    private boolean isPartner;
    private boolean isReferred;

    public InventoryDTO() {
        skuMap = new HashMap<>();
    }
}
