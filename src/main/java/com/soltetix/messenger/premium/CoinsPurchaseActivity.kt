/*
 * Shows a coin store. Once the billing client is available, it asks for details of three one-time
 * coin products and passes them to CoinsPurchaseCallbacks along with this activity. Meanwhile the
 * pack rows get white tints, click listeners and a pulsing free row. The balance label reads the
 * coin count from prefs, so calling updateCoinsText again after the count changes refreshes it.
 */
package com.soltetix.messenger.premium

import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.ui3.BaseAdActivity
import app.ui3.setBackgroundTintRes
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import app.wifidirect.CoinsPurchaseCallbacks
import app.wifidirect.ActionClickListener
import messenger.messenger.messenger.messenger.R
import app.ui.NavigationClickListener
import app.ui.MultiActionClickListener

class CoinsPurchaseActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coins_purchase)

        // The client handed to this block is nullable, and the safe call below skips the query
        // when it is null.
        getApp().withBillingClient {
            val skuList = listOf(
                "messenger.messenger.messenger.messenger.coins.12k",
                "messenger.messenger.messenger.messenger.coins.4k",
                "messenger.messenger.messenger.messenger.coins.1k"
            )

            // INAPP marks these IDs as one-time products, not subscriptions, so each ID must exist
            // in the store as that type.
            val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build()

            it?.querySkuDetailsAsync(params, CoinsPurchaseCallbacks(this))
        }

        findViewById<ImageButton>(R.id.button_close).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.layout_free).setBackgroundTintRes(R.color.white)
        findViewById<LinearLayout>(R.id.layout_12k).setBackgroundTintRes(R.color.white)
        findViewById<LinearLayout>(R.id.layout_4k).setBackgroundTintRes(R.color.white)
        findViewById<LinearLayout>(R.id.layout_1k).setBackgroundTintRes(R.color.white)

        // The 12k and 4k rows share one listener type with the same argument, while the free and
        // 1k rows each use a different one.
        findViewById<LinearLayout>(R.id.layout_free).setOnClickListener(NavigationClickListener(this, 2))

        findViewById<LinearLayout>(R.id.layout_12k).setOnClickListener(MultiActionClickListener(this, 2))

        findViewById<LinearLayout>(R.id.layout_4k).setOnClickListener(MultiActionClickListener(this, 2))

        findViewById<LinearLayout>(R.id.layout_1k).setOnClickListener(ActionClickListener(this, 4))

        // The free label and its row get identical scale and timing arguments, so they pulse
        // together.
        BaseAdActivity.animateScale(findViewById<TextView>(R.id.textView_free), 1.1f, 500L, 3)
        BaseAdActivity.animateScale(findViewById<LinearLayout>(R.id.layout_free), 1.1f, 500L, 3)

        // The label is filled once here, and after that it changes only when updateCoinsText runs
        // again.
        updateCoinsText()
    }

    fun updateCoinsText() {
        // The coin count is interpolated as a bare number with no grouping, so 12000 shows as
        // "12000".
        findViewById<TextView>(R.id.textView_coins).text = "${getApp().prefs.coins}"
    }

    /**
     * Back does not call super. It shows an ad instead, so leaving the screen depends on what
     * runAfterAd() does.
     */
    override fun onBackPressed() {
        runAfterAd()
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
