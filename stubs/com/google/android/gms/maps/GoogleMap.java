// Stand-in for play-services-maps' GoogleMap: keeps its camera (markers are not drawn); a snapshot
// is a plain solid-colour bitmap of the map view's size.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private static final int MAP_COLOR = 0xFFE5E3DF;

    private final View view;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private float minZoom = 2f;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public float getMaxZoomLevel() {
        // This value is fixed here, whereas the library's value depends on the map type and place.
        return 21f;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        cameraPosition = CameraPosition.fromLatLngZoom(cameraPosition.target,
                Math.max(cameraPosition.zoom, minZoom));
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = CameraPosition.fromLatLngZoom(update.target, Math.max(cameraPosition.zoom, minZoom));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(MAP_COLOR);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
