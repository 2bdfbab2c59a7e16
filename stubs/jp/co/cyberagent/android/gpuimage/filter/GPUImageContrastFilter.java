// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter (plain
// renderer stand-in: keeps the contrast parameter; 1 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter() {
        this(1.2f);
    }

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
