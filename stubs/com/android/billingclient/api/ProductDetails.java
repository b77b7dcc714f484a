// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

public final class ProductDetails {
    final String productId, productType;

    ProductDetails(String productId, String productType) { this.productId = productId; this.productType = productType; }

    @Override public String toString() { return "ProductDetails(" + productId + ", " + productType + ")"; }
}
