// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps needs Google Play services).
package com.google.android.gms.maps.model;

/** A marker on the map; it can be moved. */
public final class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
