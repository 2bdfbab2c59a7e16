// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter (plain renderer
// stand-in: the host has no OpenGL, so a filter is applied per pixel on the CPU, as the colour
// matrix of its subclass; this plain filter changes no pixels).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;
import android.graphics.ColorMatrix;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public void destroy() {
        // No GL program is made, so there is nothing to release.
    }

    /** The filter's colour matrix on 0..255 channels; null leaves the pixels as they are. */
    ColorMatrix getColorMatrix() {
        return null;
    }

    /** Applies the filter to ARGB pixels in place, each channel clamped to 0..255; alpha stays. */
    public void apply(int[] pixels) {
        ColorMatrix matrix = getColorMatrix();
        if (matrix == null) {
            return;
        }
        float[] m = matrix.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), channel(m, 0, r, g, b),
                    channel(m, 5, r, g, b), channel(m, 10, r, g, b));
        }
    }

    private static int channel(float[] m, int row, int r, int g, int b) {
        float value = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
