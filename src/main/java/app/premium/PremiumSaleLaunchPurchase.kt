/*
 * Launches the Google Play purchase flow for one sale product from the premium sale screen once a
 * BillingClient is handed in; with a null client nothing happens.
 */
package app.premium

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.soltetix.messenger.premium.PremiumSaleActivity

class PremiumSaleLaunchPurchase(
    private val activity: PremiumSaleActivity,
    private val details: SkuDetails
) : (BillingClient?) -> Unit {
    override fun invoke(client: BillingClient?) {
        if (client != null) {
            val params = BillingFlowParams.newBuilder().setSkuDetails(this.details).build()
            client.launchBillingFlow(
                this.activity,
                params
            )
        }
    }
}
