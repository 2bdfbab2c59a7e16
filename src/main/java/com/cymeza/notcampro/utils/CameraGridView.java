package com.cymeza.notcampro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview: a 3x3 rule-of-thirds grid and a small target at the centre.
 * With showOnlyTarget set, only the target is drawn.
 */
public class CameraGridView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float targetRadius;
    private boolean showOnlyTarget;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xB3FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        targetRadius = 12 * density;
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        if (!showOnlyTarget) {
            // Two vertical and two horizontal lines at the thirds.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3, 0, width * i / 3, height, paint);
                canvas.drawLine(0, height * i / 3, width, height * i / 3, paint);
            }
        }

        // Target: a circle with a short cross in the middle.
        float cx = width / 2;
        float cy = height / 2;
        canvas.drawCircle(cx, cy, targetRadius, paint);
        canvas.drawLine(cx - targetRadius / 2, cy, cx + targetRadius / 2, cy, paint);
        canvas.drawLine(cx, cy - targetRadius / 2, cx, cy + targetRadius / 2, paint);
    }
}
