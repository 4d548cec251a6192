// Stand-in for com.android.billingclient:billing (Play Billing, not served): a past purchase read from its JSON.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final JSONObject json;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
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
