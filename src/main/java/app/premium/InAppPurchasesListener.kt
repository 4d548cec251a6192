package app.premium

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.soltetix.messenger.App
import com.soltetix.messenger.premium.PremiumActivity

/**
 * Validates the owned one-time purchases with the purchase server; a later expiry it returns becomes the
 * premium expiry.
 */
class InAppPurchasesListener(private val context: Context) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
            PremiumActivity.runAsyncTask(context.packageName, purchases, SubscriptionExpiryHandler(App.getApp(context).prefs))
        }
    }
}
