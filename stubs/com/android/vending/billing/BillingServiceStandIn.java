// Stand-in for the Play Store's billing service. It answers as for a user who has paid nothing:
// billing supported, nothing owned, a buy request refused. Only a test's own call makes it own a
// purchase (own) or hand out a buy intent (handOutBuyIntent).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private PendingIntent buyIntent;

    public void own(String sku, String purchaseData, String signature) {
        owned.put(sku, new String[] {purchaseData, signature});
    }

    public void handOutBuyIntent(PendingIntent intent) {
        buyIntent = intent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_ERROR;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", buyIntent == null ? RESULT_ERROR : RESULT_OK);
        bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }

    /**
     * This stub ignores the type, version and token arguments and sets no
     * INAPP_CONTINUATION_TOKEN, so everything owned comes back in one page. The Play service
     * returns only items of the requested type and splits long lists into pages with that token.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            try {
                if (new JSONObject(entry.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(entry.getKey());
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // not a purchase that can be consumed
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
