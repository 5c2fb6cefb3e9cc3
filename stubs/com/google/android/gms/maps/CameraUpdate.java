// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps needs Google Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move to show the given bounds (the padding matters only where a map is drawn). */
public final class CameraUpdate {

    final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
