// Stand-in for com.android.billingclient:billing (Play Billing, not served): a purchase read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;

public class Purchase extends PurchaseInfo {
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo);
    }
}
