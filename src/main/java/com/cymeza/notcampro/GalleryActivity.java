/*
 * Shows every item in the shared PhotoGallery as a grid of square thumbnails and opens
 * PhotoViewActivity on the one tapped. onCreate builds the grid with 3 columns, or 5 in landscape.
 * GalleryAdapter reads counts and URIs from PhotoGallery on every bind and marks items that are
 * not photos as videos, reading their duration through the activity's single
 * MediaMetadataRetriever. The scroll position is kept in lastPosition across recreation. When the
 * user returns from the viewer, onActivityReenter stores the viewer's page in pendingPosition so
 * the exit shared-element callback can tie the "photo" transition to that thumbnail. onResume
 * redraws the whole grid when PhotoGallery's changed flag has been set elsewhere.
 */
package com.cymeza.notcampro;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import quatenix.GridSpacingDecoration;
import quatenix.PhotoGallery;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Display width in pixels, set by measureScreenWidth and divided by spanCount to size each
     * square thumbnail.
     */
    public int screenWidth;
    /**
     * First visible grid position, or -1 when none is known yet; -1 makes onResume jump near the
     * end of the gallery.
     */
    public int lastPosition = -1;
    /**
     * Page the viewer returned to. onActivityReenter sets it, and the exit shared-element callback
     * uses it once; -1 means there is nothing to map.
     */
    public int pendingPosition = -1;
    public GridLayoutManager layoutManager;
    public GalleryAdapter adapter;
    public int spanCount = 3;
    /**
     * One retriever is created with the activity and shared by every bind that reads a video
     * duration; it is released in onDestroy.
     */
    public MediaMetadataRetriever retriever;

    public GalleryActivity() {
        this.retriever = new MediaMetadataRetriever();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        // Must run before any ThumbnailHolder is created, because holders divide screenWidth by
        // spanCount.
        measureScreenWidth();
        findViewById(R.id.btnClose).setOnClickListener((view) -> {
            GalleryActivity.this.onCloseClicked(view);
        });
        // Restores the position saved under "lastPos" in onSaveInstanceState; on a fresh start it
        // stays -1.
        if (savedInstanceState != null) {
            this.lastPosition = savedInstanceState.getInt("lastPos", -1);
        }
        this.spanCount = 3;
        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // A landscape display gets 5 columns instead of 3.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            this.spanCount = 5;
        }
        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        this.layoutManager = new GridLayoutManager(this, this.spanCount);
        recView.setLayoutManager(this.layoutManager);
        this.adapter = new GalleryAdapter();
        recView.setAdapter(this.adapter);
        // Puts 10 pixels between cells, using the same span count as the layout manager.
        recView.addItemDecoration(new GridSpacingDecoration(this.spanCount, 10, false));
        this.layoutManager.scrollToPosition(this.lastPosition);
        // Maps the shared "photo" element to the thumbnail of the item the viewer returned to
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Clearing pendingPosition makes the mapping apply only once per return from the
                // viewer; later calls leave the map as it is.
                if (pendingPosition > -1) {
                    int position = pendingPosition;
                    pendingPosition = -1;
                    sharedElements.put("photo", layoutManager.findViewByPosition(position));
                }
            }
        });
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // changed is set by other screens, such as PhotoViewActivity after an edit. It is cleared
        // before the full refresh so each change triggers only one reload.
        if (PhotoGallery.getInstance().changed) {
            PhotoGallery.getInstance().changed = false;
            this.adapter.notifyDataSetChanged();
        }
        // With no saved position, scrolls to the last rows; for example, 20 items give position
        // 17.
        if (this.lastPosition == -1) {
            this.lastPosition = PhotoGallery.getInstance().getCount() - 3;
            this.layoutManager.scrollToPosition(this.lastPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the retriever; a failure at this point is ignored because the activity is being
        // torn down.
        try {
            this.retriever.release();
        } catch (IOException e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read at save time rather than tracked while scrolling, so the saved
        // value is whatever item is first visible at that moment.
        this.lastPosition = this.layoutManager.findFirstVisibleItemPosition();
        outState.putInt("lastPos", this.lastPosition);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Called when PhotoViewActivity finishes with a scene transition. Its "newPosition" extra
        // is the page last shown, and lastPosition is the fallback. Scrolling first brings that
        // thumbnail onto the screen so the exit callback can find its view.
        this.pendingPosition = data.getIntExtra("newPosition", this.lastPosition);
        this.layoutManager.scrollToPosition(this.pendingPosition);
    }

    public void measureScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class GalleryAdapter extends RecyclerView.Adapter {
        /**
         * The view's tag holds the adapter position set in onBindViewHolder. On API 23 and up, the
         * viewer opens with a shared-element transition named "photo", which the exit callback
         * matches on return. Earlier versions start the viewer without a transition or a result.
         */
        private void onItemClick(View view) {
            Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
            intent.putExtra("pos", (Integer) view.getTag());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivityForResult(intent, 100, ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, view, "photo").toBundle());
            } else {
                startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            // The count is read live from PhotoGallery, so notifyDataSetChanged picks up items
            // that were added or removed.
            return PhotoGallery.getInstance().getCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            String url = PhotoGallery.getInstance().getPhotoUri(i);
            // Loads asynchronously through the ImageLoader configured in NVApplication; video
            // items use this call as well.
            ImageLoader.getInstance().displayImage(url, thumbnailHolder.thumbnail);
            // Only names ending in "jpg" or "png" count as photos. Anything else is shown as a
            // video with a duration.
            if (url.endsWith("jpg") || url.endsWith("png")) {
                thumbnailHolder.videoIcon.setVisibility(View.GONE);
                thumbnailHolder.durationText.setVisibility(View.GONE);
            } else {
                thumbnailHolder.videoIcon.setVisibility(View.VISIBLE);
                thumbnailHolder.durationText.setVisibility(View.VISIBLE);
                thumbnailHolder.durationText.setText("00:00");
                // Any failure, such as missing metadata or an unreadable file, leaves the "00:00"
                // set above. For example, 3725000 ms becomes 3725 s, which splits into hours 1,
                // minutes (3725-3600)/60=2 and seconds 3725-(120+3600)=5, shown as "01:02:05".
                // 95000 ms becomes 95 s, shown as "01:35".
                try {
                    GalleryActivity.this.retriever.setDataSource(NVApplication.getAppContext(), Uri.parse(url));
                    String durationMillis = GalleryActivity.this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long duration = Long.parseLong(durationMillis) / 1000;
                    long hours = duration / 3600;
                    long minutes = (duration - (hours * 3600)) / 60;
                    long seconds = duration - ((minutes * 60) + (hours * 3600));
                    String mStr = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String sStr = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                    if (hours == 0) {
                        thumbnailHolder.durationText.setText(String.format("%s:%s", mStr, sStr));
                    } else {
                        thumbnailHolder.durationText.setText(String.format(Locale.US, "%02d:%s:%s", hours, mStr, sStr));
                    }
                } catch (Exception e) {
                }
            }
            // Holders are recycled, so the tag and listener are set again on every bind to carry
            // the current position to onItemClick.
            thumbnailHolder.thumbnail.setTag(i);
            thumbnailHolder.thumbnail.setOnClickListener((view) -> {
                GalleryAdapter.this.onItemClick(view);
            });
        }

        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ImageView videoIcon;
            public TextView durationText;

            public ThumbnailHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.img);
                this.videoIcon = view.findViewById(R.id.iconVideo);
                this.durationText = view.findViewById(R.id.txtLength);
                // Makes each cell square. For example, 1080 px over 3 columns gives 360 px for
                // both width and height.
                this.thumbnail.getLayoutParams().width = GalleryActivity.this.screenWidth / GalleryActivity.this.spanCount;
                this.thumbnail.getLayoutParams().height = this.thumbnail.getLayoutParams().width;
            }
        }
    }
}
