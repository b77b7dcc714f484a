/*
 * Wraps the Play Billing client in one shared instance for a single in-app product, tracking
 * ownership and whether interstitials should be disabled. init must run first, since every other
 * call uses the client it builds; querySkuList then caches the product details that startPurchase
 * needs to launch the purchase flow. Purchase results arrive in onPurchasesUpdated, which passes
 * each one to handlePurchase to acknowledge it and persist the interstitial setting through
 * DataBase. queryOwned reads existing purchases and, through checkPaid, sets the is_paid flag that
 * isPaid reports. Every outcome is written to the debug log by showResponseCode, tagged with a
 * numeric spot id for each call site.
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
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 課金を扱う
 *
 */
public class BillingOperation implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Built by init and null until then, so any method using it before init throws.
     */
    private BillingClient billingClient;
    /**
     * Filled only by an OK querySkuList response; getSkuDetails reports spot 6 while it is still
     * null.
     */
    private List<SkuDetails> mySkuDetailsList;

    final String ITEM_ID = "complete";

    enum TEST{DISABLE, FREE, PAID};
    /**
     * Test switch for isPaid: FREE forces false, PAID forces true, and DISABLE uses the real
     * is_paid flag.
     */
    final private TEST TEST_STATE = TEST.DISABLE;

    /**
     * Eagerly created shared instance returned by getInstance; the public constructor still allows
     * other instances, each with its own state.
     */
    private static BillingOperation singleton = new BillingOperation();
    /**
     * Set only by checkPaid, and once true it stays true for this instance because checkPaid ORs
     * new results into it.
     */
    private boolean is_paid = false;

    /**
     *
     * コンストラクタ
     *
     */
    public BillingOperation() {
    }

    /**
     *
     * インスタンスを取得
     *
     */
    public static BillingOperation getInstance(){
        return singleton;
    }

    public boolean isPaid(){
        // With TEST_STATE at DISABLE the switch only breaks, so the stored is_paid flag is
        // returned.
        switch(TEST_STATE) {
            case FREE:
                return false;
            case PAID:
                return true;
            default:
            case DISABLE:
                break;
        }

        return is_paid;
    }

    /**
     * 初期化
     * @param context
     */
    public void init(Context context) {
        // Registers this object as the purchase listener, so purchase results come back through
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // The connection is asynchronous: init returns before setup finishes, and the listener
        // below only logs the setup code (spot 1) or a disconnect (spot 2) without reconnecting.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();

                //Billing ServiceがSetup完了したら呼ばれる
                showResponseCode(1, billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                //Billing Serviceと切断したときに呼ばれる（リトライ処理を実装した方が良い）
                showResponseCode(2, "Billing Servise Disconnected. Retry.");
            }
        });
    }

    public void destroy() {
        // Requires init to have run first, since billingClient is null otherwise.
        billingClient.endConnection();
    }



    public void querySkuList() {
        List<String> skuList = new ArrayList<>();
        // The product id and four static test ids are requested together in one INAPP query.
        skuList.add(ITEM_ID);
        skuList.add("android.test.purchased");
        skuList.add("android.test.canceled");
        skuList.add("android.test.refunded");
        skuList.add("android.test.item_unavailable");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                StringBuffer strBuf = new StringBuffer("");

                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The cache is replaced on every OK response, even when the list is null,
                    // which getSkuDetails then treats as not yet queried.
                    mySkuDetailsList = skuDetailsList;
                    if (skuDetailsList != null) {
                        for (SkuDetails details : skuDetailsList) {
                            strBuf.append("Sku=" + details.getSku() + " Price=" + details.getPrice() + "\n");
                        }
                    } else {
                        strBuf.append("No Sku");
                    }
                    showResponseCode(3, strBuf.toString());
                } else {
                    showResponseCode(4, responseCode);
                }

            }
        });

    }

    public void startPurchase(Activity activity) {
        // Needs a prior successful querySkuList; with no cached details, getSkuDetails logs the
        // reason and no flow is launched.
        SkuDetails skuDetails = getSkuDetails(ITEM_ID);
        if (skuDetails != null) {
            BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingParams);

            // Logs only the immediate launch result; the outcome of the purchase itself arrives
            // later in onPurchasesUpdated.
            showResponseCode(5, billingResult.getResponseCode());
        }
    }

    SkuDetails getSkuDetails(String productId) {
        SkuDetails resultSkuDetails = null;

        if (mySkuDetailsList == null) {
            showResponseCode(6, "Exec [Get Skus] first");
        } else {
            // Linear scan without a break, so if the id appeared twice, the last match would be
            // returned.
            for (SkuDetails details : mySkuDetailsList) {
                if (details.getSku().equals(productId)) {
                    resultSkuDetails = details;
                }
            }
            if (resultSkuDetails == null) {
                showResponseCode(7, productId + " is not found");
            }
        }
        return resultSkuDetails;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        StringBuffer strBuf = new StringBuffer("");

        int responseCode = billingResult.getResponseCode();
        // A null list with OK, or any non-OK code such as USER_CANCELED, falls through to the spot
        // 9 log.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String status = handlePurchase(purchase);
                // Only the first SKU of each purchase is shown in the log text.
                strBuf.append(purchase.getSkus().get(0) +"\n");
                strBuf.append(" State="+status+"\n");
            }
            showResponseCode(8, strBuf.toString());
        } else {
            showResponseCode(9, responseCode);
        }
    }

    String handlePurchase(Purchase purchase) {
        String status = "";
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                // Acknowledgement is asynchronous with this object as listener; its result goes to
                // onAcknowledgePurchaseResponse, which logs only failures.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                }
                // The interstitial flag is set and saved before acknowledgement completes; is_paid
                // is not changed here, only by checkPaid.
                DataBase.common.param.data.is_disable_interstitial = true;
                DataBase.common.param.saveIsDisableInterstitial();
                status = "purchased";
                break;
            // Pending and unknown states change no flags and only return a label for the log.
            case Purchase.PurchaseState.PENDING:
                status = "pending";
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                status = "unspecified state";
                break;
            default:
                status = "error";
                break;
        }

        return status;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            showResponseCode(10, responseCode);
        }
    }

    private void checkPaid(String skuStr){
        // Sticky OR: with is_paid false and skuStr equal to ITEM_ID the result is true, and a
        // later call with another SKU leaves it true.
        is_paid = is_paid | skuStr.compareTo(ITEM_ID) == 0;

        // While paid, each call increments the pay-check count and disables interstitials;
        // otherwise interstitials are re-enabled, and either value is saved below.
        if( is_paid ) {
            DataBase.common.param.saveIncPayCheckCount( true );
            DataBase.common.param.data.is_disable_interstitial = true;
        } else {
            DataBase.common.param.data.is_disable_interstitial = false;
        }

        DataBase.common.param.saveIsDisableInterstitial();
    }

    public void queryOwned() {
        StringBuffer strBuf = new StringBuffer("");

        // A synchronous query of owned INAPP purchases, unlike the callback-based queries
        // elsewhere in this class.
        Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int responseCode = queryResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            strBuf.append("Query Success\n");
            List<Purchase> purchaseList = queryResult.getPurchasesList();
            // An empty list skips checkPaid, leaving is_paid and the interstitial flag as they
            // were.
            if (purchaseList.isEmpty()) {
                strBuf.append("Owned Nothing");
            }else {
                for (Purchase purchase : purchaseList) {
                    strBuf.append(purchase.getSkus().get(0) +"\n");
                    // Only PURCHASED entries reach checkPaid, so pending ones neither set is_paid
                    // nor touch the interstitial flag.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        checkPaid( purchase.getSkus().get(0) );
                    }
                }
            }
            showResponseCode(11, strBuf.toString());
        } else {
            showResponseCode(12, responseCode);
        }
    }

    public  void queryPurchaseHistory() {
        // Asynchronous history query whose results are only logged, one spot 14 line per record;
        // they do not affect is_paid.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() == 0) {
                        showResponseCode(13, "No History");
                    } else {
                        for (PurchaseHistoryRecord history : purchaseHistoryRecordList) {
                            showResponseCode(14, "Purchase History="+history.toString()+"\n");
                        }
                    }
                } else {
                    showResponseCode(15, responseCode);
                }
            }
        });

    }

    void showResponseCode(int spot, String message) {
        // Logs the message under its spot id, for example spot 7 with "complete is not found".
        Log.d("## BillingResponseCode", "id :" + spot + " : " + message);
    }

    void showResponseCode(int spot, int msg) {

        String str = "";

        // Maps a BillingResponseCode to its constant name for the log; any value not listed here
        // is logged as unknown error.
        switch (msg) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                str = "Billing: USER CANCELED";
                break;
            case BillingClient.BillingResponseCode.OK:
                str = "Billing: OK";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                str = "Billing: BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                str = "Billing: SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                str = "Billing: ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                str = "Billing: ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                str = "Billing: DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                str = "Billing: SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                str = "Billing: FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                str = "Billing: ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                str = "Billing: ERROR";
                break;
            default:
                str = "unknown error";
                break;
        }
        Log.d("## BillingResponseCode", "id :" + spot + " : " + str);
    }

}
