// Stand-in for Google Mobile Ads (play-services-ads) AdListener: the banner's load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
