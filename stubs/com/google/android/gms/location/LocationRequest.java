// Stand-in for play-services-location's LocationRequest: how often and how exactly to get location updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
