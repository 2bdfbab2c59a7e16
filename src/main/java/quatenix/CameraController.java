/*
 * Opens one device camera at a time with the legacy Camera API, applies focus, white-balance and
 * exposure settings kept per camera id, and hands the camera to the preview view along with its
 * display rotation and mirroring. loadSettings fills the per-id maps and cameraId from
 * preferences, openCamera reads them, and saveSettings writes them back. setPreviewView must run
 * before openCamera, because the opened camera is attached to that view. switchCamera releases the
 * current camera before it opens the next id.
 */
package quatenix;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraController {

    /**
     * Exposure compensation keyed by camera id. loadSettings fills ids 0 and 1, and setExposure
     * writes under the current cameraId.
     */
    public final HashMap<Integer, Integer> exposures = new HashMap<>();
    /**
     * White-balance mode keyed by camera id. An empty string means no mode is applied when the
     * camera opens.
     */
    public final HashMap<Integer, String> whiteBalances = new HashMap<>();
    public final int cameraCount;
    public Activity activity;
    public int cameraId;
    public GPUImageView previewView;
    public Camera camera;

    public CameraController(Activity activity) {
        this.activity = activity;

        // Fixed at construction. switchCamera cycles cameraId through 0 to cameraCount - 1.
        cameraCount = Camera.getNumberOfCameras();
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Combines the screen rotation with the sensor's mounting angle to get the preview rotation.
     * Front cameras add the two angles and back cameras subtract them; the added 360 keeps the
     * remainder non-negative. Example: a back camera mounted at 90 with the screen at 270 gives
     * (90 - 270 + 360) % 360 = 180, and a front camera at 270 with the screen at 90 gives 0.
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * When no exposure is stored for the current id, unboxing the null from the map throws, and
     * the catch makes the method return 0 instead.
     */
    public int getCurrentExposure()
    {
        try {
            return exposures.get(cameraId);
        }
        catch (Exception ignored) {}

        return 0;
    }

    /**
     * Open camera.
     */
    public void openCamera() {
        try {
            // If opening fails, a toast is shown and the method returns with camera unchanged and
            // no parameters applied.
            camera = Camera.open(cameraId);
        } catch (Exception ignored) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        Camera.Parameters params = camera.getParameters();

        // Enable autofocus.
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it; otherwise the camera
        // keeps its default focus mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Set white-balance if supported.
        if (supportsWhiteBalance() && whiteBalances.get(cameraId) != null && !whiteBalances.get(cameraId).isEmpty()) {
            // Reached only for a non-empty stored mode on a camera that lists white-balance modes.
            // supportsWhiteBalance can answer here because camera was assigned above.
            params.setWhiteBalance(whiteBalances.get(cameraId));
        }

        // Set exposure if supported.
        if (supportsExposure() && exposures.get(cameraId) != null && exposures.get(cameraId) != 0) {
            // A stored value of 0 is skipped, so the camera keeps its own compensation.
            params.setExposureCompensation(exposures.get(cameraId));
        }

        // Write these settings to camera.
        camera.setParameters(params);

        // All parameters are written before the camera is handed to the preview below.
        int displayOrientation = getDisplayOrientation(activity, cameraId);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Front-camera images are mirrored horizontally, and the vertical flip is never applied.
        boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        boolean flipVertical = false;

        // Needs previewView to have been set through setPreviewView beforehand.
        previewView.getGPUImage().setUpCamera(camera, displayOrientation, flipHorizontal, flipVertical);
    }

    /**
     * Does nothing when no camera is held. The preview callback is cleared before release, and
     * nulling the field makes both supports methods return false afterwards.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Only camera ids 0 and 1 get settings. Missing keys give an empty white balance and an
     * exposure of 0.
     */
    public void loadSettings(Context context)
    {
        whiteBalances.put(0, PreferenceStore.getString(context, "currentWhiteBalanceCam0", ""));
        whiteBalances.put(1, PreferenceStore.getString(context, "currentWhiteBalanceCam1", ""));

        exposures.put(0, PreferenceStore.getInt(context, "currentExposureCam0", 0));
        exposures.put(1, PreferenceStore.getInt(context, "currentExposureCam1", 0));

        cameraId = PreferenceStore.getInt(context, "currentCameraId", 0);
    }

    /**
     * Expects entries for ids 0 and 1 in both maps, as loadSettings leaves them, because the
     * exposures are unboxed to int here.
     */
    public void saveSettings(Context context)
    {
        PreferenceStore.putString(context, "currentWhiteBalanceCam0", whiteBalances.get(0));
        PreferenceStore.putString(context, "currentWhiteBalanceCam1", whiteBalances.get(1));

        PreferenceStore.putInt(context, "currentExposureCam0", exposures.get(0));
        PreferenceStore.putInt(context, "currentExposureCam1", exposures.get(1));

        PreferenceStore.putInt(context, "currentCameraId", cameraId);
    }

    /**
     * Takes effect on the next openCamera, which reads the map; the open camera is not changed
     * here.
     */
    public void setExposure(int value)
    {
        exposures.put(cameraId, value);
    }

    public void setPreviewView(GPUImageView view)
    {
        this.previewView = view;
    }

    /**
     * Returns true if exposure adjusting is supported.
     */
    public boolean supportsExposure() {
        if (camera == null)
            return false;

        boolean isSupported = false;

        try {
            Camera.Parameters params = camera.getParameters();

            int min = params.getMinExposureCompensation();
            int max = params.getMaxExposureCompensation();

            // Both limits must be non-zero for exposure to count as supported, and any exception
            // while reading parameters also reads as unsupported.
            isSupported = (min != 0) && (max != 0);
        } catch (Exception ignored) {
        }

        return isSupported;
    }

    /**
     * Returns true if white balance is supported.
     */
    public boolean supportsWhiteBalance() {
        if (camera == null)
            return false;

        boolean isSupported = false;
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> whiteBalances = params.getSupportedWhiteBalance();
            // A null or empty supported list counts as unsupported. The local list shadows the
            // whiteBalances field.
            isSupported = whiteBalances != null && !whiteBalances.isEmpty();
        } catch (Exception ignored) {
        }

        return isSupported;
    }

    public void switchCamera()
    {
        if (cameraCount > 1) {
            releaseCamera();
            // Wraps around: with two cameras, id 1 becomes 0. With a single camera the method does
            // nothing.
            cameraId = (cameraId + 1) % cameraCount;
            openCamera();
        }
    }


}
