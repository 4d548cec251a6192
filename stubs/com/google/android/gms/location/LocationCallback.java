// Stand-in for play-services-location's LocationCallback: told each location update.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
