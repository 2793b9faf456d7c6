/*
 * Parses a purchase's JSON once, in the constructor, and keeps its product id, developer payload
 * and token.
 */
package com.beldenor.pineappledefense.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, read from the JSON that the billing service signed. */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // productId is required: getString throws JSONException when it is missing, while a
        // missing payload or token becomes an empty string.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    String getToken() {
        return mToken;
    }
}
