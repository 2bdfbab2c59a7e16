// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage (plain renderer stand-in: the
// host has no OpenGL, so the filters are applied per pixel on the CPU; the result is the current
// image with the filter applied, or a plain solid-colour frame of the view's size for the camera
// preview).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private final GPUImageView view;
    Bitmap image;
    private GPUImageFilter filter;

    GPUImage(GPUImageView view) {
        this.view = view;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal,
            boolean flipVertical) {
        camera.startPreview();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (image != null) {
            Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
            if (filter != null) {
                int width = result.getWidth();
                int height = result.getHeight();
                int[] pixels = new int[width * height];
                result.getPixels(pixels, 0, width, 0, 0, width, height);
                filter.apply(pixels);
                result.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            return result;
        }
        // Camera preview frames are not read back in this host: a plain frame of the view's size.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }
}
