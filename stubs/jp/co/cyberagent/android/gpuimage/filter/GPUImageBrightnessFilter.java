// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter (plain
// renderer stand-in: adds the brightness (-1..1) to R, G and B; 0 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float add = brightness * 255;
        return new ColorMatrix(new float[] {
                1, 0, 0, 0, add,
                0, 1, 0, 0, add,
                0, 0, 1, 0, add,
                0, 0, 0, 1, 0});
    }
}
