/*
 * Tests the photo editor on a single 40x30 photo of colour (60,100,140). It covers each filter's
 * effect on the centre pixel, the refresh button, state kept across recreation, cropping and
 * saving. Every test goes through edit(), which starts the app with GalleryViewerTest.start, opens
 * the viewer and clicks Edit. edit() then builds EditActivity from the intent the viewer sent.
 * Filter values are read by reflection from the GPUImage filter behind each FilterAdjuster.
 * Colours are compared with a tolerance, since the photo is stored as JPEG.
 */
package com.cymeza.notcampro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCropActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import quatenix.FilterAdjuster;
import quatenix.PhotoGallery;

/** The editor, opened from the viewer's Edit on the gallery's one 40x30 photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Kept from edit() so the save test can hand the editor's result back to this viewer.
     */
    PhotoViewActivity viewer;
    /**
     * The intent recorded for Edit; receiveResult matches the result to this request.
     */
    Intent editIntent;
    /**
     * Kept so a test can recreate the editor as a configuration change would.
     */
    ActivityController<EditActivity> controller;

    @After
    public void stopLoader() {
        // Stops the shared ImageLoader after each test so its threads cannot reach the next test's
        // views.
        ImageLoader.getInstance().destroy();
    }

    EditActivity edit() throws Exception {
        GalleryViewerTest.start(1, false);
        viewer = GalleryViewerTest.viewer(0);
        viewer.findViewById(R.id.btnEdit).performClick();
        editIntent = shadowOf(viewer).getNextStartedActivity();
        controller = Robolectric.buildActivity(EditActivity.class, editIntent).setup();
        Device.idle();
        return controller.get();
    }

    static float value(FilterAdjuster adjuster, String name) {
        // Reads, by reflection, the float field of the given name from the filter behind the
        // adjuster, for example "brightness" on brightnessAdjuster.
        return ReflectionHelpers.<Float>getField(adjuster.adjuster.getFilter(), name);
    }

    static void assertValues(EditActivity edit, float... values) {
        assertEquals(values[0], value(edit.brightnessAdjuster, "brightness"), 1e-5);
        assertEquals(values[1], value(edit.contrastAdjuster, "contrast"), 1e-5);
        assertEquals(values[2], value(edit.saturationAdjuster, "saturation"), 1e-5);
        assertEquals(values[3], value(edit.hueAdjuster, "hue"), 1e-5);
    }

    /** Selects each filter in turn and moves the bar: 75, 75, 25, 50. */
    static void adjustAll(EditActivity edit) {
        View[] buttons = {edit.brightnessButton, edit.contrastButton, edit.saturationButton, edit.hueButton};
        int[] progress = {75, 75, 25, 50};
        // After each click only the clicked filter's button is selected, so the bar then drives
        // that filter alone.
        for (int i = 0; i < 4; i++) {
            buttons[i].performClick();
            for (View b : buttons) {
                assertEquals(b == buttons[i], b.isSelected());
            }
            edit.seekBar.setProgress(progress[i]);
        }
    }

    /** The centre pixel of the photo the editor shows. */
    static int shown(EditActivity edit) {
        // Pixel (20,15) is the centre of the 40x30 photo; it is read from the ImageView that the
        // GPUImageView holds as its first child.
        return ((BitmapDrawable) ((ImageView) edit.gpuImageView.getChildAt(0)).getDrawable()).getBitmap().getPixel(20, 15);
    }

    static void assertColor(int r, int g, int b, int actual) {
        // A tolerance of 4 per channel absorbs JPEG rounding.
        assertEquals(r, Color.red(actual), 4);
        assertEquals(g, Color.green(actual), 4);
        assertEquals(b, Color.blue(actual), 4);
    }

    /** Each adjustment on the (60,100,140) photo: brighter, more contrast, grey, hue turned 180 degrees; refresh undoes it. */
    @Test
    public void eachAdjustmentShowsAndRefreshReturnsTheBarToTheFilterDefault() throws Exception {
        EditActivity edit = edit();
        assertColor(60, 100, 140, shown(edit));
        View[] buttons = {edit.brightnessButton, edit.contrastButton, edit.saturationButton, edit.hueButton};
        int[] progress = {75, 75, 0, 50};
        // Brightness 0.5 adds about 128 levels (60+128=188, 100+128=228, and 140+128 clips to
        // 255). Contrast 3 pushes channels away from the middle, saturation 0 gives grey 94, and
        // hue 180 swaps red and blue.
        int[][] expected = {{188, 228, 255}, {0, 45, 165}, {94, 94, 94}, {140, 100, 60}};
        // The bar position of each filter's neutral value: 50 for brightness and saturation, 25
        // for contrast, 0 for hue.
        int[] defaults = {50, 25, 50, 0};
        for (int i = 0; i < 4; i++) {
            buttons[i].performClick();
            edit.seekBar.setProgress(progress[i]);
            assertColor(expected[i][0], expected[i][1], expected[i][2], shown(edit));
            edit.findViewById(R.id.btnRefresh).performClick();
            assertEquals(defaults[i], edit.seekBar.getProgress());
            assertColor(60, 100, 140, shown(edit));
        }
        assertValues(edit, 0f, 1f, 1f, 0f);
    }

    @Test
    public void recreationKeepsTheValuesAndTheSelectedButton() throws Exception {
        EditActivity edit = edit();
        assertTrue(edit.brightnessButton.isSelected());
        adjustAll(edit);
        // Bar positions 75, 75, 25 and 50 give brightness 0.5, contrast 3, saturation 0.5 and hue
        // 180.
        assertValues(edit, 0.5f, 3f, 0.5f, 180f);
        edit.saturationButton.performClick();
        edit = controller.recreate().get();
        assertTrue(edit.saturationButton.isSelected());
        // Selecting saturation again puts its own 25 back on the bar, and recreation keeps both
        // the selection and that position.
        assertEquals(25, edit.seekBar.getProgress());
        assertValues(edit, 0.5f, 3f, 0.5f, 180f);
    }

    @Test
    public void cropReplacesTheShownImage() throws Exception {
        EditActivity edit = edit();
        edit.cropButton.performClick();
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        UCropActivity crop = Device.start(cropIntent);
        ArrayList<View> found = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(found, "Crop", View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains "Crop" is clicked to finish uCrop with its result.
        found.get(0).performClick();
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap shown = edit.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        assertEquals(32, shown.getWidth());
        // The 32x24 crop result now stands in for the 40x30 image in the GPUImageView.
        assertEquals(24, shown.getHeight());
    }

    @Test
    public void saveAddsAJpegAndTheViewerGetsAPage() throws Exception {
        EditActivity edit = edit();
        edit.seekBar.setProgress(60);
        // Runs AsyncTasks on the calling thread, so the save is done once the click and the idle
        // return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        edit.findViewById(R.id.btnSave).performClick();
        Device.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        String saved = PhotoGallery.getInstance().getPhotoPath(1);
        // The saved file is index 1, after the original; its name is eight digits, an underscore
        // and six digits, with a .jpg extension.
        assertTrue(saved, saved.matches(".*/GPSCamera/\\d{8}_\\d{6}\\.jpg"));
        // Progress 60 gives brightness 0.2, about 51 levels, so (60,100,140) is saved as roughly
        // (111,151,191).
        assertColor(111, 151, 191, BitmapFactory.decodeFile(saved).getPixel(20, 15));
        shadowOf(viewer).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        // On the OK result the viewer reloads to two pages and still shows the first.
        assertEquals("1/2", GalleryViewerTest.title(viewer));
    }
}
