// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup (plain
// renderer stand-in: keeps its filters in order and applies each in turn).
package jp.co.cyberagent.android.gpuimage.filter;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void apply(int[] pixels) {
        for (GPUImageFilter filter : filters) {
            filter.apply(pixels);
        }
    }
}
