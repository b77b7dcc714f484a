// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1, PENDING = 2;
        private PurchaseState() {}
    }

    private final String orderId, purchaseToken;
    private final int purchaseState;

    /**
     * The library builds purchases from JSON and a signature; here the fields are passed directly.
     */
    public Purchase(String orderId, String purchaseToken, int purchaseState) {
        this.orderId = orderId; this.purchaseToken = purchaseToken; this.purchaseState = purchaseState;
    }

    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    @Override public String toString() { return "Purchase(" + orderId + ", " + purchaseToken + ", " + purchaseState + ")"; }
}
