/*
 * Maps a percentage onto one parameter of an image filter. The constructor picks an adjuster by
 * the filter's runtime type, and applyAdjustment forwards the percentage to it. For any other
 * filter type the adjuster is null and adjustment does nothing.
 */
package quatenix;

import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

public class FilterAdjuster {

    public final Adjuster adjuster;

    public FilterAdjuster(final GPUImageFilter filter) {
        // setFilter returns the adjuster itself, so each adjuster is created and bound to the
        // filter in one expression.
        if (filter instanceof GPUImageContrastFilter) adjuster = new ContrastAdjuster().setFilter(filter);
        else if (filter instanceof GPUImageBrightnessFilter) adjuster = new BrightnessAdjuster().setFilter(filter);
        else if (filter instanceof GPUImageHueFilter) adjuster = new HueAdjuster().setFilter(filter);
        else if (filter instanceof GPUImageSaturationFilter) adjuster = new SaturationAdjuster().setFilter(filter);
        else if (filter instanceof GPUImageTransformFilter) adjuster = new RotationAdjuster().setFilter(filter);
        else adjuster = null;
    }

    public void applyAdjustment(final int percentage) {
        if (adjuster != null) {
            adjuster.applyAdjustment(percentage);
        }
    }

    public class ContrastAdjuster extends Adjuster {
        /**
         * Contrast spans 0 to 4, so 25 percent gives 1.0.
         */
        @Override
        public void applyAdjustment(int percentage) {
            ((GPUImageContrastFilter) getFilter()).setContrast(interpolate(percentage,0.0f,4.0f));
        }
    }

    public class BrightnessAdjuster extends Adjuster {
        /**
         * Brightness spans -1 to 1, so 50 percent gives 0.0.
         */
        @Override
        public void applyAdjustment(int percentage) {
            ((GPUImageBrightnessFilter) getFilter()).setBrightness(interpolate(percentage,-1.0f,1.0f));
        }
    }

    public class HueAdjuster extends Adjuster {
        /**
         * Hue spans 0 to 360, so 50 percent gives 180.
         */
        @Override
        public void applyAdjustment(int percentage) {
            ((GPUImageHueFilter) getFilter()).setHue(interpolate(percentage,0.0f,360.0f));
        }
    }

    public class SaturationAdjuster extends Adjuster {
        /**
         * Saturation spans 0 to 2, so 50 percent gives 1.0.
         */
        @Override
        public void applyAdjustment(int percentage) {
            ((GPUImageSaturationFilter) getFilter()).setSaturation(interpolate(percentage,0.0f,2.0f));
        }
    }

    public class RotationAdjuster extends Adjuster {
        @Override
        public void applyAdjustment(int percentage) {
            float[] matrix = new float[16];
            // The angle uses integer division before widening to float: 33 percent gives 11880 /
            // 100 = 118 degrees of rotation about the z axis.
            Matrix.setRotateM(matrix, 0, percentage * 360 / 100, 0f, 0f, 1f);
            ((GPUImageTransformFilter) getFilter()).setTransform3D(matrix);
        }
    }

    /**
     * A non-static inner class, so each instance belongs to a FilterAdjuster, as it does when
     * created in the constructor.
     */
    public abstract class Adjuster {
        public GPUImageFilter filter;

        public Adjuster setFilter(final GPUImageFilter filter) {
            this.filter = filter;
            return this;
        }

        public GPUImageFilter getFilter() {
            return filter;
        }

        public abstract void applyAdjustment(final int percentage);

        public float interpolate(int percentage, float start, float end) {
            // Linear mapping with start at 0 percent and end at 100 percent. Values outside 0–100
            // extend past either end.
            return ((((end - start) * percentage) / 100) + start);
        }
    }
}
