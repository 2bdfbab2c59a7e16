// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage (plain renderer stand-in: the
// host has no OpenGL, so filters are kept but not applied; the result is the current image, or a
// plain solid-colour frame of the view's size for the camera preview).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private final GPUImageView view;
    private Bitmap image;
    private GPUImageFilter filter;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    GPUImage(GPUImageView view) {
        this.view = view;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal,
            boolean flipVertical) {
        this.rotation = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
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
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Camera preview frames are not read back in this host: a plain frame of the view's size.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }
}
