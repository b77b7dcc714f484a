/*
 * Static holder for billing state: isAuthorized answers from the paid flag of the BillingOperation
 * singleton, while setAuthorized writes only the separate authorized field.
 */
package com.meltero.bearclaw;

import android.app.Activity;

/**
 *
 * 課金処理
 *
 */
public class Billing extends Activity {

    public static final String PRODUCT_ID = "complete";
    public static final String PAYLOAD = "Injury forces Japan's Ohtani out of World Baseball Classic.";

    public static boolean authorized;

    /**
     *
     * 課金の状態をセットする
     *
     * @param auth true:認証済 false:認証されていない
     */
    static void setAuthorized (boolean auth) {
        authorized = auth;
    }

    /**
     *
     * 認証されているかをを返す
     *
     * @return 認証されているかどうか
     */
    public static boolean isAuthorized() {
        // The result ignores the authorized field. It follows whatever isPaid returns, which
        // depends on the test switch or on earlier queryOwned calls.
        return BillingOperation.getInstance().isPaid();
    }

}
