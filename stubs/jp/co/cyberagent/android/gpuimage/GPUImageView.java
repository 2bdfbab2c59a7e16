// Stands in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageView (plain renderer stand-in:
// a FrameLayout whose ImageView shows the current image with the filter applied on the CPU, as the
// host has no OpenGL; the camera preview is not drawn; saveToPictures writes the current frame as
// JPEG to Pictures/folder/file).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage = new GPUImage(this);
    private final ImageView imageView;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void requestRender() {
        if (gpuImage.image != null) {
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        }
    }

    public void onPause() {
        // No GL surface to pause.
    }

    public void onResume() {
        // No GL surface to resume.
    }

    public void saveToPictures(String folderName, String fileName, int rotation,
            OnPictureSavedListener listener) {
        Bitmap frame = gpuImage.getBitmapWithFilterApplied();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix,
                    true);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(file));
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }
}
