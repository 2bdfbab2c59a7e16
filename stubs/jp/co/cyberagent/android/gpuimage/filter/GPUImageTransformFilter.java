// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter (plain
// renderer stand-in: keeps the 4x4 transform, identity until set; it changes no pixels here).
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.Matrix;

public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D = new float[16];

    public GPUImageTransformFilter() {
        Matrix.setIdentityM(transform3D, 0);
    }

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }

    public float[] getTransform3D() {
        return transform3D;
    }
}
