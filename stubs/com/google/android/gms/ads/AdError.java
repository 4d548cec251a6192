// Stand-in for Google Mobile Ads (play-services-ads) AdError: why a full-screen ad did not show.
package com.google.android.gms.ads;

public class AdError {
}
