// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter (plain
// renderer stand-in: mixes the pixel's luminance (0.2125, 0.7154, 0.0721) with its colour by the
// saturation; 0 gives grey, 1 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter() {
        this(1.0f);
    }

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float r = 0.2125f * (1 - saturation);
        float g = 0.7154f * (1 - saturation);
        float b = 0.0721f * (1 - saturation);
        return new ColorMatrix(new float[] {
                r + saturation, g, b, 0, 0,
                r, g + saturation, b, 0, 0,
                r, g, b + saturation, 0, 0,
                0, 0, 0, 1, 0});
    }
}
