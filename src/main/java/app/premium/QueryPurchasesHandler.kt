package app.premium

import android.content.Context
import app.dialog.BillingConnection

class QueryPurchasesHandler(
    private val context: Context
) : (BillingConnection?) -> Unit {
    /**
     * A null client queries nothing. Otherwise subscription and one-time purchases are queried
     * separately, each with its own listener.
     */
    override fun invoke(billingClient: BillingConnection?) {
        billingClient?.queryPurchases(
            "subs",
            SubscriptionPurchasesListener(this.context)
        )
        billingClient?.queryPurchases(
            "inapp",
            InAppPurchasesListener(this.context)
        )
    }
}
