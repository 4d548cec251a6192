/*
 * Opens the coins purchase screen when invoked, so a MainActivity can hand it out as a plain
 * no-argument callback.
 */
package com.soltetix.messenger.main

import android.content.Intent

import com.soltetix.messenger.premium.CoinsPurchaseActivity

class OpenCoinsPurchaseAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, CoinsPurchaseActivity::class.java))
    }
}
