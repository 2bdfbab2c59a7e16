/*
 * Photo editor screen. It loads one image, either from the gallery entry chosen by the "pos" extra
 * or from a URI restored from saved state, and shows it in a GPUImageView scaled to the screen.
 * Four toggle buttons pick which of four chained filters the single seek bar drives, and each
 * filter keeps its own progress value across rotation. Crop hands the image to UCrop and shows the
 * result. Save renders the filtered bitmap on a background task and writes a JPEG under Pictures.
 * It then adds the file to PhotoGallery and MediaStore and closes the screen.
 */
package com.cymeza.notcampro;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

import quatenix.FilterAdjuster;
import quatenix.PhotoGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditActivity extends AppCompatActivity {

    /**
     * Replaced by displayBitmap on every load and stays null when no image could be shown, so
     * callers check it before rendering.
     */
    public GPUImageView gpuImageView;
    public TextView brightnessButton;
    public TextView contrastButton;
    public TextView saturationButton;
    public TextView hueButton;
    public TextView cropButton;
    public SeekBar seekBar;
    public RelativeLayout rootLayout;
    public View progressLayout;

    /**
     * Full display size in pixels, filled by readScreenMetrics and used only by displayBitmap to
     * fit the image.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * The URI the current image was read from. It also serves as the crop input and is updated
     * after a successful crop.
     */
    public Uri sourceUri;
    public Bitmap originalBitmap;

    /**
     * Holds all four filters in one chain and is shared with every GPUImageView that displayBitmap
     * creates, so adjustments survive a crop.
     */
    public GPUImageFilterGroup filterGroup;
    public FilterAdjuster brightnessAdjuster;
    public FilterAdjuster contrastAdjuster;
    public FilterAdjuster saturationAdjuster;
    public FilterAdjuster hueAdjuster;

    /**
     * These starting values must equal the defaultProgress values set in the button listeners,
     * because refresh resets the bar to defaultProgress.
     */
    public int brightnessProgress = 50;
    public int contrastProgress = 25;
    public int saturationProgress = 50;
    public int hueProgress = 0;

    /**
     * Index handed to PhotoGallery.getPhotoPath; it defaults to 0 when the intent carries no
     * extras.
     */
    public int position;

    /**
     * The value the refresh button resets the seek bar to. Whichever filter button was clicked
     * last sets it.
     */
    public int defaultProgress;
    /**
     * 0 to 3 for brightness, contrast, saturation and hue. onCreate uses it to re-click the
     * matching button after a restore.
     */
    public int selectedButtonTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        position = 0;

        Intent intent;
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent = getIntent();
            position = intent.getIntExtra("pos", 0);
        }

        // Checking if need to load saved progress values
        if (savedInstanceState != null) {
            // Each key falls back to the field's starting value, and the keys must match those
            // written in onSaveInstanceState.
            brightnessProgress = savedInstanceState.getInt("brightnessProgress",
                    brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress",
                    contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress",
                    saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);

            selectedButtonTag = savedInstanceState.getInt("selectedButtonTag",
                    selectedButtonTag);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        // Reading screen metrics and establish views
        readScreenMetrics();
        // Must run before setupListeners, which calls displayBitmap and needs rootLayout,
        // progressLayout and the screen size.
        bindViews();

        // Creating filters and setting up their adjusters
        final GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter();
        final GPUImageContrastFilter contrast = new GPUImageContrastFilter(1);
        final GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
        final GPUImageHueFilter hue = new GPUImageHueFilter(0);

        brightnessAdjuster = new FilterAdjuster(brightness);
        contrastAdjuster = new FilterAdjuster(contrast);
        saturationAdjuster = new FilterAdjuster(saturation);
        hueAdjuster = new FilterAdjuster(hue);

        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(brightness);
        filters.add(contrast);
        filters.add(saturation);
        filters.add(hue);

        // Built before setupListeners because displayBitmap attaches filterGroup to the new view;
        // the filters apply in list order.
        filterGroup = new GPUImageFilterGroup(filters);

        setupListeners();

        if (savedInstanceState != null) {
            // The seek bar listener is not yet attached, so performClick only selects the button
            // and moves the bar without changing any filter. A tag outside 0 to 3 leaves no button
            // selected.
            switch (selectedButtonTag) {
                case 0:
                    brightnessButton.performClick();
                    break;
                case 1:
                    contrastButton.performClick();
                    break;
                case 2:
                    saturationButton.performClick();
                    break;
                case 3:
                    hueButton.performClick();
                    break;
            }

            // All four stored values are applied here because the clicks above did not reach the
            // adjusters. A fresh start skips this, so the filters keep their constructor values
            // until the bar is moved.
            brightnessAdjuster.applyAdjustment(brightnessProgress);
            contrastAdjuster.applyAdjustment(contrastProgress);
            saturationAdjuster.applyAdjustment(saturationProgress);
            hueAdjuster.applyAdjustment(hueProgress);

            if(gpuImageView != null) {
                gpuImageView.requestRender();
            }
        } else {
            brightnessButton.performClick();
        }

        // Setting seek bar listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the selected filter takes the new value and records it. When no button is
                // selected, nothing changes except the render request.
                if (brightnessButton.isSelected()) {
                    brightnessAdjuster.applyAdjustment(progress);

                    brightnessProgress = progress;
                } else if (contrastButton.isSelected()) {
                    contrastAdjuster.applyAdjustment(progress);

                    contrastProgress = progress;
                } else if (saturationButton.isSelected()) {
                    saturationAdjuster.applyAdjustment(progress);

                    saturationProgress = progress;
                } else if (hueButton.isSelected()) {
                    hueAdjuster.applyAdjustment(progress);

                    hueProgress = progress;
                }
                if(gpuImageView != null) {
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public final void bindViews() {
        brightnessButton = findViewById(R.id.btnBrightness);
        contrastButton = findViewById(R.id.btnContrast);
        saturationButton = findViewById(R.id.btnSaturation);
        hueButton = findViewById(R.id.btnHue);
        cropButton = findViewById(R.id.btnCrop);
        seekBar = findViewById(R.id.seekBar);
        rootLayout = findViewById(R.id.layRoot);
        progressLayout = findViewById(R.id.layProgress);
    }

    public final Bitmap loadBitmap(Uri sourceUri) throws IOException {
        // openInputStream throws FileNotFoundException, which is an IOException, for an unreadable
        // URI. The stream is closed once decoding returns.
        try (InputStream imageStream = getContentResolver().openInputStream(sourceUri)) {
            // Returns null for data that cannot be decoded, and displayBitmap then leaves the
            // screen without an image.
            return BitmapFactory.decodeStream(imageStream, null, null);
        }
    }

    public final void setupListeners() {
        findViewById(R.id.btnBack).setOnClickListener(
                v -> onBackClick(v)
        );

        findViewById(R.id.btnSave).setOnClickListener(v -> {

            // Forming filename by current time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            // The name follows the pattern year, month, day, underscore, hour, minute, second,
            // with US digits, so two saves in the same second share a name.
            String filename = sdf.format(new Date()) + ".jpg";
            // Rotation 0 skips the rotate step, and the lambda is the OnPictureSavedListener that
            // runs on the main thread once the file exists.
            saveBitmapAsync(getString(R.string.folder_name), filename, 0,  file -> {

                EditActivity.this.saveToGallery(file);

            });
        });

        findViewById(R.id.btnRefresh).setOnClickListener(v -> {
            // setProgress triggers onProgressChanged only when the value differs, so pressing
            // refresh when already at the default does nothing.
            seekBar.setProgress(defaultProgress);
        });

        try {
            // Only built from the gallery path when nothing was restored. Any failure leaves no
            // image view and is shown.
            if (sourceUri == null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws and the catch below shows the toast.
                sourceUri = FileProvider.getUriForFile(
                        this,
                        "com.cymeza.notcampro.provider",
                        new File(PhotoGallery.getInstance().getPhotoPath(position))
                );
            }
            originalBitmap = loadBitmap(sourceUri);
            displayBitmap(originalBitmap);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open the photo", Toast.LENGTH_LONG).show();
        }

        brightnessButton.setOnClickListener(v -> {
            brightnessButton.setSelected(true);
            contrastButton.setSelected(false);
            saturationButton.setSelected(false);
            hueButton.setSelected(false);

            // The defaults 50, 25, 50 and 0 are the same as the starting progress fields, so
            // refresh returns a filter to where it began.
            defaultProgress = 50;

            // Moving the bar here reaches the listener only after onCreate has attached it. Later
            // clicks therefore re-apply this filter's stored value, which does not change it.
            seekBar.setProgress(brightnessProgress);

            selectedButtonTag = 0;
        });

        contrastButton.setOnClickListener(v -> {
            brightnessButton.setSelected(false);
            contrastButton.setSelected(true);
            saturationButton.setSelected(false);
            hueButton.setSelected(false);

            defaultProgress = 25;

            seekBar.setProgress(contrastProgress);

            selectedButtonTag = 1;
        });

        saturationButton.setOnClickListener(v -> {
            brightnessButton.setSelected(false);
            contrastButton.setSelected(false);
            saturationButton.setSelected(true);
            hueButton.setSelected(false);

            defaultProgress = 50;

            seekBar.setProgress(saturationProgress);

            selectedButtonTag = 2;
        });

        hueButton.setOnClickListener(v -> {
            brightnessButton.setSelected(false);
            contrastButton.setSelected(false);
            saturationButton.setSelected(false);
            hueButton.setSelected(true);

            defaultProgress = 0;

            seekBar.setProgress(hueProgress);

            selectedButtonTag = 3;
        });

        cropButton.setOnClickListener(v -> {
            Uri destinationUri = null;
            // On API 30 and above the output goes to the public Downloads folder with a
            // millisecond prefix, so each crop gets its own file. Older versions reuse one fixed
            // file at the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final String timeStamp = String.valueOf(System.currentTimeMillis());
                destinationUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), timeStamp + "tmp00_avatar.jpg"
                ));
            } else {
                destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "tmp00_avatar.jpg"
                ));
            }

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorPrimary
            ));
            options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorAccent
            ));
            options.setActiveControlsWidgetColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorAccent
            ));

            // UCrop returns through onActivityResult with UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, destinationUri)
                    .withOptions(options)
                    .start(EditActivity.this);
        });
    }

    /**
     * Runs on the main thread after the JPEG is written. PhotoGallery gets the file first, so a
     * MediaStore failure still leaves it in the app's gallery.
     */
    private void saveToGallery(@NonNull File file) {
        PhotoGallery.getInstance().addPhoto(file); // Adds file to the gallery
        try {
            ContentValues values = new ContentValues();
            values.put(
                    MediaStore.Images.Media.TITLE,
                    getString(R.string.app_name)
            );
            values.put(
                    MediaStore.Images.Media.DESCRIPTION,
                    getString(R.string.app_name)
            );
            values.put(
                    MediaStore.Images.Media.DATE_TAKEN,
                    System.currentTimeMillis()
            );

            String absolutePath = file.getParent();

            // The bucket id is the hash code of the lower-cased parent directory path, and the
            // display name is that directory's lower-cased name.
            values.put(
                    MediaStore.Images.Media.BUCKET_ID,
                    absolutePath.toLowerCase(Locale.US).hashCode()
            );
            values.put(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    file.getParentFile().getName().toLowerCase(Locale.US)
            );
            // Written under the raw "_data" column name, with the file's absolute path as its
            // value.
            values.put(
                    "_data",
                    file.getAbsolutePath()
            );

            insertAndScan(file, values);

        } catch (Exception e) {
        }

        // Reached whether or not the MediaStore step threw, so the caller always receives
        // RESULT_OK once a file was saved.
        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * Inserts the row, then asks the media scanner to index the same path. Any exception from
     * either step is dropped.
     */
    public final void insertAndScan(@NonNull File file, @NonNull ContentValues values) {
        try {
            getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            MediaScannerConnection.scanFile(
                    this,
                    new String[]{
                            file.getAbsolutePath()
                    },
                    null,
                    (path, uri) -> onMediaScanned(path, uri)
            );

        } catch (Exception e) {
        }
    }

    /**
     * Completion callback for MediaScannerConnection.scanFile; it may run off the main thread.
     */
    public static void onMediaScanned(@Nullable String path, @Nullable Uri uri) {
        // Nothing to do once the scan has finished
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Reads the default display's full pixel size, which may differ from the window area available
     * to the layout.
     */
    public void readScreenMetrics() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public void saveBitmapAsync(@NonNull String folderName, @NonNull String fileName,
     int rotation, @NonNull GPUImageView.OnPictureSavedListener listener) {
        // Shown here and hidden in onPostExecute, which runs after the background work, including
        // when it fails.
        progressLayout.setVisibility(View.VISIBLE);
        new SaveBitmapTask(
                folderName,
                fileName,
                rotation,
                listener
        ).execute();
    }

    /**
     * Inner class, so it reaches gpuImageView and progressLayout of this activity.
     */
    public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        public final String folderName;
        public final String fileName;
        /**
         * Stored but not read by any method of the task.
         */
        public final int offsetX;
        public final int offsetY;
        public final int rotation;
        public final GPUImageView.OnPictureSavedListener callback;
        public final Handler handler;

        public SaveBitmapTask(@NonNull String folderName, @NonNull String fileName,
                int rotation, @NonNull GPUImageView.OnPictureSavedListener listener) {
            this(
                    folderName,
                    fileName,
                    0,
                    0,
                    rotation,
                    listener
            );
        }

        public SaveBitmapTask(@NonNull String folderName, @NonNull String fileName,
                int offsetX, int offsetY, int rotation, @NonNull GPUImageView.OnPictureSavedListener callback) {
            this.folderName = folderName;
            this.fileName = fileName;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.rotation = rotation;
            this.callback = callback;
            // A Handler built with no arguments binds to the Looper of the constructing thread.
            // Here that is the main thread, so the toasts and the save callback run there.
            handler = new Handler();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Reads from the current gpuImageView; when no image was shown it is null, the
                // call throws, and the catch shows the save toast.
                Bitmap result = gpuImageView
                        .getGPUImage()
                        .getBitmapWithFilterApplied();
                // A nonzero angle creates a rotated copy with filtering; a save request passes 0,
                // so the filtered bitmap is written as is.
                if (rotation != 0) {
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(rotation);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                            result.getHeight(), rotateMatrix, true);
                }
                writeBitmap(
                        folderName,
                        fileName,
                        result
                );
            } catch (Exception e) {
                handler.post(() -> Toast.makeText(EditActivity.this, "Unable to save the photo", Toast.LENGTH_LONG).show());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
        }

        public final void writeBitmap(@NonNull String folderName, @NonNull
         String fileName, Bitmap result) {
            final File picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            String fullName = folderName + "/" + fileName;
            // The target is Pictures/folderName/fileName in public external storage.
            final File file = new File(picturesDir, fullName);
            try {
                // mkdirs returns false when the folder already exists, and that result is ignored.
                // A failure to create it shows up as the FileOutputStream IOException instead.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting.
                result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The callback is posted only when the file was written; it is not gated on
                // compress returning true.
                if (callback != null) {
                    handler.post(() -> onImageSaved(file));
                }
            } catch (IOException e) {
                handler.post(() -> Toast.makeText(EditActivity.this, "Unable to save the photo", Toast.LENGTH_LONG).show());
            }
        }

        private void onImageSaved(@NonNull File file) {
            callback.onPictureSaved(file);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only a successful crop is handled; a cancelled crop or any other request leaves the
            // current image in place.
            if (requestCode == UCrop.REQUEST_CROP) {
                Uri croppedUri = UCrop.getOutput(data);

                try {
                    originalBitmap = loadBitmap(croppedUri);
                    displayBitmap(originalBitmap);
                    // Updated only after the cropped image loaded, so a failed load keeps the old
                    // URI and bitmap.
                    sourceUri = croppedUri;
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(
                "brightnessProgress",
                brightnessProgress
        );
        outState.putInt(
                "contrastProgress",
                contrastProgress
        );
        outState.putInt(
                "saturationProgress",
                saturationProgress
        );
        outState.putInt(
                "hueProgress",
                hueProgress
        );
        outState.putInt(
                "selectedButtonTag",
                selectedButtonTag
        );
        // Left out when null. The restore then reads null, and setupListeners rebuilds the URI
        // from position.
        if (sourceUri != null) {
            outState.putParcelable(
                    "sourceUri",
                    sourceUri
            );
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A null bitmap returns early and keeps any current view.
     */
    public final void displayBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        float x = 0;
        float y = 0;
        float sw = 0;
        float sh = 0;

        // Halving both sides cancels in the ratios below, apart from truncating odd sizes. For a
        // 4000x3000 image on a 1080x1920 portrait screen, imageW is 2000 and imageH is 1500, so sh
        // = 1500 * 0.54 = 810, sw = 1080 and y = (1920 - 810) / 2 = 555.
        float imageW = bitmap.getWidth() / 2;
        float imageH = bitmap.getHeight() / 2;

        // In landscape the image is fitted to the screen height and centred across; in portrait it
        // is fitted to the width and centred down.
        if (screenWidth > screenHeight) {
            sw = imageW * (screenHeight / imageH);
            sh = screenHeight;
            x = (screenWidth - sw) / 2;

            if (x < 0) {
                x = 0;
            }
        } else {
            sh = imageH * (screenWidth / imageW);
            sw = screenWidth;
            y = (screenHeight - sh) / 2;

            if (y < 0) {
                y = 0;
            }
        }

        if (gpuImageView != null) {
            // The old view is removed first so only one GPUImageView stays in the layout.
            rootLayout.removeView(gpuImageView);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)sw,
                (int)sh);
        gpuImageView = new GPUImageView(this);
        // Index 0 places the image behind the other children of rootLayout, so the buttons and
        // seek bar stay on top.
        rootLayout.addView(gpuImageView, 0, layoutParams);
        gpuImageView.setX(x);
        gpuImageView.setY(y);
        gpuImageView.setImage(bitmap);
        gpuImageView.setFilter(filterGroup);
    }
}
