/*
 * Tests the gallery grid and the full-screen viewer against files written to the pictures folder
 * before the app starts. start prepares the device, writes JPEG photos and optionally a video,
 * then launches the app. gallery follows the launched activity to the main screen and opens the
 * grid, while viewer starts PhotoViewActivity directly at a position. The viewer tests cover the
 * bars toggled by a tap, sharing through the FileProvider, confirmed deletion and the position
 * reported on back. Paths and counts are checked through the shared PhotoGallery list.
 */
package com.cymeza.notcampro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import quatenix.PhotoGallery;

/** The gallery grid and the photo viewer: pages, bars, share, delete, back. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {
    /**
     * Set by start and read by later checks, such as the share test's file length and the empty
     * folder after the last delete.
     */
    static File dir;

    /** The image loader's threads outlive a test here and would reach its views in the next one. */
    @After
    public void stopLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** Photos p0.jpg.. (40x30 JPEG of colour 60,100,140) and, if asked, a 65 s v.mp4 in Pictures/folder_name; then the app starts. */
    static Activity start(int photos, boolean video) throws Exception {
        Device.setUp(true);
        // The app's folder under Pictures, which setUp places inside external storage.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Device.app().getString(R.string.folder_name));
        dir.mkdirs();
        for (int i = 0; i < photos; i++) {
            // Files are named p0.jpg, p1.jpg and so on, in creation order.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".jpg"))) {
                Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.rgb(60, 100, 140));
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        if (video) {
            File file = new File(dir, "v.mp4");
            new FileOutputStream(file).close();
            ShadowMediaMetadataRetriever.addMetadata("file:///" + file.getAbsolutePath(), 9, "65000");
        }
        return Device.launch();
    }

    static PhotoViewActivity viewer(int pos) throws Exception {
        return Device.start(new Intent(Device.app(), PhotoViewActivity.class).putExtra("pos", pos));
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txtTitle)).getText().toString();
    }

    static GalleryActivity gallery(Activity gate) throws Exception {
        // Follows the launcher activity to the next one, then clicks imgGallery and follows again,
        // dismissing an interstitial if one shows.
        return Device.open(Device.follow(gate), R.id.imgGallery);
    }

    @Test
    public void galleryShowsEachItemAndTheVideoLength() throws Exception {
        RecyclerView grid = gallery(start(3, true)).findViewById(R.id.recView);
        // Three photos and one video give four cells.
        assertEquals(4, grid.getChildCount());
        int videos = 0;
        for (int i = 0; i < 4; i++) {
            View cell = grid.getChildAt(i);
            // The video's place in the grid is not assumed; the path at each cell's adapter
            // position tells whether that cell is the video.
            boolean video = PhotoGallery.getInstance().getPhotoPath(grid.getChildAdapterPosition(cell)).endsWith("mp4");
            assertEquals(video, cell.findViewById(R.id.iconVideo).isShown());
            // 65 s shows as 01:05, and photos show an empty length.
            assertEquals(video ? "01:05" : "", ((TextView) cell.findViewById(R.id.txtLength)).getText().toString());
            videos += video ? 1 : 0;
        }
        assertEquals(1, videos);
    }

    @Test
    public void cellOpensTheViewerAtItsItem() throws Exception {
        GalleryActivity gallery = gallery(start(3, true));
        RecyclerView grid = gallery.findViewById(R.id.recView);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img).performClick();
        PhotoViewActivity viewer = Device.follow(gallery);
        assertEquals(2, viewer.viewPager.getCurrentItem());
        // The title counts from 1, so page index 2 of four items reads "3/4".
        assertEquals("3/4", title(viewer));
    }

    @Test
    public void tapOnThePhotoHidesAndShowsTheBars() throws Exception {
        start(1, false);
        PhotoViewActivity viewer = viewer(0);
        PhotoView photo = (PhotoView) viewer.viewPager.getChildAt(0);
        // The first tap hides both bars and the second shows them again.
        for (int shown : new int[]{View.GONE, View.VISIBLE}) {
            // A down and an up at the same point with no movement between them form a single tap.
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(shown, viewer.findViewById(R.id.layBar).getVisibility());
            assertEquals(shown, viewer.findViewById(R.id.bottomBar).getVisibility());
        }
    }

    @Test
    public void shareSendsAProviderUri() throws Exception {
        start(1, false);
        PhotoViewActivity viewer = viewer(0);
        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.cymeza.notcampro.provider", uri.getScheme() + "://" + uri.getAuthority());
        // The stream from the provider URI must report the same length as p0.jpg, so the URI
        // resolves to that file.
        assertEquals(new File(dir, "p0.jpg").length(), Device.app().getContentResolver().openInputStream(uri).available());
    }

    /** Delete, confirmed; then the frames a phone draws, which settle the pager's page-away. */
    static void delete(Activity viewer) {
        viewer.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View screen = viewer.getWindow().getDecorView();
        // Two rounds of a one-second idle and a full draw of the window let the pager finish
        // moving off the deleted page.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Device.idle();
    }

    @Test
    public void deleteRemovesFileRowAndEntry() throws Exception {
        start(3, true);
        // Opens on item 1 of four, so pages remain after the delete.
        PhotoViewActivity viewer = viewer(1);
        String path = PhotoGallery.getInstance().getPhotoPath(1);
        delete(viewer);
        assertFalse(new File(path).exists());
        assertFalse(PhotoGallery.getInstance().photoPaths.contains(path));
        ShadowContentResolver.DeleteStatement row = shadowOf(viewer.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The media store row is deleted with the file path as its only selection argument.
        assertEquals(Arrays.asList(path), Arrays.asList(row.getSelectionArgs()));
        // Three items remain, and the viewer shows the second, "2/3".
        assertEquals("2/3", title(viewer));
    }

    @Test
    public void deletingTheOnlyItemClosesTheViewer() throws Exception {
        start(1, false);
        PhotoViewActivity viewer = viewer(0);
        delete(viewer);
        assertTrue(viewer.isFinishing());
        // Deleting the only photo leaves the folder empty and the gallery count at zero.
        assertEquals(0, dir.list().length);
        assertEquals(0, PhotoGallery.getInstance().getCount());
    }

    @Test
    public void backReportsThePageShown() throws Exception {
        start(3, true);
        PhotoViewActivity viewer = viewer(0);
        viewer.viewPager.setCurrentItem(2);
        Device.idle();
        viewer.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The default -1 is returned only when newPosition is missing, so 2 shows that the extra
        // carries the page being shown.
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
        assertTrue(viewer.isFinishing());
    }
}
