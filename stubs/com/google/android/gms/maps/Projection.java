// Stand-in for Google Maps SDK (play-services-maps) Projection: the visible region is the camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng center;

    Projection(LatLng center) {
        this.center = center;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(center, center));
    }
}
