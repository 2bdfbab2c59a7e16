/*
 * Draws a track, a highlighted segment from the middle to the thumb, and the thumb, all from the
 * single field value. A touch turns the finger's x into a value through xToValue, stores it and
 * reports the step to the listener; lifting or cancelling sets value back to 0. valueToX and
 * xToValue map between that range and the pixels inside the thumb radius at each end.
 */
package com.cymeza.notcampro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider that rests in its middle. Values run from -100 at the left end through 0 in the middle
 * to +100 at the right end. While the finger moves, each step is reported as the change from the
 * previous value; when the finger lifts, the thumb springs back to the middle unreported.
 */
public class StartPointSeekBar extends View {

    /**
     * Both methods are called on every down and move: onSeekChanged with the change since the last
     * value, onProgressChanged with the new value.
     */
    public interface OnSeekChangeListener {
        void onSeekChanged(double value);

        void onProgressChanged(StartPointSeekBar slider, double value);
    }

    private static final double MIN_VALUE = -100.0;
    private static final double MAX_VALUE = 100.0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    private double value;
    private OnSeekChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 9 * density;
        trackPaint.setColor(0x99FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        activePaint.setColor(0xFFFFB300);
        activePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Maps -100..100 onto the x span inset by the thumb radius. Example: width 218 px and radius 9
     * px give left 9 and right 209, so 0 maps to 9 + 100 / 200 * 200 = 109.
     */
    private float valueToX(double v) {
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        return (float) (left + (v - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * (right - left));
    }

    /**
     * Inverse of valueToX, clamped so a touch beyond either end gives exactly -100 or +100; with
     * the numbers above, x = 0 gives -109, which is clamped to -100.
     */
    private double xToValue(float x) {
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        double v = MIN_VALUE + (x - left) / (right - left) * (MAX_VALUE - MIN_VALUE);
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float middle = valueToX(0);
        float thumbX = valueToX(value);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, trackPaint);
        canvas.drawLine(middle, cy, thumbX, cy, activePaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double newValue = xToValue(event.getX());
                // Example: a down at x 159 gives value 50 and delta 50 from rest; a move to 169
                // then gives 60 and delta 10.
                double delta = newValue - value;
                value = newValue;
                invalidate();
                if (listener != null) {
                    listener.onSeekChanged(delta);
                    listener.onProgressChanged(this, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Because value is 0 again, the first delta of the next touch equals its whole
                // position.
                value = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
