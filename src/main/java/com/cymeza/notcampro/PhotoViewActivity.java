/*
 * Shows PhotoGallery items in a full-screen pager that opens at the "pos" extra, with share,
 * delete and edit actions and an "n/total" title. PhotoPagerAdapter builds a zoomable PhotoView
 * for names ending in jpg or png. Other items get a still frame with a play icon that hands the
 * file to an external player through the FileProvider. A delete first pages away from the item and
 * removes it only once the scroll is idle, using pendingDelete and restorePosition. On back, the
 * current page is returned to GalleryActivity as "newPosition".
 */
package com.cymeza.notcampro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import quatenix.PhotoGallery;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {

    public View topBar;
    public ViewPager viewPager;
    public View bottomBar;
    public TextView titleView;
    public PhotoPagerAdapter pagerAdapter;
    /**
     * Set by onDeleteConfirmed while the pager moves off the item to delete; restorePosition holds
     * that item's index.
     */
    public boolean pendingDelete = false;
    public int restorePosition = 0;

    public class PhotoPagerAdapter extends PagerAdapter {
        private void openVideo(View view) {
            try {
                File file = new File((String) view.getTag());
                Uri videoUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.cymeza.notcampro.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                intent.setDataAndType(videoUri, "video/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(PhotoViewActivity.this, "Unable to play the video", Toast.LENGTH_SHORT).show();
            }
        }

        private void onPhotoTap(ImageView photoView, float x, float y) {
            toggleControls();
        }

        private void onVideoTap(View photoView) {
            toggleControls();
        }

        /**
         * The top bar's visibility stands for both bars, since hideControls and showControls
         * always change them together.
         */
        public final void toggleControls() {
            if (topBar.getVisibility() == View.VISIBLE)
                hideControls();
            else
                showControls();
        }

        @Override
        public int getCount() {
            return PhotoGallery.getInstance().getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String photoUri = PhotoGallery.getInstance().getPhotoUri(position);
            // Splits photos from videos by name suffix, the same way as GalleryActivity.
            if (photoUri.endsWith("jpg") || photoUri.endsWith("png")) {
                PhotoView photo = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(photoUri, photo);
                photo.setOnPhotoTapListener((view, x, y) -> {
                    onPhotoTap(view, x, y);
                });
                container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photo;
            } else {
                FrameLayout layout = new FrameLayout(container.getContext());
                ImageView videoView = new ImageView(container.getContext());
                ImageView playIcon = new ImageView(container.getContext());
                playIcon.setImageResource(R.drawable.ic_play);
                layout.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The video URI goes through ImageLoader to show a still frame behind the play
                // icon.
                ImageLoader.getInstance().displayImage(photoUri, videoView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                playIcon.setLayoutParams(layoutParams);
                layout.addView(playIcon);
                playIcon.setTag(PhotoGallery.getInstance().getPhotoPath(position));
                playIcon.setOnClickListener((view) -> {
                    openVideo(view);
                });
                layout.setOnClickListener((view) -> {
                    onVideoTap(view);
                });
                container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return layout;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so the pages follow removals and edits.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        int position = this.viewPager.getCurrentItem();
        // When only one item is left there is no page to move to, so it is deleted at once and the
        // viewer closes.
        if (PhotoGallery.getInstance().getCount() == 1) {
            deleteItemAt(position);
            finish();
            return;
        }
        // Page away first; the item is removed once the scroll settles
        this.pendingDelete = true;
        this.restorePosition = position;
        // The last item pages back and every other item pages forward. For example, deleting index
        // 4 of 5 moves to 3, and deleting index 1 of 5 moves to 2.
        if (position == PhotoGallery.getInstance().getCount() - 1) {
            this.viewPager.setCurrentItem(position - 1);
            return;
        }
        this.viewPager.setCurrentItem(position + 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        this.titleView = findViewById(R.id.txtTitle);
        this.topBar = findViewById(R.id.layBar);
        this.bottomBar = findViewById(R.id.bottomBar);
        findViewById(R.id.btnBack).setOnClickListener((view) -> {
            onBackClick(view);
        });
        findViewById(R.id.btnShare).setOnClickListener((view) -> {
            onShareClick(view);
        });
        findViewById(R.id.btnDelete).setOnClickListener((view) -> {
            onDeleteClick(view);
        });
        findViewById(R.id.btnEdit).setOnClickListener((view) -> {
            onEditClick(view);
        });
        this.titleView.setOnLongClickListener((view) -> {
            return onTitleLongClick(view);
        });
        this.viewPager = findViewById(R.id.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The deletion waits until the page-away from onDeleteConfirmed has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE && pendingDelete) {
                    pendingDelete = false;
                    deleteItemAt(restorePosition);
                    // deleteItemAt sets the adapter again, which puts the pager back on page 0, so
                    // the position is set once more without animation. The item that followed now
                    // sits at restorePosition. For the last item that index is past the end, and
                    // the pager clamps it to the new last page.
                    viewPager.setCurrentItem(restorePosition, false);
                    updateTitle(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" title in step with swipes.
                updateTitle(position);
            }
        });
        this.pagerAdapter = new PhotoPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        int position = 0;
        Intent intent = getIntent();
        // Without a "pos" extra, the first item opens.
        if (intent != null && intent.getExtras() != null) {
            position = intent.getIntExtra("pos", 0);
        }
        // Sets the title directly instead of waiting for a page-change event.
        updateTitle(position);
        this.viewPager.setCurrentItem(position);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onShareClick(View view) {
        sharePhoto();
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onEditClick(View view) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("pos", this.viewPager.getCurrentItem());
        // Uses request code 100; a RESULT_OK result reaches onActivityResult, which rebuilds the
        // pages.
        startActivityForResult(intent, 100);
    }

    private boolean onTitleLongClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(NVApplication.decodeHex("436f7079726967687473"));
        builder.setMessage(NVApplication.decodeHex("546869732070726f64756374206372656174656420616e6420636f707972696768746564206279202250484f454e4958204170707322"));
        builder.setPositiveButton("OK", null);
        builder.show();
        return true;
    }

    public final void hideControls() {
        this.topBar.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.GONE);
        this.viewPager.setBackgroundColor(Color.BLACK);
    }

    public final void showControls() {
        this.topBar.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.viewPager.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showControls();
    }

    public final void sharePhoto() {
        // The bars are hidden before the chooser opens; onResume shows them again on return.
        hideControls();
        String photoPath = PhotoGallery.getInstance().getPhotoPath(this.viewPager.getCurrentItem());
        if (photoPath != null) {
            // The file is shared through a FileProvider content URI rather than a raw path.
            Uri photoUri = FileProvider.getUriForFile(this, "com.cymeza.notcampro.provider", new File(photoPath));
            if (photoPath.endsWith("jpg") || photoPath.endsWith("png")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                startActivity(Intent.createChooser(intent, "Share Image"));
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
        }
    }

    public final void showDeleteDialog() {
        String photoPath = PhotoGallery.getInstance().getPhotoPath(this.viewPager.getCurrentItem());
        String fileType = "video";
        // A null path is worded as a video in the dialog.
        if (photoPath != null && (photoPath.endsWith("jpg") || photoPath.endsWith("png"))) {
            fileType = "photo";
        }
        new AlertDialog.Builder(this).setTitle("Delete " + fileType).setMessage("Are you sure you want to delete this " + fileType + "?").setPositiveButton(android.R.string.yes, (dialog, which) -> {
            onDeleteConfirmed(dialog, which);
        }).setNegativeButton(android.R.string.no, null).show();
    }

    public final void deleteItemAt(int position) {
        // The path must be read before removePhoto shifts the list. The MediaStore row is removed
        // first, then the file, then the gallery entry, and setting the adapter again rebuilds
        // every page.
        String photoPath = PhotoGallery.getInstance().getPhotoPath(position);
        File photo = new File(photoPath);
        deleteFromMediaStore(photo);
        photo.delete();
        PhotoGallery.getInstance().removePhoto(position);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    public final void deleteFromMediaStore(File file) {
        try {
            // Photos are the names ending in "jpg" or "png", as in the gallery; the rest are videos.
            Uri table = file.getName().endsWith("jpg") || file.getName().endsWith("png") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Matches rows by their "_data" column against the absolute path. Any failure is
            // ignored so the file deletion still goes ahead.
            getContentResolver().delete(table, "_data=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("newPosition", this.viewPager.getCurrentItem());
        // GalleryActivity reads "newPosition" in onActivityReenter to scroll to this page.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an OK result from the editor, the changed flag makes GalleryActivity reload in its
        // onResume, and the pager rebuilds and goes to page 0.
        if (resultCode == RESULT_OK) {
            PhotoGallery.getInstance().changed = true;
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(0);
            // No page change is reported when page 0 was already shown, so the count is set here.
            updateTitle(0);
        }
    }

    public final void updateTitle(int position) {
        // Shows a 1-based index; for example, page index 2 of 7 items reads "3/7".
        this.titleView.setText(String.format(Locale.US, "%d/%d", position + 1, PhotoGallery.getInstance().getCount()));
    }
}
