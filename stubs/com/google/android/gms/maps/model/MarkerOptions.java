// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (play-services-maps needs Google Play services).
package com.google.android.gms.maps.model;

/** Where a marker added to the map goes. */
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
