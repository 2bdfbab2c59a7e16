// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter (plain
// renderer stand-in: maps each channel c (0..1) to (c - 0.5) * contrast + 0.5; 1 leaves the image
// as it is).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float add = (1 - contrast) * 127.5f;
        return new ColorMatrix(new float[] {
                contrast, 0, 0, 0, add,
                0, contrast, 0, 0, add,
                0, 0, contrast, 0, add,
                0, 0, 0, 1, 0});
    }
}
