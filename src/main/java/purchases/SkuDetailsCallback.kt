package purchases

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.soltetix.messenger.premium.PremiumActivity
import messenger.messenger.messenger.messenger.R

/**
 * Puts the queried subscription on PremiumActivity's buttons: the trial button and the month or
 * year button (by [monthly]) carry the SkuDetails as their tag, which startPurchase reads, and the
 * shown button gets the price. The trial texts show only when the product has a free trial.
 */
class SkuDetailsCallback(
    private val sku: String,
    private val activity: PremiumActivity,
    private val monthly: Boolean
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>?) {
        if (activity.isFinishing || result.responseCode != BillingClient.BillingResponseCode.OK) return
        val details = list?.firstOrNull { it.sku == sku } ?: return
        activity.runOnUiThread {
            activity.findViewById<Button>(R.id.button_trial).tag = details
            val button = activity.findViewById<Button>(if (monthly) R.id.button_month else R.id.button_year)
            button.tag = details
            button.text = details.price
            button.visibility = View.VISIBLE
            if (details.freeTrialPeriod.isNotEmpty()) {
                activity.findViewById<TextView>(R.id.textView_trialDesc).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.textView_trialTerms).visibility = View.VISIBLE
            }
        }
    }
}
