// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products = new ArrayList<>();

    private QueryProductDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();
        private Builder() {}
        public Builder setProductList(List<Product> list) { p.products.clear(); p.products.addAll(list); return this; }
        public QueryProductDetailsParams build() { return p; }
    }

    public static final class Product {
        String productId, productType;

        private Product() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product p = new Product();
            private Builder() {}
            public Builder setProductId(String id) { p.productId = id; return this; }
            public Builder setProductType(String type) { p.productType = type; return this; }
            public Product build() { return p; }
        }
    }
}
