package com.ixlara.ecat.commonui.activity;

import com.ixlara.ecat.commonui.fragment.CatalogBrowserForCustomerFragmentActivity;

/**
 * Catalog layout 2 (see AppDialogs.catalogIntent): the customer catalog opened at the
 * "CURRENT_CATEGORY" extra, shown with the same subcategory strip and item list.
 */
public class BucketedCatalogBrowserActivity extends CatalogBrowserForCustomerFragmentActivity {
}
