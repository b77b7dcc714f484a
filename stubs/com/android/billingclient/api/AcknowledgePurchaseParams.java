// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    private AcknowledgePurchaseParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();
        private Builder() {}
        public Builder setPurchaseToken(String v) { p.purchaseToken = v; return this; }
        /**
         * Unlike the library, which throws without a token, this build() checks nothing.
         */
        public AcknowledgePurchaseParams build() { return p; }
    }
}
