package app.ui2

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Ad helper held by App.backgroundHelper. No ad SDK is present: no ad is shown, an interstitial
 * runs its callback at once, a rewarded ad reports its reward and native ads never load.
 */
class AdManager(val context: Context) {
    interface NativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAdvanced: NativeAd)
    }

    private val nativeAdListeners = ArrayList<NativeAdLoadedListener>()

    fun loadInterstitialAd() {
    }

    fun loadRewardedAd() {
    }

    fun attachBanner(container: ViewGroup) {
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
