// Stand-in for com.android.billingclient:billing (Play Billing, not served): what Purchase and PurchaseHistoryRecord
// both read from a purchase's JSON.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a purchase's JSON once; getSkus prefers the productIds array, falling back to productId.
 */
abstract class PurchaseInfo {
    private final JSONObject json;

    PurchaseInfo(String jsonPurchaseInfo) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        if (array != null) for (int i = 0; i < array.length(); i++) skus.add(array.optString(i));
        else if (json.has("productId")) skus.add(json.optString("productId"));
        return skus;
    }

    public String getPurchaseToken() { return json.optString("purchaseToken", json.optString("token")); }
}
