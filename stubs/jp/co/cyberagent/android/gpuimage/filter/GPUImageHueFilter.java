// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter (plain
// renderer stand-in: keeps the hue parameter; a hue rotation in degrees).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter() {
        this(90.0f);
    }

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }
}
