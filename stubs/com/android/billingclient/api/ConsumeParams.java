// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    private ConsumeParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();
        private Builder() {}
        public Builder setPurchaseToken(String v) { p.purchaseToken = v; return this; }
        /**
         * Unlike the library, which throws without a token, this build() checks nothing.
         */
        public ConsumeParams build() { return p; }
    }
}
