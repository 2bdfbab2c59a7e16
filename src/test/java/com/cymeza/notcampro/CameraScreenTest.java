/*
 * Robolectric tests of MainActivity's camera screen: each drives the screen through its views and
 * checks the labels, the shadow camera's parameters and the GPU transform. Slider input goes
 * through slide and push, so every push is one full ±100 StartPointSeekBar step. Tests that need a
 * restart or a different camera setup call Device.setUp(true) and start() again.
 */
package com.cymeza.notcampro;

import static com.cymeza.notcampro.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import quatenix.PreferenceStore;

/** The camera screen: sliders, reset, flash, toggles, tap-to-focus, switching, saved state. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Runs before every test; a test that starts a second MainActivity calls Device.setUp(true)
     * again itself.
     */
    @Before
    public void clearCameras() {
        Device.setUp(true);
    }

    static MainActivity start() throws Exception {
        return Device.follow(Device.launch());
    }

    /** A finger put down at the first x, moved through the others and lifted. */
    static void slide(View v, float... xs) {
        // i runs one past the last x: index 0 is ACTION_DOWN, the extra index is ACTION_UP at the
        // last x, and the rest are moves; with one x the finger goes down and up at the same
        // place.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y is fixed at 5 because the slider reads only x.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[Math.min(i, xs.length - 1)], 5, 0));
        }
        Device.idle();
    }

    /** Touches the right (+100) or left (-100) end, times times. */
    static void push(View slider, boolean right, int times) {
        for (int i = 0; i < times; i++) {
            // x = width lies past the slider's right inset, so xToValue clamps it to +100, and x =
            // 0 clamps to -100; each push is therefore one full step from rest.
            slide(slider, right ? slider.getWidth() : 0);
        }
    }

    /**
     * Checks the label, the camera's zoom index and the GPU scale; elements 0 and 5 of the 4x4
     * transform are its x and y scale.
     */
    static void assertZoom(MainActivity main, String text, int index, float scale) {
        assertEquals(text, text(main, R.id.txtZoom));
        assertEquals(index, main.getCamera().getParameters().getZoom());
        assertEquals(scale, main.transformFilter.getTransform3D()[0], 1e-4);
        assertEquals(scale, main.transformFilter.getTransform3D()[5], 1e-4);
    }

    @Test
    public void zoomSliderSplitsZoomBetweenHardwareAndGpu() throws Exception {
        MainActivity main = start();
        assertZoom(main, "1.0x", 0, 1f);
        // Each +100 step adds 1.0x: 1.0 + 1 = 2.0, then + 3 = 5.0, shown as hardware index 3 with
        // GPU scale 1.25, so index 3 accounts for 5 / 1.25 = 4x.
        push(main.zoomSlider, true, 1);
        assertZoom(main, "2.0x", 1, 1f);
        push(main.zoomSlider, true, 3);
        assertZoom(main, "5.0x", 3, 1.25f);
        // The down at the right end adds +100 (6.0x) and the move to 0 is -200, giving 4.0x.
        slide(main.zoomSlider, main.zoomSlider.getWidth(), 0);
        assertZoom(main, "4.0x", 2, 1f);
        // 40 more steps would reach 44.0x; the zoom stops at 35.0x, with GPU scale 35 / 4 = 8.75
        // on top of index 3.
        push(main.zoomSlider, true, 40);
        assertZoom(main, "35.0x", 3, 8.75f);
        push(main.zoomSlider, false, 40);
        assertZoom(main, "1.0x", 0, 1f);
    }

    @Test
    public void lightSliderAndResetSetExposureSteps() throws Exception {
        Camera.open(0).getParameters().set("zoom-supported", "false"); // the GPU takes the whole zoom
        MainActivity main = start();
        Camera.Parameters p = main.getCamera().getParameters();
        assertEquals("50%", text(main, R.id.txtExposure));
        // Each step is 10 points: 60% gives compensation 2, 100% gives 12 and 0% gives -12.
        push(main.lightSlider, true, 1);
        assertEquals("60%", text(main, R.id.txtExposure));
        assertEquals(2, p.getExposureCompensation());
        push(main.lightSlider, true, 6);
        assertEquals("100%", text(main, R.id.txtExposure));
        assertEquals(12, p.getExposureCompensation());
        push(main.lightSlider, false, 12);
        assertEquals("0%", text(main, R.id.txtExposure));
        assertEquals(-12, p.getExposureCompensation());

        // Zooms to 2.0x first, so the check below shows that reset also restores the zoom.
        push(main.zoomSlider, true, 1);
        ViewGroup row = (ViewGroup) main.lightSlider.getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        assertEquals("50%", text(main, R.id.txtExposure));
        assertEquals(1, p.getExposureCompensation());
        assertZoom(main, "1.0x", 0, 1f);
    }

    @Test
    public void flashTurnsTorchOnAndOffOrToastsWithoutFlash() throws Exception {
        MainActivity main = start();
        main.flashIcon.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.getCamera().getParameters().getFlashMode());
        assertTrue(main.flashIcon.isSelected());
        main.flashIcon.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, main.getCamera().getParameters().getFlashMode());
        assertFalse(main.flashIcon.isSelected());

        // Second start on a device without the flash feature: a click shows the toast and leaves
        // the flash mode as it was.
        Device.setUp(true);
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        main = start();
        String mode = main.getCamera().getParameters().getFlashMode();
        main.flashIcon.performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(mode, main.getCamera().getParameters().getFlashMode());
    }

    @Test
    public void togglesAndTapToFocus() throws Exception {
        MainActivity main = start();
        View grid = main.findViewById(R.id.btnGrid);
        grid.performClick();
        assertTrue(grid.isSelected());
        // showOnlyTarget is private in CameraGridView, so it is read by reflection; the first
        // click shows the full grid, the second only the target.
        assertEquals(false, ReflectionHelpers.getField(main.cameraGrid, "showOnlyTarget"));
        grid.performClick();
        assertEquals(true, ReflectionHelpers.getField(main.cameraGrid, "showOnlyTarget"));

        main.sunMoonButton.performClick();
        main.compassButton.performClick();
        // One click each hides the sun, moon, divider and compass, so the alphas sum to 0; a
        // second click brings all four back to alpha 1.
        assertEquals(0f, main.sunIcon.getAlpha() + main.moonIcon.getAlpha() + main.sunDivider.getAlpha() + main.compassLayout.getAlpha(), 0);
        main.sunMoonButton.performClick();
        main.compassButton.performClick();
        assertEquals(4f, main.sunIcon.getAlpha() + main.moonIcon.getAlpha() + main.sunDivider.getAlpha() + main.compassLayout.getAlpha(), 0);

        // Tap-to-focus: only with autofocus OFF; the corner of the preview maps to (-1000, 1000).
        Camera camera = main.getCamera();
        shadowOf(camera.getParameters()).setMaxNumFocusAreas(1);
        int h = main.gpuImageView.getHeight();
        // A tap at the preview's bottom-left corner; with autofocus on it sets no focus area.
        main.gpuImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, h, 0));
        assertNull(camera.getParameters().getFocusAreas());
        main.focusButton.performClick();
        assertEquals("OFF", text(main, R.id.focusBtn));
        assertEquals(View.GONE, main.autoFocusDoneView.getVisibility());
        main.gpuImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, h, 0));
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        // Left equals right and top equals bottom, so the area is a single point at that corner.
        assertEquals(new Rect(-1000, 1000, -1000, 1000), camera.getParameters().getFocusAreas().get(0).rect);
        assertEquals(View.VISIBLE, main.focusImage.getVisibility());
        Thread.sleep(1200); // the 500 ms focus timer runs on wall time
        Device.idle();
        // Once the timer has fired, autofocus has been requested; turning autofocus back on shows
        // autoFocusDoneView again.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        main.focusButton.performClick();
        assertEquals("ON", text(main, R.id.focusBtn));
        assertEquals(View.VISIBLE, main.autoFocusDoneView.getVisibility());
    }

    @Test
    public void switchCameraWithTwoCamerasHiddenWithOne() throws Exception {
        // Camera 0 zooms only by GPU while camera 1 uses its zoom index, so the same 2.0x lands as
        // index 1 on camera 1 and as GPU scale 2 on camera 0.
        Camera.open(0).getParameters().set("zoom-supported", "false"); // back: GPU zoom only
        MainActivity main = start();
        Camera back = main.getCamera();
        push(main.zoomSlider, true, 1);
        main.flashIcon.performClick();
        main.switchCameraButton.performClick();
        // Switching releases the old camera with its torch off, and the zoom level carries over to
        // the new one.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(main.switchCameraButton.isSelected());
        assertZoom(main, "2.0x", 1, 1f);
        main.switchCameraButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(main.switchCameraButton.isSelected());
        assertZoom(main, "2.0x", 0, 2f);

        ShadowCamera.clearCameraInfo();
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        assertEquals(View.INVISIBLE, start().switchCameraButton.getVisibility());
    }

    @Test
    public void cameraStateIsSavedOnPauseAndRestored() throws Exception {
        // Stored under the key for camera 1, so the check below runs on camera 1, which offers
        // daylight.
        PreferenceStore.putString(Device.app(), "currentWhiteBalanceCam1", "daylight");
        MainActivity main = start();
        push(main.zoomSlider, true, 4);
        push(main.lightSlider, true, 1);
        main.switchCameraButton.performClick();
        push(main.lightSlider, false, 2);
        // One click each turns autofocus off, selects the grid and hides the sun-moon and compass
        // overlays; all four states must survive the restart.
        for (int id : new int[]{R.id.focusBtn, R.id.btnGrid, R.id.soonMoonBtn, R.id.compassBtn}) {
            main.findViewById(id).performClick();
        }
        // Pause, stop and destroy are driven by hand so the screen saves its state before the
        // fresh start() below.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);

        // The cameras come back with their defaults, as when a phone reopens them.
        ShadowCamera.clearCameraInfo();
        Device.setUp(true);
        Camera.open(1).getParameters().set("whitebalance-values", "auto,daylight");
        main = start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertZoom(main, "5.0x", 3, 1.25f);
        // Two steps down left camera 1 at compensation -5; shown again, that reads (-5 + 12) / 24
        // = 29%.
        assertEquals("29%", text(main, R.id.txtExposure));
        assertEquals(-5, main.getCamera().getParameters().getExposureCompensation());
        assertEquals("daylight", main.getCamera().getParameters().getWhiteBalance());
        assertEquals("OFF", text(main, R.id.focusBtn));
        assertTrue(main.gridButton.isSelected());
        assertEquals(0f, main.sunIcon.getAlpha() + main.compassLayout.getAlpha(), 0);
        assertEquals(View.GONE, main.sunDivider.getVisibility());
        main.sunMoonButton.performClick();
        // View.VISIBLE is 0, so the sum of the two visibilities equals VISIBLE only when both
        // dividers are visible.
        assertEquals(View.VISIBLE, main.sunDivider.getVisibility() + main.moonDivider.getVisibility());
        main.switchCameraButton.performClick();
        // Camera 0 kept the compensation 2 set by its one step up to 60%; shown again, that reads
        // (2 + 12) / 24 = 58%.
        assertEquals("58%", text(main, R.id.txtExposure));
        assertEquals(2, main.getCamera().getParameters().getExposureCompensation());
    }
}
