/*
 * Reacts to a purchase result on the premium sale screen. Success (code 0) closes the screen,
 * cancellation (code 1) does nothing, and any other response shows the billing debug message and
 * code in a Snackbar anchored to the continue button.
 */
package app.premium

import android.widget.Button
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.snackbar.Snackbar
import com.soltetix.messenger.premium.PremiumSaleActivity
import messenger.messenger.messenger.messenger.R

class PremiumSaleResultHandler(
    private val activity: PremiumSaleActivity
) : (BillingResult, List<Purchase>) -> Unit {
    override fun invoke(result: BillingResult, purchases: List<Purchase>) {
        // All handling is skipped once the activity is finishing.
        if (!this.activity.isFinishing) {
            when (result.responseCode) {
                0 -> {
                    this.activity.finish()
                }
                1 -> {
                }
                else -> {
                    Snackbar.make(
                        this.activity.findViewById<Button>(R.id.button_continue),
                        "${result.debugMessage} (${result.responseCode})",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
