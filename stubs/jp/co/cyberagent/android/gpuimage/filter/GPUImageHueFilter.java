// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter (plain
// renderer stand-in: turns the colour about the grey axis by the hue in degrees; 0 leaves the
// image as it is).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    ColorMatrix getColorMatrix() {
        // A rotation about the unit axis (1, 1, 1) / sqrt(3) (Rodrigues' formula).
        double angle = Math.toRadians(hue);
        float same = (float) (Math.cos(angle) + (1 - Math.cos(angle)) / 3);
        float next = (float) ((1 - Math.cos(angle)) / 3 - Math.sin(angle) / Math.sqrt(3));
        float previous = (float) ((1 - Math.cos(angle)) / 3 + Math.sin(angle) / Math.sqrt(3));
        return new ColorMatrix(new float[] {
                same, next, previous, 0, 0,
                previous, same, next, 0, 0,
                next, previous, same, 0, 0,
                0, 0, 0, 1, 0});
    }
}
