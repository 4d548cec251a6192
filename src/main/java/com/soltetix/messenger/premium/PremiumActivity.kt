/*
 * Premium subscription screen. On create it hides the year and month buttons and the trial texts.
 * It then asks billing for one subscription, chosen by the monthlyPremium remote-config flag, and
 * hands the answer to SkuDetailsCallback. startPurchase needs SkuDetails in the clicked view's
 * tag, registers an app-wide purchaseCallback and launches the billing flow. That callback hides
 * the progress overlay and shows either a thank-you dialog or an error snackbar. The companion
 * offers entry points that run QueryPurchasesHandler through the billing client and
 * ValidatePurchasesTask on a thread pool.
 */
package com.soltetix.messenger.premium

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import app.ui3.BaseAdActivity
import app.ui3.setBackgroundTint
import app.chat.ui.SettingsClickListener
import app.chat.ui.DialogClickListener
import app.chat.ui.MultiClickListener
import app.chat.ui.PickerClickListener
import com.android.billingclient.api.SkuDetails
import com.google.android.material.snackbar.Snackbar
import com.soltetix.messenger.App
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import app.dialog.MessageDialog
import com.android.billingclient.api.SkuDetailsParams
import messenger.messenger.messenger.messenger.R
import app.ui3.DismissListener
import app.premium.QueryPurchasesHandler
import purchases.SkuDetailsCallback
import app.premium.ValidatePurchasesTask

class PremiumActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        findViewById<TextView>(R.id.textView_games).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.button_close).setOnClickListener(SettingsClickListener(this, 3))

        BaseAdActivity.animateScale(findViewById<Button>(R.id.button_trial), 1.1f, 500L)

        findViewById<Button>(R.id.button_monthFree).setBackgroundTint(ContextCompat.getColor(this, R.color.orange))

        // Both buttons start hidden, and no code in this class shows them again.
        findViewById<Button>(R.id.button_year).visibility = View.GONE
        findViewById<Button>(R.id.button_month).visibility = View.GONE

        findViewById<TextView>(R.id.textView_trialDesc).visibility = View.GONE
        findViewById<TextView>(R.id.textView_trialTerms).visibility = View.GONE

        getApp().withBillingClient {
            val monthly = getApp().remoteConfig.getBoolean("monthlyPremium")

            // For a package name p, this gives "p.month0" when monthlyPremium is true and
            // "p.year0" otherwise.
            val sku = packageName + if(monthly) ".month0" else ".year0"

            val skuList = listOf(sku)

            val params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(skuList)
                    .build()

            // The callback receives the same sku string and monthly flag that built the query.
            it?.querySkuDetailsAsync(params, SkuDetailsCallback(sku, this, monthly))
        }


        findViewById<Button>(R.id.button_trial).setOnClickListener(DialogClickListener(this, 3))
        findViewById<Button>(R.id.button_monthFree).setOnClickListener(PickerClickListener(this, 3))
        findViewById<Button>(R.id.button_year).setOnClickListener(MultiClickListener(this, 4))
        findViewById<Button>(R.id.button_month).setOnClickListener(MultiClickListener(this, 4))
    }

    /**
     * If the view's tag is not SkuDetails, nothing happens, not even the progress overlay.
     */
    fun startPurchase(view: View) {
        // When offline, billing is never touched and only the no-internet dialog appears.
        if(getApp().isNetworkConnected) {
            (view.tag as? SkuDetails)?.let { skuDetails ->
                findViewById<FrameLayout>(R.id.layout_progress).visibility = View.VISIBLE

                // Stored on the app, so it replaces any earlier callback. It is set before the
                // flow launches, so a result cannot arrive before it exists. The isFinishing check
                // avoids touching views of a closing screen.
                getApp().purchaseCallback = { result, _ ->
                    if(!isFinishing) {
                        findViewById<FrameLayout>(R.id.layout_progress).visibility = View.GONE

                        // USER_CANCELED stays silent. Any other failure shows the debug message
                        // followed by the code in parentheses.
                        when(result.responseCode) {
                            BillingClient.BillingResponseCode.OK -> {
                                App.logEvent(this, App.AnalyticsEvent.PremiumPurchased)

                                showThankYouDialog(R.string.premium_thankYou_title, R.string.premium_thankYou_text)
                            }
                            BillingClient.BillingResponseCode.USER_CANCELED -> {
                            }
                            else -> Snackbar.make(findViewById<Button>(R.id.button_month), result.debugMessage + " (" + result.responseCode + ")", Snackbar.LENGTH_LONG).show()
                        }
                    }
                }

                // Logged before the flow launches, so it counts attempts that are later cancelled
                // or fail. PremiumPurchased is logged only on OK.
                App.logEvent(this, App.AnalyticsEvent.PremiumPurchase)

                getApp().withBillingClient {
                    it?.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
                }
            }
        } else {
            showNoInternetDialog()
        }
    }

    fun showThankYouDialog(titleRes: Int, textRes: Int) {
        val dialog = MessageDialog(this, R.drawable.premium_thankyou, getString(titleRes), getString(textRes))
        dialog.setPositiveButton(getString(R.string.premium_thankYou_button))
        dialog.showConfetti()
        dialog.show()
        // Dismissing the dialog finishes the activity, so a successful purchase closes the screen.
        dialog.dialog?.setOnDismissListener(DismissListener { finish() })

        if(getApp().prefs.isInappSounds) {
            // create can return null, and the safe calls then skip playback. The player releases
            // itself when the sound ends.
            MediaPlayer.create(this, R.raw.win)?.apply { setOnCompletionListener { it.release() } }?.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with RESULT_OK shows the free-month congratulation, and every result
        // still reaches super.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            showThankYouDialog(R.string.sticker_congratulationsTitle, R.string.premium_monthFree_confirm)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back calls runAfterAd instead of super.
        runAfterAd()
    }

    companion object {

        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun initBilling(context: Context) {
            App.getApp(context).withBillingClient(QueryPurchasesHandler(context))
        }

        @JvmStatic
        fun runAsyncTask(packageName: String, skuList: List<Any>, callback: (Long) -> Unit) {
            // The list is spread as the task's varargs. THREAD_POOL_EXECUTOR runs it alongside
            // other AsyncTasks instead of on the serial default executor.
            ValidatePurchasesTask(packageName, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *skuList.toTypedArray())
        }

    }

}
