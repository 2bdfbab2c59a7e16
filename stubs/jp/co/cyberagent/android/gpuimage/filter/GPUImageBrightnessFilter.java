// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter (plain
// renderer stand-in: keeps the brightness parameter; 0 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage.filter;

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
}
