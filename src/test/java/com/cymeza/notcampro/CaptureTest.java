/*
 * Exercises the capture button on the main screen from start to finish. The test waits for the
 * address line to go away and records every view's visibility and alpha. It then takes three
 * captures with notes, cancels a fourth, and makes a fifth that first meets refused storage. Each
 * capture must briefly show its note and then restore the recorded state. Each saved capture must
 * add to the folder and to PhotoGallery a JPEG the size of the root layout. The helper note fills
 * and answers the note dialog, and state turns the view tree into a comparable string.
 */
package com.cymeza.notcampro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import quatenix.PhotoGallery;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    @Test
    public void capturesSaveTheScreenWithItsNote() throws Exception {
        Device.setUp(true);
        MainActivity main = Device.follow(Device.launch());
        View address = main.findViewById(R.id.txtAddress);
        // Polls at most 50 times at 100 ms each, about 5 s in all, until the address view is gone,
        // so the snapshot below is taken from a settled layout.
        for (int i = 0; i < 50 && address.getVisibility() != View.GONE; i++) {
            Thread.sleep(100); // the geocoder finds no address
            Device.idle();
        }
        View root = main.findViewById(R.id.layRoot);
        // Every capture must leave each view's visibility and alpha exactly as recorded here, so
        // any control hidden for the shot has to come back.
        String controls = state(root);
        TextView name = main.findViewById(R.id.screenShotName);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.folder_name));
        // These counts are taken first, so the checks below count only the captures this test
        // makes.
        int photos = PhotoGallery.getInstance().getCount();
        int files = dir.list().length;

        for (String note : new String[]{"North gate", "Well 2", ""}) {
            main.findViewById(R.id.btnCapture).performClick();
            note(main, note, R.id.btnOk);
            assertEquals(View.VISIBLE, name.getVisibility());
            assertEquals(note, name.getText().toString());
            // Advancing the main looper one second lets the note label's delayed hide run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, name.getVisibility());
            assertEquals(controls, state(root));
        }
        // This capture is cancelled in the dialog, so the counts below grow by 3, not 4.
        main.findViewById(R.id.btnCapture).performClick();
        note(main, "Not this", R.id.btnCancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(files + 3, dir.list().length);
        assertEquals(photos + 3, PhotoGallery.getInstance().getCount());
        // The three new entries sit at the end of photoPaths, from index photos onward.
        for (String path : PhotoGallery.getInstance().photoPaths.subList(photos, photos + 3)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            byte[] jpeg = Files.readAllBytes(new File(path).toPath());
            // Each file must begin with bytes ff d8, the JPEG start marker, and its decoded bounds
            // must equal the root layout's width and height.
            assertEquals("ffd8 " + root.getWidth() + "x" + root.getHeight(), String.format("%02x%02x %dx%d",
                    jpeg[0], jpeg[1], options.outWidth, options.outHeight));
        }

        // Refused storage: the info overlay explains; a grant retries the capture a second later.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.findViewById(R.id.btnCapture).performClick();
        // With the permission refused, the click asks for READ_MEDIA_IMAGES alone instead of
        // capturing.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, main.findViewById(R.id.layInfo).getVisibility());
        assertEquals(main.getString(R.string.capture_permission),
                ((TextView) main.findViewById(R.id.txtInfo)).getText().toString());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Answering the same request again, now granted, schedules the retry; the one-second idle
        // runs it and opens the note dialog.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        note(main, "Dock", R.id.btnOk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(files + 4, dir.list().length);
        // Four resolver inserts in all: the cancelled capture and the refused click add none.
        assertEquals(4, shadowOf(main.getContentResolver()).getInsertStatements().size());
    }

    /** Writes the note in the open note dialog and clicks button. */
    static void note(MainActivity main, String note, int button) {
        // Idles first so the dialog fragment's pending commit has run and findFragmentByTag can
        // see it.
        Device.idle();
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NoteDialog")).getView();
        ((EditText) view.findViewById(R.id.edtNote)).setText(note);
        view.findViewById(button).performClick();
    }

    /** Visibility and alpha of the view and all it holds. */
    static String state(View view) {
        // Writes "id:visibility:alpha," for the view, then for its children depth-first; a
        // visible, opaque view gives its id followed by ":0:1.0,".
        String out = view.getId() + ":" + view.getVisibility() + ":" + view.getAlpha() + ",";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out += state(((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }
}
