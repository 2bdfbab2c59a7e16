// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter (plain renderer
// stand-in: the host has no OpenGL, so a filter only keeps its parameters; no pixels are changed).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public void destroy() {
        // No GL program is made, so there is nothing to release.
    }
}
