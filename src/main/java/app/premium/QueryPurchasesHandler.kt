/*
 * Asks a BillingClient for both subscription ("subs") and one-time ("inapp") purchases, each
 * routed to its own listener; a null client queries nothing.
 */
package app.premium

import android.content.Context
import com.android.billingclient.api.BillingClient

class QueryPurchasesHandler(
    private val context: Context
) : (BillingClient?) -> Unit {
    override fun invoke(billingClient: BillingClient?) {
        billingClient?.queryPurchasesAsync(
            "subs",
            SubscriptionPurchasesListener(this.context)
        )
        billingClient?.queryPurchasesAsync(
            "inapp",
            InAppPurchasesListener(this.context)
        )
    }
}
