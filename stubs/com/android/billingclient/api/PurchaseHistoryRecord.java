// Stand-in for com.android.billingclient:billing (Play Billing, not served): a past purchase read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;

public class PurchaseHistoryRecord extends PurchaseInfo {
    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo);
    }
}
