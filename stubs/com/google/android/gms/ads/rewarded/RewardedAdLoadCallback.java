// Stand-in for Google Mobile Ads (play-services-ads) RewardedAdLoadCallback: hears a loaded rewarded ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
