/*
 * Special-offer screen. It shows a pulsing layout and a purple continue button with a fixed price
 * label, and queries details for one in-app product, passing them to c_2 with this activity. Back
 * does nothing here, so leaving depends on the close and continue listeners.
 */
package com.soltetix.messenger.premium

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui3.BaseAdActivity
import app.ui3.setBackgroundTint
import app.chat.ui.MultiActionClickListener
import app.chat.ui.OptionClickListener
import com.google.firebase.crashlytics.c_2
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import messenger.messenger.messenger.messenger.R

class PremiumSaleActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_sale)

        if(savedInstanceState == null) {
            System.currentTimeMillis()
        }
        findViewById<TextView>(R.id.textView_games).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.button_close).setOnClickListener(MultiActionClickListener(this, 4))

        findViewById<Button>(R.id.button_continue).setBackgroundTint(ContextCompat.getColor(this, R.color.purple))

        // This fixed text is set regardless of locale or the store's actual price.
        findViewById<Button>(R.id.button_continue).text = "$11.99"

        getApp().withBillingClient {
            val skuList = listOf("messenger.messenger.messenger.messenger.special.offer.50")

            val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build()

            // A null client skips the query, so c_2 is never called.
            it?.querySkuDetailsAsync(params, c_2(this))
        }

        BaseAdActivity.animateScale(findViewById<ConstraintLayout>(R.id.layout_pulse), 1.1f, 500L)
        findViewById<Button>(R.id.button_continue).setOnClickListener(OptionClickListener(this, 5))
    }

    /**
     * Without super, Back neither finishes the activity nor shows an ad.
     */
    override fun onBackPressed() {
        // Back press is ignored on this screen
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }

}
