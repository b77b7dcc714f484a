// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    String productType;

    private QueryPurchaseHistoryParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchaseHistoryParams p = new QueryPurchaseHistoryParams();
        private Builder() {}
        public Builder setProductType(String v) { p.productType = v; return this; }
        public QueryPurchaseHistoryParams build() { return p; }
    }
}
