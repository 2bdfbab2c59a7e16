// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter (plain
// renderer stand-in: keeps the saturation parameter; 1 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage.filter;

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
}
