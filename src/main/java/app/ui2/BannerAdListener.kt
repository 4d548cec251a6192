/*
 * Shows or hides a banner AdView by how its load ends. A failed load logs the error and collapses
 * the view to GONE, while a successful load logs and makes it VISIBLE.
 */
package app.ui2

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.soltetix.messenger.App

class BannerAdListener(private val adView: AdView): AdListener() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        App.logDebug("AdManager.showBannerAd", "Loading banner ad failed " + adError)
        adView.visibility = View.GONE
    }

    override fun onAdLoaded() {
        App.logDebug("AdManager.showBannerAd", "Banner ad loaded")
        adView.visibility = View.VISIBLE
    }
}
