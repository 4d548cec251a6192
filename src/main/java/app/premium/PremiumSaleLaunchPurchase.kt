package app.premium

import app.dialog.BillingConnection
import app.dialog.PurchaseFlowParams
import com.android.billingclient.api.SkuDetails
import com.soltetix.messenger.premium.PremiumSaleActivity

class PremiumSaleLaunchPurchase(
    private val activity: PremiumSaleActivity,
    private val details: SkuDetails
) : (BillingConnection?) -> Unit {
    override fun invoke(client: BillingConnection?) {
        // With a null client, no purchase flow starts and nothing is shown.
        if (client != null) {
            val params = PurchaseFlowParams.Builder().setSkuDetails(this.details).build()
            client.launchBillingFlow(
                this.activity,
                params
            )
        }
    }
}
