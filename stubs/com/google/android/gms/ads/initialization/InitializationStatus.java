// Stand-in for Google Mobile Ads (play-services-ads) InitializationStatus: the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
