// Stand-in for Google Mobile Ads (play-services-ads) RewardItem: the reward a rewarded ad reports; the app reads
// nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
