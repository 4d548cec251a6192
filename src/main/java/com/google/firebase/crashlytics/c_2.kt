package com.google.firebase.crashlytics

import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.soltetix.messenger.premium.PremiumSaleActivity
import messenger.messenger.messenger.messenger.R

/**
 * PremiumSaleActivity's product query: the continue button carries the offer's SkuDetails as its
 * tag, which its click listener reads to start the purchase.
 */
class c_2(private val activity: PremiumSaleActivity) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>?) {
        if (activity.isFinishing || result.responseCode != BillingClient.BillingResponseCode.OK) return
        val details = list?.firstOrNull() ?: return
        activity.runOnUiThread { activity.findViewById<Button>(R.id.button_continue).tag = details }
    }
}
