/*
 * Wraps a Google Play BillingClient for one-time (INAPP) products and turns each asynchronous
 * billing callback into a call on a small single-method listener that receives only a response
 * code. Results are stored in fields rather than passed back. queryPurchasesAsync fills the
 * purchase list, queryProductDetailsAsync fills the product details, failure texts collect in the
 * error list, and a completed purchase raises the purchased flag. Callers must call
 * startConnection and wait for an OK state before querying. They should read a stored field only
 * inside the matching callback, because that is where its data lands.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingSys {
    /**
     * Returns only what the purchase listener or set_purchased last stored; it starts false and
     * nothing here refreshes it on its own.
     */
    public boolean is_purchased(){
        return is_purchased;
    }
    /**
     * Each callback interface hands back only an integer code, so any details must be read from
     * this object's getters.
     */
    public interface OnBillingClientStateListener{ void onBillingClientState(int s); }
    public interface OnConsumeAsyncListener{ void consumeAsync(int s); }
    public interface OnPurchasesUpdatedListener{ void purchasesUpdated(int s); }
    public interface OnPurchasesResponseListener{ void queryPurchasesResponse(int s); }
    public interface OnSkuDetailsResponseListener{ void skuDetailsResponse(int s); }

    /** コンストラクタ
     * 購入完了時の結果を受け取るリスナーを登録する
     */
    public BillingSys(Context context, OnPurchasesUpdatedListener onPurchasesUpdatedListener, OnConsumeAsyncListener onConsumeAsyncListener){
        // This listener serves consume(); consumeAsync takes its own listener per call instead.
        this.onConsumeAsyncListener = onConsumeAsyncListener;
        // The listener below receives the outcome of every launchBillingFlow, and
        // enablePendingPurchases lets purchases arrive in a pending state that the loop leaves
        // unflagged.
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("", "[Billing] billingResult OK");
                        // On OK the flag is only raised here, never lowered: a list holding one
                        // PURCHASED and one PENDING purchase still sets it true.
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                int state = purchase.getPurchaseState();       // 1 = 完了, 2 = 処理中
                                if (state == Purchase.PurchaseState.PURCHASED) {
                                    set_purchased(true);
                                }
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Log.d("", "[Billing] billingResult USER CANCELED");
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        Log.d("", "[Billing] billingResult ITEM_ALREADY_OWNED");

                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        Log.d("", "[Billing] billingResult DEVELOPER_ERROR");
                        // The debug text is stored before the listener below runs, so that
                        // listener can already print it through getErrorMessage.
                        errorMessage.add(String.format("BillingResult : %s", billingResult.getDebugMessage()));

                    } else {
                        Log.d("", "[Billing] billingResult default");
                        errorMessage.add(String.format("BillingResult : %s", billingResult.getDebugMessage()));
                    }
                    // Runs for every response code, including cancel and already-owned, so the
                    // caller has to branch on the code itself.
                    onPurchasesUpdatedListener.purchasesUpdated(billingResult.getResponseCode());  // 最後に結果を通知
                })
                .enablePendingPurchases()
                .build();
    }
    private BillingClient billingClient;
    /**
     * Sent to the connection listener on disconnect; being Integer.MAX_VALUE, a caller testing for
     * OK treats a dropped connection as a failure.
     */
    private final int responseCode = Integer.MAX_VALUE;
    /**
     * Failure texts from the purchase and consume listeners collect here in arrival order; this
     * class only ever adds to it.
     */
    private final ArrayList<String> errorMessage = new ArrayList<>();
    /**
     * Filled by the first product details query that returns a non-empty list;
     * getProductDetailsParams builds the billing flow from it.
     */
    private final List<ProductDetails> arrayProductDetails = new ArrayList<>();
    /**
     * Null until queryPurchasesAsync is first called, then replaced by a fresh list on each call.
     */
    private List<Purchase> arrayListPurchase;
    private boolean is_purchased = false;
    public void set_purchased(boolean new_value) {
        is_purchased = new_value;
        Log.d("","[Billing] set_purchased = " + is_purchased);
    }


    /**
     * Consumes by purchase token and reports to the constructor's listener; a non-OK result first
     * appends its debug text to the error list.
     */
    public void consume(com.android.billingclient.api.Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                errorMessage.add(String.format("Error while consuming : %s", billingResult.getDebugMessage()));
            } else {
                Log.d("", "[Billing] purchase error:" + billingResult.getResponseCode());
            }
            onConsumeAsyncListener.consumeAsync(billingResult.getResponseCode());                      // 最後に、消費結果を通知
        });
    }

    /** Helper methods **/
    public void startConnection(OnBillingClientStateListener onBillingClientStateListener) {
        Log.d("", "[Billing] startConnection");
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("", "[Billing] onBillingSetupFinished");
                // Passes the real setup code, so only OK means queries may follow.
                onBillingClientStateListener.onBillingClientState(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("", "[Billing] onBillingServiceDisconnected");
                // A disconnect after a successful setup calls the same listener again, this time
                // with Integer.MAX_VALUE.
                onBillingClientStateListener.onBillingClientState(responseCode);
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    public ArrayList<String> getErrorMessage() {
        // Returns the live list itself, so callers also see messages added later.
        return errorMessage;
    }

    public int getConnectionState() {
        return billingClient.getConnectionState();
    }

    public void endConnection() {
        // Only a CONNECTED client is ended; in any other state the call does nothing.
        if (getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection();
        }
    }

    public void queryPurchasesAsync(OnPurchasesResponseListener onPurchasesResponseListener) {
        Log.d("","[Billing] queryPurchasesAsync");
        // A new list on each call means a later query drops an earlier query's results; until the
        // callback runs, getArrayListPurchase sees an empty list.
        arrayListPurchase = new ArrayList<>();
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (BillingResult billingResult, List<Purchase> list) ->{
                    // The results land in the field before the listener is told, so the listener
                    // can read them through getArrayListPurchase.
                    arrayListPurchase.addAll(list);
                    onPurchasesResponseListener.queryPurchasesResponse(billingResult.getResponseCode());
                });


    }

    public List<Purchase> getArrayListPurchase(){
        return arrayListPurchase;
    }

    /**
     * Asks Play for the details of one INAPP product id and reports only the response code.
     */
    public void queryProductDetailsAsync(String product, OnSkuDetailsResponseListener onSkuDetailsResponseListener) {
        Log.d("","[Billing] queryProductDetailsAsync");
        List<QueryProductDetailsParams.Product> querySkuDetails = new ArrayList<>();
        querySkuDetails.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams.Builder q = QueryProductDetailsParams.newBuilder();
        q.setProductList(querySkuDetails);
        billingClient.queryProductDetailsAsync(q.build(), (billingResult, list) -> {       // 商品詳細は初回のみ保持する
            // Details are kept only while the stored list is empty: if the first query stores
            // product A, a later query for B leaves A in place, while an empty first result lets
            // the next query fill it.
            if (arrayProductDetails.size()==0) arrayProductDetails.addAll(list);
            Log.d("","[Billing] list:"+list);
            Log.d("","[Billing] skuDetailsResponse");
            onSkuDetailsResponseListener.skuDetailsResponse(billingResult.getResponseCode());
        });
    }

    /**
     * Wraps each stored ProductDetails in flow params and returns an empty list if nothing has
     * been stored.
     */
    public List<BillingFlowParams.ProductDetailsParams> getProductDetailsParams() {
        Log.d("","[Billing] getProductDetailsParams");
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        for (ProductDetails d : arrayProductDetails) {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(d)
                            .build());
        }
        return productDetailsParamsList;
    }
    /**
     * The returned code only tells whether the purchase screen could be opened; the purchase
     * outcome arrives later through the constructor's listener.
     */
    public int launchBillingFlow(Activity activity, List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList) {
        Log.d("","[Billing] launchBillingFlow");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        return billingResult.getResponseCode();
    }


    /**
     * Works like consume but reports to the listener passed here instead of the constructor's one.
     */
    public void consumeAsync(Purchase purchase, OnConsumeAsyncListener onConsumeAsyncListener) {
        Log.d("","[Billing] consumeAsync");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                errorMessage.add(String.format("Error while consuming : %s", billingResult.getDebugMessage()));
            }
            onConsumeAsyncListener.consumeAsync(billingResult.getResponseCode());
        });
    }

    /**
     * Acknowledges by token; the result is only logged and reaches neither a caller nor the error
     * list.
     */
    public void acknowledgePurchase(Purchase purchase) {
        Log.d("","[Billing] acknowledgePurchase");
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("","[Billing] acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,listener);
    }

    /**
     * Hands the caller's listener straight to the client, so the raw result and history list reach
     * it unchanged.
     */
    public void queryPurchaseHistoryAsync(PurchaseHistoryResponseListener listener) {
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchaseHistoryAsync(params,listener);
    }

    /**
     * Set once in the constructor and used only by consume().
     */
    OnConsumeAsyncListener onConsumeAsyncListener;




}
