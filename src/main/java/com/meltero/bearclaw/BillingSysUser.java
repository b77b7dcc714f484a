/*
 * Holds one shared BillingSys in a static field and drives three flows on it. checkPaid refreshes
 * the purchased flag, startBilling acknowledges owned purchases or opens the purchase screen for
 * the "complete" product, and consume uses up the first owned purchase. Each flow opens the
 * connection, waits for an OK setup and queries owned INAPP purchases before it acts, logging the
 * shared error list on failure. createBilling must run before any other method, because all of
 * them dereference the static instance.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingSysUser {
    /**
     * Null until createBilling runs; each createBilling call replaces it.
     */
    private static BillingSys billing_sys;
    static String TAG = "BillingSysUser";
    /**
     * Serves both as the product id for the details query and as the order id matched when
     * confirming a purchase in startBilling.
     */
    static final String code = "complete";

    /**
     * Returns the cached flag, which may still be false right after createBilling because
     * checkPaid finishes asynchronously.
     */
    public static boolean isPaid () {return billing_sys.is_purchased();
    }
    public static BillingSys getBillingSysInstance() {
        return billing_sys;
    }

    static void createBilling(Activity activity) {
        // The first listener handles finished purchase flows and logs the stored errors on any
        // non-OK code; the second handles the results of consume().
        billing_sys = new BillingSys(activity, responseCode -> {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "[Billing] 購入します -> " + responseCode);
            } else {
                for (String message : billing_sys.getErrorMessage()) {
                    Log.d(TAG, message);
                }
                Log.d(TAG, "[Billing] 購入せず");
            }
        }, responseCode -> {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "[Billing] 消費承認しました");
            } else {
                Log.d(TAG, "[Billing] 消費承認時のエラー？ -> " + responseCode);
            }
        });
        // Starts the status check at once, so isPaid reflects stored purchases only after its
        // callbacks complete.
        checkPaid();
    }

    public static void destroy() {
        billing_sys.endConnection();
    }
    /**
     * Recomputes the flag from scratch: true if any owned purchase is PURCHASED and false
     * otherwise, so a purchase that is still PENDING leaves it false.
     */
    static void checkPaid() {
// 購入フラグを設定する用のリスト取得
        billing_sys.startConnection(responseCode -> {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "[Billing] チェック：リスト取得開始 ");
                billing_sys.queryPurchasesAsync(responseCode1 -> {
                    // A non-OK query result leaves the flag as it was.
                    if (responseCode1 == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> ArrayListPurchase = billing_sys.getArrayListPurchase();
                        Log.d(TAG, "[Billing] チェック：リスト取得 = " + ArrayListPurchase.size());
                        boolean purchased = false;
                        for (Purchase purchase : ArrayListPurchase) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchased = true;
                            }
                        }
                        if (purchased) {
                            billing_sys.set_purchased(true);
                            Log.d(TAG, "[Billing] チェック：購入済み ");
                        } else {
                            billing_sys.set_purchased(false);
                            Log.d(TAG, "[Billing] チェック：未購入 ");
                        }
                    }
                });
// history
                billing_sys.queryPurchaseHistoryAsync((billingResult, list) -> {
                    Log.d(TAG, "[Billing] billingResult:" + billingResult);
                    Log.d(TAG, "[Billing] queryPurchaseHistoryAsync:" + list);
                });
            } else {
                for (String message : billing_sys.getErrorMessage()) {
                    Log.d(TAG, message);
                }
                Log.d(TAG, "[Billing] エラー？");
            }
        });
    }


    static void startBilling(Activity activity) {
        billing_sys.startConnection(responseCode -> {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "[Billing] リスト取得開始 ");
                billing_sys.queryPurchasesAsync(responseCode1 -> {
                    if (responseCode1 == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> ArrayListPurchase = billing_sys.getArrayListPurchase();
                        Log.d(TAG, "[Billing] リスト取得 = " + ArrayListPurchase.size());
                        // Any owned purchase skips the purchase screen, and each one is
                        // acknowledged whether or not it matched.
                        if (ArrayListPurchase.size() > 0) {
                            for (Purchase purchase : ArrayListPurchase) {
                                Log.d(TAG, "[Billing] アイテムID： " + purchase.getOrderId());
                                // The flag is raised only when the state is PURCHASED and the
                                // order id equals code exactly, which compareTo returning 0
                                // confirms.
                                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getOrderId().compareTo(code)==0) {
                                    billing_sys.set_purchased(true);
                                    Log.d(TAG, "[Billing] 購入済みを確認 ID：" + purchase.getOrderId());
                                }
                                billing_sys.acknowledgePurchase(purchase);
                            }
                        } else {
                            Log.d(TAG, "[Billing] 未購入");
                            // With no owned purchases, the code fetches details for code and then
                            // opens the purchase screen from the stored details; the purchase
                            // result arrives through createBilling's first listener.
                            billing_sys.queryProductDetailsAsync(BillingSysUser.code, responseCode2 -> {
                                if (responseCode2 == BillingClient.BillingResponseCode.OK) {
                                    // Only a failure to open the screen logs the error list here.
                                    if (billing_sys.launchBillingFlow(activity, billing_sys.getProductDetailsParams()) != BillingClient.BillingResponseCode.OK) {
                                        Log.d(TAG, "[Billing] リスト取得エラー？");
                                        for (String message : billing_sys.getErrorMessage()) {
                                            Log.d(TAG, message);
                                        }
                                    } else {
                                        Log.d(TAG, "[Billing] リスト取得成功");
                                    }
                                }   // PurchasesUpdatedListener(onPurchase)
                            });
                        }
                    }
                });
            } else {
                for (String message : billing_sys.getErrorMessage()) {
                    Log.d(TAG, message);
                }
                Log.d(TAG, "[Billing] エラー？");
            }
        });
    }
    static void consume() {
        billing_sys.startConnection(responseCode -> {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                billing_sys.queryPurchasesAsync(responseCode1 -> {
                    if (responseCode1 == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> ArrayListPurchase = billing_sys.getArrayListPurchase();
                        Log.d(TAG, "[Billing] 消費：リスト取得 = " + ArrayListPurchase.size());
                        if (ArrayListPurchase.size() > 0) {
                            // Only the first purchase is consumed, so with two owned purchases the
                            // second stays owned; the flag is not changed on this path.
                            billing_sys.consume(ArrayListPurchase.get(0));
                            Log.d(TAG, "[Billing] 消費：購入済み ");
                        } else {
                            // An empty purchase list clears the flag.
                            billing_sys.set_purchased(false);
                            Log.d(TAG, "[Billing] 消費：なし ");
                        }
                    }
                });
// history
                billing_sys.queryPurchaseHistoryAsync((billingResult, list) -> {
                    Log.d(TAG, "[Billing] billingResult:" + billingResult);
                    Log.d(TAG, "[Billing] queryPurchaseHistoryAsync:" + list);
                });
            } else {
                for (String message : billing_sys.getErrorMessage()) {
                    Log.d(TAG, message);
                }
                Log.d(TAG, "[Billing] エラー？");
            }
        });
    }
}
