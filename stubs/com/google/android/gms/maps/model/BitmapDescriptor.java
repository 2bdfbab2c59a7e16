// Stand-in for play-services-maps' BitmapDescriptor: a marker image (nothing draws it here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
