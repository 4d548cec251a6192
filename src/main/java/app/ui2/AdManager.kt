package app.ui2

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Ad helper held by App.backgroundHelper: the banner, and one interstitial and one rewarded ad
 * loaded ahead through the ads SDK, each loaded again once shown.
 */
class AdManager(val context: Context) {
    interface NativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAdvanced: NativeAd)
    }

    private val nativeAdListeners = ArrayList<NativeAdLoadedListener>()

    /** The one banner, built once the ads SDK is ready (BannerInitListener); shown while an ad is loaded. */
    var bannerAd: AdView? = null

    // Declared before init: the SDK may hand over the first ads while init runs.
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    init {
        MobileAds.initialize(context, BannerInitListener(this))
    }

    fun loadInterstitialAd() {
        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                this@AdManager.interstitialAd = interstitialAd
            }
        })
    }

    fun loadRewardedAd() {
        RewardedAd.load(context, "ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@AdManager.rewardedAd = rewardedAd
            }
        })
    }

    /** Moves the banner into the container of the screen in front. */
    fun attachBanner(container: ViewGroup) {
        val banner = bannerAd ?: return
        (banner.parent as? ViewGroup)?.removeView(banner)
        container.addView(banner)
    }

    /** The callback runs once the ad is closed or fails to show, or at once when none is loaded. */
    fun showInterstitialAd(activity: Activity, callback: () -> Unit) {
        val ad = interstitialAd ?: return callback.invoke()
        interstitialAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadInterstitialAd()
                callback.invoke()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                loadInterstitialAd()
                callback.invoke()
            }
        })
        ad.show(activity)
    }

    /** The callback hears, once the ad is closed, whether its reward was earned; false when none is loaded or it fails to show. */
    fun showRewardedAd(activity: Activity, callback: (Boolean) -> Unit, tag: Any?) {
        val ad = rewardedAd ?: return callback.invoke(false)
        rewardedAd = null
        var earned = false
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadRewardedAd()
                callback.invoke(earned)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                loadRewardedAd()
                callback.invoke(false)
            }
        })
        ad.show(activity) { earned = true }
    }

    /**
     * The listener waits for a native ad; none ever loads, so it is never called.
     */
    fun requestNativeAd(listener: NativeAdLoadedListener) {
        nativeAdListeners.add(listener)
    }

    fun removeNativeAdListener(listener: NativeAdLoadedListener) {
        nativeAdListeners.remove(listener)
    }
}
