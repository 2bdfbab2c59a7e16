// Stands in for PhotoView's com.github.chrisbanes.photoview.PhotoView (small working replacement: an
// image view that reports taps, a down then up without moving past the touch slop, to its
// OnPhotoTapListener; no zooming).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private final int touchSlop;
    private OnPhotoTapListener onPhotoTapListener;
    private float downX;
    private float downY;
    private boolean moved;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved) {
                    performClick();
                    if (onPhotoTapListener != null) {
                        // These fractions are of the whole view, while PhotoView measures them
                        // against the displayed image and sends taps outside it to a separate
                        // listener.
                        onPhotoTapListener.onPhotoTap(this, event.getX() / getWidth(),
                                event.getY() / getHeight());
                    }
                }
                break;
        }
        return true;
    }
}
