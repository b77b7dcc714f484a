// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    private QueryPurchasesParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();
        private Builder() {}
        public Builder setProductType(String v) { p.productType = v; return this; }
        public QueryPurchasesParams build() { return p; }
    }
}
