// Stands in for PhotoView's com.github.chrisbanes.photoview.OnPhotoTapListener (small working
// replacement: x and y are the tap's position as fractions 0..1 of the view).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
