// Stand-in for the Play billing client (Google Play can't be reached here): a product on sale.
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;

    /**
     * Takes the product id itself, where the library's public constructor parses the product's
     * JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }
}
