// Stand-in for com.android.billingclient:billing (Play Billing, not served): the answer to consuming a purchase.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
