// Stand-in for the Google Play Billing Library (no store behind it).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 2, DEVELOPER_ERROR = 3;
        private BillingResponseCode() {}
    }
    public static final class ConnectionState {
        public static final int DISCONNECTED = 0, CONNECTED = 1, CLOSED = 2;
        private ConnectionState() {}
    }
    public static final class ProductType {
        public static final String INAPP = "inapp";
        private ProductType() {}
    }

    public interface PurchasesUpdatedListener { void onPurchasesUpdated(BillingResult result, List<Purchase> purchases); }
    public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases); }
    public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult result, List<ProductDetails> details); }
    public interface ConsumeResponseListener { void onConsumeResponse(BillingResult result, String purchaseToken); }

    private static final List<Purchase> HELD = new ArrayList<>();
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    public static void addTestPurchase(Purchase p) {
        synchronized (HELD) { HELD.add(p); }
    }

    private static List<Purchase> held() {
        synchronized (HELD) { return new ArrayList<>(HELD); }
    }

    private int state = ConnectionState.DISCONNECTED;

    private BillingClient() {}

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private Builder() {}
        /**
         * The listener is dropped, so purchase updates never arrive, unlike the library.
         */
        public Builder setListener(PurchasesUpdatedListener listener) { return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(); }
    }

    public void startConnection(BillingClientStateListener listener) {
        state = ConnectionState.CONNECTED;
        // This connects and calls back before returning, whereas the library connects to Play and
        // calls back later.
        listener.onBillingSetupFinished(OK);
    }

    public int getConnectionState() { return state; }

    public void endConnection() { state = ConnectionState.CLOSED; }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // This answers at once with all held test purchases and ignores params; the library
        // queries the store.
        listener.onQueryPurchasesResponse(OK, held());
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(OK, held());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        // Every requested product gets details, even one the store would not know.
        for (QueryProductDetailsParams.Product p : params.products) details.add(new ProductDetails(p.productId, p.productType));
        listener.onProductDetailsResponse(OK, details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return OK; }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (HELD) { HELD.removeIf(p -> Objects.equals(p.getPurchaseToken(), params.purchaseToken)); }
        listener.onConsumeResponse(OK, params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(OK);
    }
}
