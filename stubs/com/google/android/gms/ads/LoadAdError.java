// Stand-in for Google Mobile Ads (play-services-ads) LoadAdError: why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
}
