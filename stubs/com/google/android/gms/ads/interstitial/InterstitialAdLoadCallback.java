// Stand-in for Google Mobile Ads (play-services-ads) InterstitialAdLoadCallback: hears a loaded interstitial.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
