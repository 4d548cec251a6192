/*
 * Starts a Google Play purchase of the given coin pack from the coins screen and installs the
 * handler that reacts to its result. invoke first stores a callback in the app's purchaseCallback,
 * which has to happen before the billing flow is launched for the result to reach this screen.
 * Then, if a BillingClient is available, it launches the flow for the stored SkuDetails. The
 * callback shows a celebration dialog on success, ignores cancellation and shows other errors in a
 * Snackbar. In every case it refreshes the coin count, as long as the activity is still open.
 */
package app.premium

import android.app.Activity
import android.view.View
import android.widget.ImageView
import app.dialog.MessageDialog
import app.ui3.BaseAdActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.google.android.material.snackbar.Snackbar
import com.soltetix.messenger.premium.CoinsPurchaseActivity
import messenger.messenger.messenger.messenger.R

class LaunchPurchaseFlow(
    private val activity: CoinsPurchaseActivity,
    private val details: SkuDetails
) : (BillingClient?) -> Unit {
    override fun invoke(client: BillingClient?) {
        this.activity.getApp().purchaseCallback = { result, purchases ->
            if (!this.activity.isFinishing) {
                when (result.responseCode) {
                    // Response code 0 is BillingClient OK. Each purchase sets RESULT_OK and
                    // overwrites the icon, so the dialog shows the icon of the last purchase's
                    // first sku: the 1k pack followed by the 12k pack gives coin_crown. An empty
                    // list keeps coin_heart and sets no result.
                    0 -> {
                        var icon = R.drawable.coin_heart
                        purchases.forEach { purchase ->
                            this.activity.setResult(Activity.RESULT_OK)
                            val sku = purchase.skus.firstOrNull()
                            icon = when (sku) {
                                "messenger.messenger.messenger.messenger.coins.12k" -> R.drawable.coin_crown
                                "messenger.messenger.messenger.messenger.coins.4k" -> R.drawable.coin_diamond
                                "messenger.messenger.messenger.messenger.coins.1k" -> R.drawable.coin_chat
                                else -> R.drawable.coin_heart
                            }
                        }
                        val msg = MessageDialog(
                            this.activity,
                            icon,
                            this.activity.getString(R.string.coins_purchased_title),
                            this.activity.getString(R.string.coins_purchased_text)
                        )
                        msg.applyDarkStyle()
                        msg.setCloseButton(null)
                        msg.setPositiveButton(
                            this.activity.getString(R.string.coins_purchased_exchange),
                            0
                        )
                        msg.showConfetti()
                        msg.show(onDismiss = {
                            this.activity.finish()
                        })
                        BaseAdActivity.animateScale(
                            msg.view as View,
                            1.1f,
                            500L
                        )
                    }
                    // Code 1 is USER_CANCELED, for which nothing is shown.
                    1 -> {
                    }
                    else -> {
                        Snackbar.make(
                            this.activity.findViewById<ImageView>(R.id.button_free),
                            "${result.debugMessage} (${result.responseCode})",
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
                this.activity.updateCoinsText()
            }
        }
        if (client != null) {
            val params = BillingFlowParams.newBuilder().setSkuDetails(this.details).build()
            client.launchBillingFlow(
                this.activity,
                params
            )
        }
    }
}
