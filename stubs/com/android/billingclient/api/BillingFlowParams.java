// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams = new ArrayList<>();

    private BillingFlowParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();
        private Builder() {}
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { p.productDetailsParams.clear(); p.productDetailsParams.addAll(list); return this; }
        /**
         * build() hands out the builder's single object; the library builds a new one.
         */
        public BillingFlowParams build() { return p; }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;

        private ProductDetailsParams() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();
            private Builder() {}
            public Builder setProductDetails(ProductDetails d) { p.productDetails = d; return this; }
            public ProductDetailsParams build() { return p; }
        }
    }
}
