// Stand-in for Google Play's billing service: answers IInAppBillingService "unpaid". Nothing is
// owned unless a test records a purchase; a buy request is never completed.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingService extends Service {
    private static final ArrayList<String> owned = new ArrayList<String>();

    /** For tests only: the user owns sku from now on. */
    public static synchronized void recordPurchase(String sku) { owned.add(sku); }

    /** For tests only: forget the recorded purchases. */
    public static synchronized void clearPurchases() { owned.clear(); }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle b = new Bundle();
                synchronized (BillingService.class) {
                    // 7: item already owned; 1: the buyer cancelled (no purchase screen here).
                    b.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
                }
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>();
                synchronized (BillingService.class) {
                    if ("inapp".equals(type)) skus.addAll(owned);
                }
                try {
                    for (String sku : skus)
                        data.add(new JSONObject().put("packageName", packageName).put("productId", sku).put("purchaseState", 0).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return b;
            }
        };
    }
}
