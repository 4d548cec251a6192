/*
 * Runs when the Mobile Ads SDK reports that initialization is complete. It builds a hidden
 * adaptive banner sized to the screen width, starts its load and stores it on the AdManager, then
 * starts the interstitial and rewarded loads. The banner stays GONE until BannerAdListener sees it
 * load.
 */
package app.ui2

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class BannerInitListener(private val adManager: AdManager) : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        val bannerAd = AdView(adManager.context)
        // Kept hidden until the load succeeds, so a failed load leaves no empty space.
        bannerAd.visibility = View.GONE
        bannerAd.adListener = BannerAdListener(bannerAd)
        bannerAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val displayMetrics = DisplayMetrics()
        val wm = bannerAd.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        // Screen width in dp for the adaptive banner
        val optimalWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        // Example: 1080 px at density 2.75 gives 392 dp, and the adaptive size derives the banner
        // height from that width and the current orientation.
        bannerAd.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                bannerAd.context, optimalWidth
            )
        )
        bannerAd.loadAd(AdRequest.Builder().build())
        adManager.bannerAd = bannerAd

        // The other ad formats are only loaded from here, after the SDK is ready.
        adManager.loadInterstitialAd()
        adManager.loadRewardedAd()
    }
}
