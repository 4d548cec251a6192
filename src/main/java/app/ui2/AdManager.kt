package app.ui2

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Ad helper held by App.backgroundHelper. The ads SDK is a stand-in: no ad is shown, an
 * interstitial runs its callback at once, a rewarded ad reports its reward and native ads never load.
 */
class AdManager(val context: Context) {
    interface NativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAdvanced: NativeAd)
    }

    private val nativeAdListeners = ArrayList<NativeAdLoadedListener>()

    /** The one banner, built once the ads SDK is ready (BannerInitListener); shown while an ad is loaded. */
    var bannerAd: AdView? = null

    init {
        MobileAds.initialize(context, BannerInitListener(this))
    }

    fun loadInterstitialAd() {
    }

    fun loadRewardedAd() {
    }

    /** Moves the banner into the container of the screen in front. */
    fun attachBanner(container: ViewGroup) {
        val banner = bannerAd ?: return
        (banner.parent as? ViewGroup)?.removeView(banner)
        container.addView(banner)
    }

    fun showInterstitialAd(activity: Activity, callback: () -> Unit) {
        callback.invoke()
    }

    fun showRewardedAd(activity: Activity, callback: (Boolean) -> Unit, tag: Any?) {
        callback.invoke(true)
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
