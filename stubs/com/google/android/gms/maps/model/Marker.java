// Stand-in for play-services-maps' Marker (nothing draws it here).
package com.google.android.gms.maps.model;

public final class Marker {

    public Marker(MarkerOptions options) {
    }
}
