// Stand-in for the Google Play Billing Library.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<Purchase> purchases);
}
