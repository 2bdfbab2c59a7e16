/*
 * Runs a camera screen that shows the preview through a GPUImage filter chain, overlays location,
 * time, weather, compass and sun data, and saves the screen as a stamped photo. onResume opens the
 * camera, rebuilds the preview and filters, and starts the clock, the focus timer, the
 * accelerometer and location updates; onPause stops them in turn and saves the toggles to
 * preferences. Locations land in lastLocation and go to the info text, weather, sun times, compass
 * and a background reverse-geocode task; only the one-shot last-known fix also moves the maps. A
 * capture runs through storage permission, focus, a note dialog and the filtered frame file, then
 * redraws rootLayout and writes it as a JPEG that is registered with the media store. Interstitial
 * ads are tried after taps, limited to one per 60 seconds, and opening gallery or settings can
 * wait until the ad closes.
 */
package com.cymeza.notcampro;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cymeza.notcampro.utils.CameraGridView;
import com.cymeza.notcampro.widgets.RoundedRotateImageView;
import com.cymeza.notcampro.widgets.StartPointSeekBar;
import com.cymeza.notcampro.widgets.TextViewWithFont;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.UserMessagingPlatform;
import com.nostra13.universalimageloader.core.ImageLoader;

import dialogs.InfoDialogFragment;

import quatenix.CameraController;
import quatenix.CompassController;
import quatenix.CoordinateFormatter;
import quatenix.PhotoGallery;
import quatenix.PreferenceStore;
import quatenix.RatingDialog;
import quatenix.SettingsStore;
import quatenix.SunCalculator;
import quatenix.UnitConverter;

import weather.WeatherData;
import weather.WeatherListener;
import weather.WeatherManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The activity is its own click listener, accelerometer listener, note-dialog listener, ready
 * callback for the first map, and success listener for the Play services availability check, which
 * starts the location fetch.
 */
public class MainActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener, InfoDialogFragment.DialogActionListener, OnMapReadyCallback, OnSuccessListener<Void> {

    /**
     * Both map views get their lifecycle calls forwarded from the matching activity callbacks
     * (onStart, onResume, onStop, onDestroy, onLowMemory, onSaveInstanceState), so each new
     * lifecycle hook must be forwarded to both.
     */
    MapView mapView1;
    MapView mapView2;
    /**
     * These stay null until the async getMapAsync callbacks run; updateMapMarkers and
     * onNoteEntered use them without a null check.
     */
    GoogleMap googleMap1;
    GoogleMap googleMap2;

    ConstraintLayout timeInfoLayout;

    CameraGridView cameraGrid;
    StartPointSeekBar zoomSlider;
    StartPointSeekBar lightSlider;

    View infoLayout;
    View autoFocusDoneView;
    View animView;
    ViewGroup topBar;
    ViewGroup bottomBar;
    View gridButton;
    View sunMoonButton;
    View sunDivider;
    View moonDivider;
    View moonIcon;
    View sunIcon;

    /**
     * Shows the note typed into the dialog, but only while a capture is drawn; hideScreenshotName
     * clears it afterwards.
     */
    TextView screenShotName;

    ViewGroup captureLayout;
    /**
     * Holds the rotated camera frame only while rootLayout is drawn into the composite;
     * saveCapturedPhoto clears it right after.
     */
    ImageView landscapeImage;

    ViewGroup bottomInfoSettings;

    ImageView flashIcon;

    ImageView horizonArrow;

    ConstraintLayout rootLayout;
    ViewGroup bottomViews;
    ViewGroup compassLayout;
    View compassImage;
    ImageView compassNorthImage;
    TextViewWithFont focusButton;
    ImageView compassButton;
    ImageView settingsButton;

    /**
     * The plain block is the live on-screen info; the Alt block is made visible only for a capture
     * and set back to INVISIBLE in restoreCaptureView.
     */
    ViewGroup infoSettingsLayout;
    ViewGroup infoSettingsLayoutAlt;

    TextView exposureText;
    TextView infoText;
    ImageView captureButton;
    RoundedRotateImageView galleryImage;
    ImageView switchCameraButton;
    TextView zoomText;

    ViewGroup mapLayout;

    /**
     * Each field below has an Alt twin in the capture-only info block, and every update writes
     * both, so the saved photo shows the same values as the screen.
     */
    TextView tempUnitText;
    TextView tempUnitTextAlt;
    TextView tempText;
    TextView tempTextAlt;
    TextView highTempText;
    TextView highTempTextAlt;
    TextView lowTempText;
    TextView lowTempTextAlt;

    TextView addressText;
    TextView addressTextAlt;

    ViewGroup coordinatesLayout;

    TextView coordinateTypeText;
    TextView coordinateTypeTextAlt;

    TextView latText;
    TextView latTextAlt;
    TextView lngText;
    TextView lngTextAlt;

    TextView dateText;
    TextView dateTextAlt;
    TextView timeText;
    TextView timeTextAlt;
    TextView gmtText;
    TextView gmtTextAlt;

    TextView sunsetText;
    TextView sunriseText;

    TextView sunsetTextAlt;
    TextView sunriseTextAlt;

    TextView bearingText;
    TextView bearingTextAlt;

    TextView altitudeText;
    TextView altitudeTextAlt;

    ImageView focusImage;

    /**
     * A new GPUImageView is built in each successful onResume and removed in onPause, so it is
     * null before the first resume and a fresh instance after each one.
     */
    GPUImageView gpuImageView;
    boolean frontCamera;
    boolean flashOn;
    /**
     * When true, ads are held back and a capture goes straight to the note dialog; onPause resets
     * it and destroys secondaryFilter.
     */
    boolean recording;
    boolean hasFlash;

    boolean autoFocusEnabled;
    boolean sunMoonEnabled;
    boolean compassEnabled;

    /**
     * Passed to saveToPictures and used in saveCapturedPhoto; any value other than 0 or 180 makes
     * the saved frame turn back by that many degrees.
     */
    int cameraRotation;


    /**
     * Joda formatter for sunrise and sunset; static because it holds no per-activity state.
     */
    private final static DateTimeFormatter hourMinuteFormat = DateTimeFormat.forPattern("HH:mm");
    SensorManager sensorManager;
    /**
     * The accelerometer baseline: the first event only seeds lastSensorX/Y/Z, and later events
     * compare against the previous reading.
     */
    boolean sensorInitialized;
    float lastSensorX = 0;
    float lastSensorY = 0;
    float lastSensorZ = 0;
    Sensor accelerometer;
    /**
     * Set together by markFocusRequested; the 500 ms refresh timer calls autoFocusCamera once more
     * than 1000 ms have passed since focusTime.
     */
    boolean focusPending;
    /**
     * Changes only in the completion listeners of the request and remove tasks, not when the call
     * is sent.
     */
    boolean locationUpdatesActive = false;
    long focusTime;
    long lastCaptureTime;

    /**
     * screenHeight is derived from the width as 16:9, not read from the display; for example a
     * width of 1080 gives 1080 * 16 / 9 = 1920.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Epoch milliseconds of the last ad show attempt; both ad gates need more than 60000 ms since
     * then.
     */
    long lastAdTime;

    private Location lastLocation;
    private Geocoder geocoder;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettings;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    /**
     * The three time and date patterns are reset from SettingsStore in onResume, and utcTimeFormat
     * gets the UTC zone there, so the clock text follows settings changes made in another screen.
     */
    private final SimpleDateFormat utcTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.US);
    private final SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("EEE", Locale.US);

    private boolean showGrid = true;
    /**
     * Limits reverse geocoding to one task at a time: startGeocoding clears it, and displayAddress
     * sets it again when the task ends.
     */
    private boolean geocodeReady = true;

    private float seekZoom;
    /**
     * Kept in 0..100 by lightListener; updateExposure maps it onto the camera's exposure
     * compensation range.
     */
    private float exposurePercent;
    /**
     * zoomLevel is the total zoom the user asked for, clamped to 1..35 in adjustZoom; currentScale
     * is the part that updateZoom leaves to the GPU transform after the hardware zoom step.
     */
    private float zoomLevel = 1.0f;
    private float currentScale = 1.0f;


    /**
     * transformFilter carries the digital zoom matrix and is null until setupGpuFilters runs;
     * secondaryFilter is a plain pass-through filter in the same group.
     */
    GPUImageTransformFilter transformFilter;
    GPUImageFilter secondaryFilter;

    CompassController compassController;
    CameraController cameraController;

    /**
     * Checks the same conditions as showInterstitialAdIfReady, so when it returns true the next
     * show call will really show the ad. The gallery and settings taps use it to decide whether to
     * open their screen now or after the ad closes. For example, with lastAdTime 30 s ago it
     * returns false and the screen opens at once.
     */
    private boolean canShowAd() {
        return NVApplication.isInForeground()
                && !recording
                && !SettingsStore.getInstance().adsRemoved
                && interstitial != null
                && System.currentTimeMillis() - lastAdTime > 60000;
    }

    /**
     * Runs from the ad dismissal callback. It opens the screen deferred in onClick and then clears
     * pendingAction, so an unknown value is simply dropped.
     */
    private void openPendingScreen() {
        if (pendingAction == null) return;

        if (pendingAction.equals("SettingsActivity")) {
            SettingsActivity.startSettings(this);
        } else if (pendingAction.equals("GalleryActivity")) {
            startActivity(new Intent(this, GalleryActivity.class));
        }
        pendingAction = null;
    }


    /**
     * Background java.util.Timer, created in startTimers only when null and cancelled and nulled
     * in stopTimers, so pause and resume cycles do not stack timers.
     */
    Timer refreshTimer;

    /**
     * The slider reports signed steps, and adjustZoom divides them by 100; for example a step of
     * 50 adds 0.5x to zoomLevel.
     */
    StartPointSeekBar.OnSeekChangeListener zoomListener = new StartPointSeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekChanged(double value) {
            // seekZoom only moves while it is inside 1..35 and is not clamped after the change.
            if (seekZoom >= 1.0f && seekZoom <= 35.0f) {
                seekZoom += value;
            }
            adjustZoom((float) value);
        }

        @Override
        public void onProgressChanged(StartPointSeekBar slider, double value) {

        }
    };

    /**
     * Registered in onCreate and removed in onDestroy. A null update leaves the previous values on
     * screen, and the unit label is set to F on every update.
     */
    WeatherListener weatherListener = new WeatherListener() {
        @Override
        public void onWeatherUpdate(WeatherData data) {
            if (data == null) {
                return;

            }
            tempUnitText.setText("F");
            tempUnitTextAlt.setText("F");
            tempText.setText(String.format(Locale.US, "%s°", data.temp));
            tempTextAlt.setText(String.format(Locale.US, "%s°", data.temp));
            lowTempText.setText(String.format(Locale.US, "L %s°", data.tempMin));
            lowTempTextAlt.setText(String.format(Locale.US, "L %s°", data.tempMin));
            highTempText.setText(String.format(Locale.US, "H %s°", data.tempMax));
            highTempTextAlt.setText(String.format(Locale.US, "H %s°", data.tempMax));
        }

        @Override
        public void onWeatherFallback(WeatherData data, boolean isCelsius) {

        }
    };

    /**
     * Each step changes the percentage by value / 10; for example a step of 25 adds 2.5. The range
     * guards only decide whether to apply the step, so 98 + 5 reaches 103 and the clamp below
     * brings it back to 100.
     */
    StartPointSeekBar.OnSeekChangeListener lightListener = new StartPointSeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekChanged(double value) {

            if (value > 0 && exposurePercent < 100) {
                exposurePercent += value / 10.0f;
            }
            if (value < 0 && exposurePercent > 0) {
                exposurePercent -= -value / 10.0f;
            }
            if (exposurePercent > 100.0f) {
                exposurePercent = 100.0f;
            }
            if (exposurePercent < 0.0f) {
                exposurePercent = 0.0f;
            }
            updateExposure();
        }

        @Override
        public void onProgressChanged(StartPointSeekBar slider, double value) {
        }
    };
    /**
     * Either "SettingsActivity" or "GalleryActivity", set by onClick when an ad will show first
     * and opened by openPendingScreen after the ad is dismissed.
     */
    private String pendingAction = null;

    /**
     * Posts hideFocusRunnable 1 s after a focus result; setFocusArea removes pending posts so a
     * new tap does not hide the new indicator early.
     */
    private Handler focusHandler = new Handler();
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusImage.setVisibility(View.GONE);
        }
    };

    /**
     * The capture continues only through onNoteEntered, which this activity receives as the
     * dialog's action listener.
     */
    private void showNoteDialog() {
        InfoDialogFragment noteDialog = new InfoDialogFragment();
        noteDialog.setActionListener(this);
        noteDialog.show(getSupportFragmentManager(), "NoteDialog");
    }

    /**
     * The filter group must be rebuilt on each resume because the GPUImageView is new; updateZoom
     * at the end reapplies the saved zoom to the new transform filter.
     */
    private void setupGpuFilters() {
        List<GPUImageFilter> filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        secondaryFilter = new GPUImageFilter();
        filters.add(transformFilter);
        filters.add(secondaryFilter);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        updateZoom();
    }

    /**
     * Local broadcast on NVApplication.showAdKey, registered in onCreate and unregistered in
     * onDestroy; it goes through the usual ad gates.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitialAdIfReady();
        }
    };

    /**
     * clockHandler is created in startTimers, which has to have run before this.
     */
    private void stopTimers() {
        clockHandler.removeCallbacks(clockTicker);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Runs once a second and reads the visibility flags on each tick, so settings changes show
     * without a restart. The main date line uses the full upper-case weekday and the Alt line the
     * short one. Time and GMT texts get the prefixes LOC and GMT with no space before the time.
     */
    private void updateClock() {
        Date now = new Date();

        if (SettingsStore.getInstance().dateVisible) {
            dateText.setVisibility(View.VISIBLE);
            dateTextAlt.setVisibility(View.VISIBLE);
            dateText.setText(String.format("%s %s", weekdayFormat.format(now).toUpperCase(Locale.US), dateFormat.format(now)));
            dateTextAlt.setText(String.format("%s %s", shortWeekdayFormat.format(now).toUpperCase(Locale.US), dateFormat.format(now)));
        } else {
            dateText.setVisibility(View.GONE);
            dateTextAlt.setVisibility(View.GONE);
        }

        if (SettingsStore.getInstance().timeVisible) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(String.format("LOC%s", timeFormat.format(now)));
            timeTextAlt.setVisibility(View.VISIBLE);
            timeTextAlt.setText(String.format("LOC%s", timeFormat.format(now)));
        } else {
            timeText.setVisibility(View.GONE);
            timeTextAlt.setVisibility(View.GONE);
        }
        if (SettingsStore.getInstance().gmtTimeVisible) {
            gmtText.setVisibility(View.VISIBLE);
            gmtText.setText(String.format("GMT%s", utcTimeFormat.format(now)));
            gmtTextAlt.setVisibility(View.VISIBLE);
            gmtTextAlt.setText(String.format("GMT%s", utcTimeFormat.format(now)));
        } else {
            gmtText.setVisibility(View.GONE);
            gmtTextAlt.setVisibility(View.GONE);
        }
    }

    /**
     * Reposts itself every 1000 ms; the chain ends only when stopTimers removes it.
     */
    private final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            updateClock();
            clockHandler.postDelayed(this, 1000);
        }
    };
    Handler clockHandler;

    /**
     * Hides the permission notice shown by onRequestPermissionsResult and opens this app's system
     * details screen, where a denied permission can be granted.
     */
    public void btnTurnOn_Click(View v) {
        infoLayout.setVisibility(View.GONE);
        // Build intent that displays the App settings screen.
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Loads the newest saved photo into the thumbnail when there is one. With animate set,
     * animView is faded to full alpha over 200 ms and reset to 0 at the end, which gives the flash
     * after a save.
     */
    public void updateGalleryImage(boolean animate) {
        String photoPath = PhotoGallery.getInstance().getLastPhotoUri();
        if (photoPath != null) {
            ImageLoader.getInstance().displayImage(photoPath, galleryImage);
        }

        if (animate) {
            animView.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animView.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();

        }
    }


    /**
     * Back first closes the permission notice when it is showing, and only then leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (infoLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every toggle tries an ad after it is handled; gallery and settings use canShowAd instead, so
     * their screen can open after the ad.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flashIcon:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flashOn) {
                    turnFlashOff();
                } else {
                    turnFlashOn();
                }
                showInterstitialAdIfReady();
                break;
            case R.id.btnCapture:
                startCaptureSequence();
                showInterstitialAdIfReady();
                break;
            case R.id.btnGrid:
                // The grid button's selected state is the inverse of showGrid, the same as in
                // onCreate.
                showGrid = !showGrid;
                gridButton.setSelected(!showGrid);
                updateGridVisibility();
                showInterstitialAdIfReady();
                break;
            case R.id.focusBtn:
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setText(autoFocusEnabled ? "ON" : "OFF");
                if (autoFocusEnabled) {
                    autoFocusDoneView.setVisibility(View.VISIBLE);
                } else {
                    autoFocusDoneView.setVisibility(View.GONE);
                }
                showInterstitialAdIfReady();
                break;
            // Turning sun/moon off only zeroes alpha and leaves the dividers' visibility as it
            // was; turning it on restores both alpha and visibility.
            case R.id.soonMoonBtn:
                sunMoonEnabled = !sunMoonEnabled;
                if (sunMoonEnabled) {
                    sunIcon.setAlpha(1);
                    moonIcon.setAlpha(1);
                    sunDivider.setAlpha(1);
                    moonDivider.setAlpha(1);
                    sunDivider.setVisibility(View.VISIBLE);
                    moonDivider.setVisibility(View.VISIBLE);
                } else {
                    sunIcon.setAlpha(0);
                    moonIcon.setAlpha(0);
                    sunDivider.setAlpha(0);
                    moonDivider.setAlpha(0);
                }
                showInterstitialAdIfReady();
                break;
            case R.id.compassBtn:
                compassEnabled = !compassEnabled;
                if (compassEnabled) {
                    compassLayout.setAlpha(1);
                } else {
                    compassLayout.setAlpha(0);
                }
                showInterstitialAdIfReady();
                break;
            // When an ad will show, the screen is deferred to the dismissal callback through
            // pendingAction; otherwise it opens at once.
            case R.id.imgGallery:
                if (canShowAd()) {
                    pendingAction = "GalleryActivity";
                    showInterstitialAdIfReady();
                    break;
                }
                startActivity(new Intent(this, GalleryActivity.class));
                break;

            case R.id.btnSettings:
                if (canShowAd()) {
                    pendingAction = "SettingsActivity";
                    showInterstitialAdIfReady();
                    break;
                }
                SettingsActivity.startSettings(this);
                break;

            // The torch is turned off before switching, while the old camera is still open. After
            // the switch, zoom is reapplied and the exposure percentage is read again, since the
            // ranges can differ between cameras.
            case R.id.btnSwitchCamera:
                if (getCamera() != null) {
                    if (flashOn) {
                        turnFlashOff();
                    }
                    frontCamera = !frontCamera;
                    switchCameraButton.setSelected(frontCamera);
                    cameraController.switchCamera();
                    updateZoom();
                    syncExposureFromCamera();
                }
                showInterstitialAdIfReady();
                break;
        }
    }


    /**
     * The 500 ms timer thread only posts to the UI thread, where the camera is used. Focus is
     * debounced: motion at t=0 is checked at 500 ms and 1000 ms (not over 1000) and focuses at
     * 1500 ms, and each further motion moves focusTime on.
     */
    private void startTimers() {
        if (refreshTimer == null) {

            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long currentTime = new Date().getTime();
                            if (focusPending && currentTime - focusTime > 1000) {
                                autoFocusCamera();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
        // A new clock Handler is created on each start, and the first tick is posted at once so
        // the clock fills immediately.
        clockHandler = new Handler();
        clockHandler.post(clockTicker);
    }

    private void computeScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = screenWidth * 16 / 9;
    }

    /**
     * One bundle under this key holds the saved state of both map views, in onSaveInstanceState
     * and in onCreate.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    ImageView mapImage1;
    ImageView mapImage2;

    /**
     * Null while no ad is loaded and again once a shown ad is dismissed or fails to show.
     */
    private InterstitialAd interstitial;

    /**
     * The dismiss and show-failure callbacks drop the used ad, open any deferred screen and
     * preload the next one. A failed load retries every 10 s until the activity is destroyed.
     */
    private void loadInterstitialAd() {
        FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before the deferred screen opens and the next load starts, so the same
                // ad is not shown twice.
                interstitial = null;
                if (pendingAction != null) {
                    openPendingScreen();
                }
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A failed show is handled like a dismissal, so the deferred screen still opens.
                onAdDismissedFullScreenContent();
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an ad.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The content callback is attached to each newly loaded ad, because it
                        // belongs to the ad object.
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(contentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The retry is posted 10 s later and skipped once the activity is
                        // destroyed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) loadInterstitialAd();
                            }
                        }, 10000);
                    }
                });
    }

    /**
     * Passes the same locationCallback that requestLocationUpdates used; the active flag clears
     * only when the removal task completes.
     */
    public void stopLocationUpdates() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(task -> locationUpdatesActive = false);
        }

    }

    /**
     * lastAdTime is set before show, so the 60 s limit starts with the attempt.
     */
    private void showInterstitialAdIfReady() {
        if (recording) return;
        if (System.currentTimeMillis() - lastAdTime > 60000 && !SettingsStore.getInstance().adsRemoved) {
            if (NVApplication.isInForeground() && interstitial != null) {
                lastAdTime = System.currentTimeMillis();
                interstitial.show(this);
            }
        }
    }

    /**
     * These keys must match the reads in onCreate, including the "soonMoonEnabled" spelling;
     * onPause calls this last.
     */
    private void savePreferences() {
        PreferenceStore.putFloat(this, "currentZoom", zoomLevel);
        PreferenceStore.putFloat(this, "currentScale", currentScale);
        PreferenceStore.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        PreferenceStore.putBoolean(this, "show_grid", showGrid);
        PreferenceStore.putBoolean(this, "soonMoonEnabled", sunMoonEnabled);
        PreferenceStore.putBoolean(this, "compassEnabled", compassEnabled);
        cameraController.saveSettings(this);
    }

    /**
     * A missing storage permission starts a request and returns; onRequestPermissionsResult
     * restarts the capture 1 s after a grant. In continuous-picture mode the note dialog opens at
     * once; other modes run one autofocus first. Any camera error still opens the dialog, so a
     * capture is not lost to focus problems.
     */
    public void startCaptureSequence() {
        if (!checkStoragePermission()) {
            return;
        }
        if (getCamera() == null) return;

        lastCaptureTime = System.currentTimeMillis();

        if (recording) {
            showNoteDialog();
            return;
        }

        try {
            Camera.Parameters params = getCamera().getParameters();
            String focusMode = params.getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                showNoteDialog();
            } else {
                getCamera().autoFocus((success, camera) -> onFocusCompleted(success, camera));
            }
        } catch (Exception ex) {
            showNoteDialog();
        }
    }

    /**
     * Turns the camera's exposure index into a percentage of its range. For example, min -12, max
     * 12 and current 0 give range 24, ratio 0.5 and 50%. When min equals max, 0/0 is NaN and the
     * int cast gives 0%.
     */
    private void syncExposureFromCamera() {
        if (!cameraController.supportsExposure()) return;

        Camera.Parameters params = getCamera().getParameters();
        int currentValue = cameraController.getCurrentExposure();

        int minValue = params.getMinExposureCompensation();
        int maxValue = params.getMaxExposureCompensation();

        int range = Math.abs(maxValue - minValue);
        float ratio = (float) (currentValue - minValue) / range;
        int percent = (int) (ratio * 100);

        exposureText.setText(String.format(Locale.US, "%d%%", percent));
        exposurePercent = percent;
    }

    /**
     * Maps the percentage back onto the compensation index and shifts non-negative results up by
     * one. For min -12 and max 12, the range is |24 - 1| = 23. At 50%, -12 + 11.5 = -0.5 truncates
     * to 0 and becomes 1; at 0% the result is -12; at 100% it is 11, which becomes 12. Camera
     * errors are ignored and only the label changes.
     */
    private void updateExposure() {
        exposureText.setText(String.format(Locale.US, "%d%%", (int) exposurePercent));

        try {
            Camera.Parameters params = getCamera().getParameters();
            int minValue = params.getMinExposureCompensation();
            int maxValue = params.getMaxExposureCompensation();
            int currentValue = params.getExposureCompensation();

            int range = Math.abs((maxValue - minValue) - 1);
            int targetValue = (int) (minValue + (range * (exposurePercent / 100.0f)));

            if (targetValue > -1) {
                targetValue++;
            }

            if (currentValue != targetValue && targetValue != 0) {
                params.setExposureCompensation(targetValue);
                cameraController.setExposure(targetValue);
                getCamera().setParameters(params);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * showGrid is passed as the grid view's only-target flag.
     */
    private void updateGridVisibility() {
        cameraGrid.setShowOnlyTarget(showGrid);
    }


    /**
     * Slider steps are divided by 100 and the result clamped; for example zoomLevel 2.0 and a step
     * of -150 give 0.5, clamped to 1.0. updateZoom then replaces currentScale with the GPU share.
     */
    void adjustZoom(float value) {
        zoomLevel += (value / 100.0f);
        if (zoomLevel > 35.0f) {
            zoomLevel = 35.0f;
        } else if (zoomLevel < 1.0f) {
            zoomLevel = 1.0f;
        }
        currentScale = zoomLevel;
        updateZoom();
    }


    /**
     * A successful Play services availability check calls onSuccess, which starts
     * fetchLastLocation. The client is created only once.
     */
    private synchronized void connectLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        GoogleApiAvailability.getInstance().checkApiAvailability(locationClient).addOnSuccessListener(this);
    }

    /**
     * Built once: high accuracy every 10 s, at most every 5 s, with batching held to 100 ms.
     */
    void buildLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000) // 10 sec
                    .setWaitForAccurateLocation(false)
                    .setMinUpdateIntervalMillis(5000) // 5 sec
                    .setMaxUpdateDelayMillis(100)
                    .build();
        }

    }

    /**
     * Needs locationRequest, so it must run after buildLocationRequest, as in onCreate.
     */
    void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettings = builder.build();
    }

    /**
     * Does nothing until the settings request is built; the result goes to
     * onLocationSettingsResult.
     */
    private void requestLocationSettings() {
        try {
            if (locationSettings == null) {
                return;
            }

            LocationServices.getSettingsClient(this).checkLocationSettings(locationSettings).addOnCompleteListener(task -> onLocationSettingsResult(task));

        } catch (Exception e) {
            NVApplication.crashLogger.log(e);
        }
    }


    /**
     * Either fine or coarse permission is enough. The flag stops repeat requests after one has
     * completed, and locationCallback is the one created in onResume.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationUpdatesActive) {
            return;
        }

        locationClient.requestLocationUpdates(locationRequest, locationCallback, null)
                .addOnCompleteListener(task -> locationUpdatesActive = true);
    }


    /**
     * The Void parameter matches the OnSuccessListener result it is forwarded from. The one-shot
     * last-known fix and the settings check run only while no location is known yet.
     */
    @SuppressLint("MissingPermission")
    public void fetchLastLocation(Void v) {
        try {
            requestLocationUpdates();
            if (lastLocation == null) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationClient.getLastLocation().addOnSuccessListener(location -> onLocationReceived(location));
                requestLocationSettings();
            }
        } catch (Exception e) {
            NVApplication.crashLogger.log(e);
        }
    }

    /**
     * getLastLocation can deliver null; then each of the steps below returns without doing
     * anything. This is the only path that moves the map markers.
     */
    private void onLocationReceived(Location location) {
        lastLocation = location;
        updateLocationDisplay();
        pushLocationToCompass();
        requestLocationSettings();
        updateMapMarkers();
    }

    private void pushLocationToCompass() {
        if (lastLocation == null) return;
        compassController.computeSunPosition(lastLocation);
    }

    /**
     * Starts a weather refresh on every location. Bearing and altitude are truncated to whole
     * numbers, and altitude is shown in feet after UnitConverter.
     */
    private void updateLocationDisplay() {
        if (lastLocation != null) {
            WeatherManager.getInstance().refreshForLocation(lastLocation);

            if (SettingsStore.getInstance().sunsetSunRiseVisible) {
                updateSunTimes();

                sunsetText.setVisibility(View.VISIBLE);
                sunriseText.setVisibility(View.VISIBLE);
                sunsetTextAlt.setVisibility(View.VISIBLE);
                sunriseTextAlt.setVisibility(View.VISIBLE);
            } else {
                sunsetText.setVisibility(View.GONE);
                sunriseText.setVisibility(View.GONE);
                sunsetTextAlt.setVisibility(View.GONE);
                sunriseTextAlt.setVisibility(View.GONE);
            }

            bearingText.setText(String.format(Locale.US, "%d°", (int) lastLocation.getBearing()));
            bearingTextAlt.setText(String.format(Locale.US, "COURSE %d°", (int) lastLocation.getBearing()));
            altitudeText.setText(String.format(Locale.US, "ALT %d FT", (int) UnitConverter.metersToFeet(lastLocation.getAltitude())));
            altitudeTextAlt.setText(String.format(Locale.US, "ALT %d FT", (int) UnitConverter.metersToFeet(lastLocation.getAltitude())));


            // coordinates

            if (SettingsStore.getInstance().coordinatesVisible) {
                // The longitude views are made visible again here because cases 5 and 6 hide them.
                coordinatesLayout.setVisibility(View.VISIBLE);
                lngText.setVisibility(View.VISIBLE);
                lngTextAlt.setVisibility(View.VISIBLE);

                // coordType indexes both this switch and fetchFormatNames. Values outside 0..6
                // leave the previous text in place.
                switch (SettingsStore.getInstance().coordType) {
                    case 0: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[0]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[0]);

                        latText.setText(CoordinateFormatter.formatDecimalDegrees(lastLocation.getLatitude()));
                        lngText.setText(CoordinateFormatter.formatDecimalDegrees(lastLocation.getLongitude()));

                        latTextAlt.setText(CoordinateFormatter.formatDecimalDegrees(lastLocation.getLatitude()));
                        lngTextAlt.setText(CoordinateFormatter.formatDecimalDegrees(lastLocation.getLongitude()));

                        break;
                    }
                    case 1: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[1]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[1]);

                        latText.setText(CoordinateFormatter.formatDecimalCoordinate(lastLocation.getLatitude(), true));
                        lngText.setText(CoordinateFormatter.formatDecimalCoordinate(lastLocation.getLongitude(), false));


                        latTextAlt.setText(CoordinateFormatter.formatDecimalCoordinate(lastLocation.getLatitude(), true));
                        lngTextAlt.setText(CoordinateFormatter.formatDecimalCoordinate(lastLocation.getLongitude(), false));
                        break;
                    }
                    case 2: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[2]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[2]);

                        latText.setText(CoordinateFormatter.formatDegreesDecimalMinutes(lastLocation.getLatitude(), true));
                        lngText.setText(CoordinateFormatter.formatDegreesDecimalMinutes(lastLocation.getLongitude(), false));

                        latTextAlt.setText(CoordinateFormatter.formatDegreesDecimalMinutes(lastLocation.getLatitude(), true));
                        lngTextAlt.setText(CoordinateFormatter.formatDegreesDecimalMinutes(lastLocation.getLongitude(), false));
                        break;
                    }
                    case 3: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[3]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[3]);

                        latText.setText(CoordinateFormatter.formatDmsSymbols(lastLocation.getLatitude(), true));
                        lngText.setText(CoordinateFormatter.formatDmsSymbols(lastLocation.getLongitude(), false));

                        latTextAlt.setText(CoordinateFormatter.formatDmsSymbols(lastLocation.getLatitude(), true));
                        lngTextAlt.setText(CoordinateFormatter.formatDmsSymbols(lastLocation.getLongitude(), false));
                        break;
                    }
                    case 4: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[4]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[4]);

                        latText.setText(CoordinateFormatter.formatDegreesMinutesSeconds(lastLocation.getLatitude(), true));
                        lngText.setText(CoordinateFormatter.formatDegreesMinutesSeconds(lastLocation.getLongitude(), false));

                        latTextAlt.setText(CoordinateFormatter.formatDegreesMinutesSeconds(lastLocation.getLatitude(), true));
                        lngTextAlt.setText(CoordinateFormatter.formatDegreesMinutesSeconds(lastLocation.getLongitude(), false));
                        break;
                    }
                    case 5: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[5]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[5]);

                        // UTM and MGRS are written as one string in the latitude view, so the
                        // longitude views are emptied and hidden.
                        latText.setText(CoordinateFormatter.formatUTM(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        lngText.setText("");
                        lngText.setVisibility(View.GONE);

                        latTextAlt.setText(CoordinateFormatter.formatUTM(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        lngTextAlt.setText("");
                        lngTextAlt.setVisibility(View.GONE);

                        break;
                    }
                    case 6: {
                        coordinateTypeText.setText(SettingsActivity.fetchFormatNames()[6]);
                        coordinateTypeTextAlt.setText(SettingsActivity.fetchFormatNames()[6]);

                        latText.setText(CoordinateFormatter.formatMGRS(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        lngText.setText("");
                        lngText.setVisibility(View.GONE);

                        latTextAlt.setText(CoordinateFormatter.formatMGRS(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        lngTextAlt.setText("");
                        lngTextAlt.setVisibility(View.GONE);

                        break;
                    }
                }
            } else {
                coordinatesLayout.setVisibility(View.GONE);
            }

            // A geocode starts for each location while addresses are shown, unless one is already
            // in flight.
            if (SettingsStore.getInstance().addressVisible) {
                addressText.setVisibility(View.VISIBLE);
                addressTextAlt.setVisibility(View.VISIBLE);
                this.startGeocoding();
            } else {
                addressText.setVisibility(View.GONE);
                addressTextAlt.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs on the shared thread pool so it does not wait behind other AsyncTasks; it reads
     * lastLocation, which its callers have checked is not null.
     */
    private void startGeocoding() {
        if (!geocodeReady) {
            return;
        }
        geocodeReady = false;
        new ReverseGeocodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * Can return null; callers such as startCaptureSequence and setFocusArea check it, and others
     * rely on a catch.
     */
    Camera getCamera() {
        return cameraController.getCamera();
    }


    /**
     * Passes the current UTC time and the location in radians to SunCalculator. Its rise and set
     * times come back as six parts, which are read as UTC and shown in the default zone. Any error
     * leaves the previous text.
     */
    private void updateSunTimes() {

        if (lastLocation == null) {
            return;
        }

        DateTime dt = DateTime.now(DateTimeZone.UTC);

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day = dt.getDayOfMonth();
        int hour = dt.getHourOfDay();
        int minute = dt.getMinuteOfHour();
        int second = dt.getSecondOfMinute();

        try {
            double lng = (lastLocation.getLongitude()) * (Math.PI / 180);
            double lat = (lastLocation.getLatitude()) * (Math.PI / 180);
            SunCalculator sc = new SunCalculator(year, month, day, hour, minute, second, lng, lat);
            sc.calculate();

            int[] sunriseParts = SunCalculator.toTimeParts(sc.sunrise);
            int[] sunsetParts = SunCalculator.toTimeParts(sc.sunset);
            // The four sun views are looked up again before they are written.
            sunriseText = findViewById(R.id.txtSunrise);
            sunriseTextAlt = findViewById(R.id.txtSunrise1);
            sunsetText = findViewById(R.id.txtSunset);
            sunsetTextAlt = findViewById(R.id.txtSunset1);

            DateTime sunrise = toDefaultZone(buildSunDate(sunriseParts));
            sunriseText.setText(String.format("RISE %s", sunrise.toString(hourMinuteFormat)));
            sunriseTextAlt.setText(String.format("SUNRISE %s", sunrise.toString(hourMinuteFormat)));

            DateTime sunset = toDefaultZone(buildSunDate(sunsetParts));
            sunsetText.setText(String.format("SUNSET %s", sunset.toString(hourMinuteFormat)));
            sunsetTextAlt.setText(String.format("SUNSET %s", sunset.toString(hourMinuteFormat)));

        } catch (Exception ignored) {

        }
    }

    /**
     * Expects year, month, day, hour, minute and second in the first six slots; out-of-range parts
     * make Joda throw, which updateSunTimes catches.
     */
    private DateTime buildSunDate(int[] values) {
        return new DateTime(values[0], values[1], values[2],
                values[3], values[4], values[5], 0,
                DateTimeZone.UTC);
    }

    /**
     * Keeps the same instant in Joda's default zone; for example 05:30 UTC prints as 07:30 when
     * the default zone is UTC+2.
     */
    private DateTime toDefaultZone(DateTime source) {
        return new DateTime(source.getMillis());
    }

    /**
     * Lays out the capture state (maps, the alternate info block, the note as caption) before
     * takePicture, so the composite built in saveCapturedPhoto includes it. restoreCaptureView
     * undoes each of these steps.
     */
    @Override
    public void onNoteEntered(String note) {
        mapLayout.setAlpha(1.0f);
        infoSettingsLayoutAlt.setVisibility(View.VISIBLE);
        horizonArrow.setVisibility(View.GONE);
        screenShotName.setVisibility(View.VISIBLE);
        screenShotName.setText(note);

        // Snapshots arrive asynchronously and go into mapImage1/2, which are part of the drawn
        // layout; the picture is started without waiting for them.
        googleMap1.snapshot(bitmap -> showMapImage1(bitmap));
        googleMap2.snapshot(bitmap -> showMapImage2(bitmap));

        takePicture();
    }

    /**
     * The file name is the current epoch milliseconds plus .jpg. saveCapturedPhoto later writes
     * the composite under the public Pictures directory using the same folder and file name.
     */
    private void takePicture() {
        String folderName = getString(R.string.folder_name);
        String fileName = System.currentTimeMillis() + ".jpg";
        gpuImageView.saveToPictures(folderName, fileName, cameraRotation,
                file -> saveCapturedPhoto(folderName, fileName, file));
    }

    /**
     * Undoes hideCaptureOverlay and the layout changes of onNoteEntered. Clearing the map
     * bitmaps keeps old maps out of the next capture.
     */
    private void restoreCaptureView() {
        mapLayout.setAlpha(0f);
        bottomViews.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        bottomInfoSettings.setVisibility(View.VISIBLE);
        infoSettingsLayout.setVisibility(View.VISIBLE);

        infoSettingsLayoutAlt.setVisibility(View.INVISIBLE);
        timeInfoLayout.setVisibility(View.VISIBLE);
        horizonArrow.setVisibility(View.VISIBLE);

        hideScreenshotName();

        // These branches undo, case by case, the alpha changes in hideCaptureOverlay.
        if (sunMoonEnabled) {
            moonDivider.setAlpha(1);
            sunDivider.setAlpha(1);
        } else {
            sunIcon.setAlpha(0);
            moonIcon.setAlpha(0);
        }
        if (compassEnabled) {
            compassImage.setAlpha(1);
        } else {
            compassLayout.setAlpha(0);
            compassImage.setAlpha(1);
        }
        if (autoFocusEnabled) {
            autoFocusDoneView.setVisibility(View.VISIBLE);
        }

        mapImage1.setImageBitmap(null);
        mapImage2.setImageBitmap(null);
    }

    /**
     * Hides the controls and time block before rootLayout is drawn. The sun/moon and compass
     * branches are undone case by case in restoreCaptureView, and autofocus's done view is hidden
     * only when autofocus is on.
     */
    private void hideCaptureOverlay() {
        // Hide controls when taking screenshot
        bottomViews.setVisibility(View.GONE);
        timeInfoLayout.setVisibility(View.GONE);
        horizonArrow.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        bottomInfoSettings.setVisibility(View.GONE);

        // Hide indicators when taking screenshot
        if (sunMoonEnabled) {
            moonDivider.setAlpha(0);
            sunDivider.setAlpha(0);
        } else {
            sunIcon.setAlpha(1);
            moonIcon.setAlpha(1);
        }
        if (compassEnabled) {
            compassImage.setAlpha(0);
        } else {
            compassLayout.setAlpha(1);
            compassImage.setAlpha(0);
        }
        if (autoFocusEnabled) {
            autoFocusDoneView.setVisibility(View.GONE);
        }
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     * ARGB_8888 takes 4 bytes per pixel, so 1080x1920 needs 8,294,400 bytes.
     */
    public Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Needs both maps ready (not null-checked); places nothing while there is no location yet,
     * as when no fix was known at launch. ic_marker must be a bitmap
     * resource because it is cast to BitmapDrawable, and it is scaled to 60x60 px.
     */
    private void updateMapMarkers() {
        if (lastLocation == null) return;
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        MarkerOptions arrowMarker = new MarkerOptions();
        arrowMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_second));
        arrowMarker.position(latLng);
        // A marker is added on each call, with a built-in resource icon on the first map and the
        // scaled custom bitmap on the second.
        googleMap1.addMarker(arrowMarker);

        Drawable mapMarkerDrawable = getResources().getDrawable(R.drawable.ic_marker);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mapMarkerDrawable;
        Bitmap bitmapOld = bitmapDrawable.getBitmap();
        int newWidth = 60;
        int newHeight = 60;
        Bitmap mapMarkerBitmap = Bitmap.createScaledBitmap(bitmapOld, newWidth, newHeight, false);

        MarkerOptions mapMarker = new MarkerOptions();
        mapMarker.icon(BitmapDescriptorFactory.fromBitmap(mapMarkerBitmap));
        mapMarker.position(latLng);
        googleMap2.addMarker(mapMarker);

        // The first map's minimum zoom is set to its own maximum, which locks it fully zoomed in;
        // the second map cannot zoom out below 12.
        googleMap1.setMinZoomPreference(googleMap1.getMaxZoomLevel());
        googleMap1.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        googleMap2.setMinZoomPreference(12);
        googleMap2.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Only mapView1 passes this as its callback; mapView2 goes through onSecondMapReady.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap1 = map;
    }

    public void onSecondMapReady(GoogleMap map) {
        googleMap2 = map;
    }


    /**
     * Only wires views, controllers, preferences and ads; the camera, timers, sensor and location
     * updates start in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        computeScreenSize();

        RatingDialog.showRatingIfDue(this);

        // On a restore, the saved map bundle is handed to both map views.
        Bundle mapViewSaveState;
        if (savedInstanceState != null) {
            mapViewSaveState = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        } else {
            mapViewSaveState = null;
        }

        timeInfoLayout = findViewById(R.id.timeInfoLyt);
        mapView1 = findViewById(R.id.mapView1);
        mapImage1 = findViewById(R.id.mapViewImage1);
        mapView1.setDrawingCacheEnabled(true);
        mapView1.onCreate(mapViewSaveState);
        mapView1.getMapAsync(this);
        mapView2 = findViewById(R.id.mapView2);
        mapImage2 = findViewById(R.id.mapViewImage2);
        mapView2.setDrawingCacheEnabled(true);
        mapView2.onCreate(mapViewSaveState);
        mapView2.getMapAsync(map -> onSecondMapReady(map));
        cameraGrid = findViewById(R.id.cameraGrid);
        zoomSlider = findViewById(R.id.zoomSlider);
        lightSlider = findViewById(R.id.lightSlider);

        infoLayout = findViewById(R.id.layInfo);
        autoFocusDoneView = findViewById(R.id.autoFocusDoneView);
        bottomViews = findViewById(R.id.bottomViews);
        bottomInfoSettings = findViewById(R.id.bottomInfoSettings);
        compassLayout = findViewById(R.id.imgCompassLay);
        compassImage = findViewById(R.id.imgCompass);
        compassNorthImage = findViewById(R.id.imgCompassN);
        focusButton = findViewById(R.id.focusBtn);
        sunMoonButton = findViewById(R.id.soonMoonBtn);
        compassButton = findViewById(R.id.compassBtn);
        settingsButton = findViewById(R.id.btnSettings);
        exposureText = findViewById(R.id.txtExposure);
        infoText = findViewById(R.id.txtInfo);
        zoomText = findViewById(R.id.txtZoom);
        animView = findViewById(R.id.viewAnim);
        rootLayout = findViewById(R.id.layRoot);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        focusImage = findViewById(R.id.imgFocus);
        flashIcon = findViewById(R.id.flashIcon);
        gridButton = findViewById(R.id.btnGrid);
        captureButton = findViewById(R.id.btnCapture);
        galleryImage = findViewById(R.id.imgGallery);
        switchCameraButton = findViewById(R.id.btnSwitchCamera);

        addressText = findViewById(R.id.txtAddress);
        addressTextAlt = findViewById(R.id.txtAddress1);

        latText = findViewById(R.id.txtLat);
        latTextAlt = findViewById(R.id.txtLat1);

        lngText = findViewById(R.id.txtLng);
        lngTextAlt = findViewById(R.id.txtLng1);

        gmtText = findViewById(R.id.txtGMTTime);
        gmtTextAlt = findViewById(R.id.txtGMTTime1);

        bearingText = findViewById(R.id.txtBearing);
        bearingTextAlt = findViewById(R.id.txtBearing1);

        altitudeText = findViewById(R.id.txtAltitude);
        altitudeTextAlt = findViewById(R.id.txtAltitude1);

        timeText = findViewById(R.id.txtTime);
        timeTextAlt = findViewById(R.id.txtTime1);

        dateText = findViewById(R.id.txtDate);
        dateTextAlt = findViewById(R.id.txtDate1);

        coordinateTypeText = findViewById(R.id.coordinateType);
        coordinateTypeTextAlt = findViewById(R.id.coordinateType1);

        coordinatesLayout = findViewById(R.id.coordinatesLayout);

        sunsetText = findViewById(R.id.txtSunset);
        sunsetTextAlt = findViewById(R.id.txtSunset1);
        sunriseText = findViewById(R.id.txtSunrise);
        sunriseTextAlt = findViewById(R.id.txtSunrise1);

        infoSettingsLayout = findViewById(R.id.layInfoSettings);
        infoSettingsLayoutAlt = findViewById(R.id.layInfoSettings1);

        landscapeImage = findViewById(R.id.imgLand);
        captureLayout = findViewById(R.id.captureLayout);
        screenShotName = findViewById(R.id.screenShotName);

        sunDivider = findViewById(R.id.divSun);
        moonDivider = findViewById(R.id.divMoon);

        sunIcon = findViewById(R.id.icSun);
        moonIcon = findViewById(R.id.icMoon);

        mapLayout = findViewById(R.id.mapLayout);

        tempText = findViewById(R.id.txtTemp);
        tempTextAlt = findViewById(R.id.txtTemp1);
        highTempText = findViewById(R.id.highTemp);
        highTempTextAlt = findViewById(R.id.highTemp1);
        lowTempText = findViewById(R.id.lowTemp);
        lowTempTextAlt = findViewById(R.id.lowTemp1);
        tempUnitText = findViewById(R.id.celsiusSymbol);
        tempUnitTextAlt = findViewById(R.id.celsiusSymbol1);

        horizonArrow = findViewById(R.id.imgHorizonArrow);


        gridButton.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        galleryImage.setOnClickListener(this);
        focusButton.setOnClickListener(this);

        sunMoonButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);

        settingsButton.setOnClickListener(this);

        // The compass controller gets the sun and moon icons and dividers as its dots and needles,
        // so the sun/moon toggle and the capture code change views the controller also draws.
        compassController = new CompassController(this);
        compassController.setCompassView(compassLayout);
        compassController.setTextViews(findViewById(R.id.txtAzimute),
                findViewById(R.id.txtAzimute1),
                findViewById(R.id.txtHeadingSymbol),
                findViewById(R.id.txtHeadingSymbol1)
        );
        compassController.setSunriseDot(sunIcon);
        compassController.setSunsetDot(moonIcon);
        compassController.setNeedles(sunDivider, moonDivider);

        // Setup geocoding functionality.
        geocoder = new Geocoder(this, Locale.getDefault());

        // Setup location features.
        connectLocationClient();
        // The availability check above only reports back after onCreate has returned, so these
        // requests are built by the time fetchLastLocation uses them.
        buildLocationRequest();
        buildLocationSettingsRequest();

        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraController = new CameraController(this);
        switchCameraButton.setOnClickListener(this);
        // The switch button is hidden but still clickable in layout terms when there are fewer
        // than two cameras.
        if (cameraController.cameraCount < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        zoomSlider.setOnSeekBarChangeListener(zoomListener);

        lightSlider.setOnSeekBarChangeListener(lightListener);

        // Each key and default here must match savePreferences; missing keys give grid, autofocus,
        // sun/moon and compass on, and zoom 1.0.
        showGrid = PreferenceStore.getBoolean(this, "show_grid", true);

        zoomLevel = PreferenceStore.getFloat(this, "currentZoom", 1.0f);
        currentScale = PreferenceStore.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = PreferenceStore.getBoolean(this, "autoFocusEnabled", true);
        sunMoonEnabled = PreferenceStore.getBoolean(this, "soonMoonEnabled", true);
        compassEnabled = PreferenceStore.getBoolean(this, "compassEnabled", true);

        cameraController.loadSettings(this);

        gridButton.setSelected(!showGrid);

        focusButton.setText(autoFocusEnabled ? "ON" : "OFF");

        compassLayout.setAlpha(compassEnabled ? 1 : 0);
        moonDivider.setVisibility(sunMoonEnabled ? View.VISIBLE : View.GONE);
        sunDivider.setVisibility(sunMoonEnabled ? View.VISIBLE : View.GONE);
        sunIcon.setAlpha(sunMoonEnabled ? 1 : 0);
        moonIcon.setAlpha(sunMoonEnabled ? 1 : 0);

        if (autoFocusEnabled) {
            // The done indicator shows after 1 s; showAutoFocusDone checks the flag again in case
            // it was toggled during the delay.
            new Handler().postDelayed(() -> showAutoFocusDone(), 1000);
        } else {
            autoFocusDoneView.setVisibility(View.GONE);
        }

        updateGridVisibility();

        WeatherManager.getInstance().addListener(weatherListener);

        // When the app was already set up, the 60 s ad limit starts now, so no ad appears right
        // after this screen opens.
        if (NVApplication.getInstance().initialized) {
            lastAdTime = System.currentTimeMillis();
        }

        // Ads are loaded only when the consent state allows ad requests.
        if (UserMessagingPlatform.getConsentInformation(this).canRequestAds()) {
            loadInterstitialAd();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, new IntentFilter(NVApplication.showAdKey));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeatherManager.getInstance().removeListener(weatherListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        mapView1.onDestroy();
        mapView2.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView1.onLowMemory();
        mapView2.onLowMemory();
    }

    private void hideScreenshotName() {
        screenShotName.setVisibility(View.GONE);
        screenShotName.setText("");
    }

    private void showAutoFocusDone() {
        if (autoFocusEnabled) {
            autoFocusDoneView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A capture is retried only when a preview exists, that is, after onResume has built one.
     */
    private void retryCaptureIfReady() {
        if (gpuImageView != null) {
            startCaptureSequence();
        }
    }

    /**
     * S_V2 is API 32. Up to that level the write-storage permission is needed, and from API 33
     * READ_MEDIA_IMAGES is needed. Request code 100 is matched in onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, 100);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                }, 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        // An empty result array leaves allGranted true, so it leads to the retry branch.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (requestCode == 100) {
            if (allGranted) {
                new Handler().postDelayed(() -> retryCaptureIfReady(), 1000);
            } else {
                infoText.setText(getString(R.string.capture_permission));
                infoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The focus result is not used; the note dialog opens either way.
     */
    private void onFocusCompleted(boolean success, Camera camera) {
        // Focus completed or failed — proceed with capturing the photo
        showNoteDialog();
    }

    private void onLocationSettingsResult(Task<?> result) {
        try {
            // getResult throws an ApiException when the location settings do not meet the request;
            // otherwise updates start.
            result.getResult(ApiException.class);
            requestLocationUpdates();
        } catch (ApiException ex) {
            switch (ex.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    ResolvableApiException resolvable = (ResolvableApiException) ex;
                    try {
                        // Opens the system dialog to change location settings with request code 1;
                        // a failure to send it is rethrown unchecked.
                        resolvable.startResolutionForResult(MainActivity.this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    break;
            }
        }
    }

    /**
     * Decodes the filtered frame and, for 90 or 270 degrees, turns it back by -cameraRotation,
     * which swaps width and height. The frame is shown in landscapeImage while the overlay is
     * hidden, rootLayout is drawn, and the view is restored. The composite is written as a
     * quality-100 JPEG; an IOException ends the method before the gallery or media store are
     * updated.
     */
    private void saveCapturedPhoto(String folderName, String fileName, File frameFile) {
        Matrix matrix = new Matrix();
        Bitmap frame = BitmapFactory.decodeFile(frameFile.getAbsolutePath());
        if (cameraRotation != 0 && cameraRotation != 180) {
            matrix.postRotate(-cameraRotation);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
        landscapeImage.setImageBitmap(frame);
        hideCaptureOverlay();
        Bitmap composite = captureViewBitmap(rootLayout);
        restoreCaptureView();
        landscapeImage.setImageBitmap(null);

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(directory, folderName + "/" + fileName);
        try {
            // mkdirs returns false when the folder already exists, which is fine here.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            composite.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The photo is added to the gallery list before the thumbnail refresh, so the thumbnail
        // picks up the new file and flashes.
        PhotoGallery.getInstance().addPhoto(file);
        updateGalleryImage(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,
                getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DESCRIPTION,
                getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lower-cased parent path, and the bucket name is the
        // lower-cased folder name.
        values.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName().toLowerCase(Locale.US));
        values.put("_data", file.getAbsolutePath());
        scanSavedImage(file, values);
    }

    /**
     * Inserts a media row and asks the scanner for the file; failures in either are ignored and
     * leave the file on disk.
     */
    private void scanSavedImage(File imagePath, ContentValues values) {
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            MediaScannerConnection.scanFile(this, new String[]{imagePath.getAbsolutePath()}, null,
                    (path, uri) -> MainActivity.onMediaScanned(path, uri));
        } catch (Exception ignored) {
        }
    }

    /**
     * Tap-to-focus works only while autofocus is off. The rect is the touch size centred on the
     * point; for example x 500, y 800 with a 40 by 30 touch gives (480, 785, 520, 815). Returning
     * false leaves the event to other handlers.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!autoFocusEnabled) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float x = event.getX();
                float y = event.getY();
                float touchMajor = event.getTouchMajor();
                float touchMinor = event.getTouchMinor();
                Rect touchRect = new Rect(
                        (int) (x - touchMajor / 2),
                        (int) (y - touchMinor / 2),
                        (int) (x + touchMajor / 2),
                        (int) (y + touchMinor / 2));
                setFocusArea(touchRect, new Point((int) rawX, (int) rawY));
            }

        }
        return false;
    }


    /**
     * Inserted at index 0 so it sits behind every other child of rootLayout.
     */
    private void setupCameraPreview() {
        gpuImageView = new GPUImageView(this);
        ConstraintLayout.LayoutParams previewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(gpuImageView, 0, previewParams);
        cameraController.setPreviewView(gpuImageView);

        gpuImageView.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
    }

    /**
     * The hardware takes the zoom step found by findZoomIndex. Only at the last step does the GPU
     * make up the rest: with ratios 100 to 400 and zoomLevel 8, index 5 (4.0x) leaves a scale of 8
     * / 4 = 2.0. Below the last step the GPU scale stays 1.0, so 2.5 with a step of 2.0 at index 3
     * uses 2.0x hardware zoom only.
     */
    void updateZoom() {

        currentScale = zoomLevel;
        try {
            Camera.Parameters params = getCamera().getParameters();
            if (params.isZoomSupported()) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // An empty list is treated as a single 1.0x step, which is the last one, so all of
                // the zoom goes to the GPU.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int zoomIndex = findZoomIndex(zoomRatios);
                if (params.getZoom() != zoomIndex) {
                    params.setZoom(zoomIndex);
                    getCamera().setParameters(params);
                }
                if (zoomIndex < (zoomRatios.size() - 1)) {
                    currentScale = 1.0f;
                } else {
                    float hardwareZoom = (((float) zoomRatios.get(zoomIndex)) / 100.0f);
                    currentScale = zoomLevel / hardwareZoom;
                }
            }
        } catch (Exception ignored) {
        }

        // This runs even when the camera call failed or zoom is unsupported. currentScale then
        // stays the full zoom, as set above. transformFilter is null
        // until setupGpuFilters has run.
        float[] transform = new float[16];
        android.opengl.Matrix.setIdentityM(transform, 0);
        // A uniform scale on all three axes enlarges the preview about its centre.
        android.opengl.Matrix.scaleM(transform, 0, currentScale, currentScale, currentScale);
        if (transformFilter != null) {
            transformFilter.setTransform3D(transform);
        }

        // The label shows the requested zoom to one decimal, for example 2.5x, not the hardware
        // step.
        zoomText.setText(String.format(Locale.US, "%.1fx", zoomLevel));
    }

    /**
     * Returns the first step whose bracket holds zoomLevel, with both ends inclusive, so exactly
     * 1.2 between 100 and 120 gives index 0. A zoom past the last ratio gives the last index.
     */
    private int findZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double lower = ((double) zoomRatios.get(i)) / 100.0;
            double upper = ((double) zoomRatios.get(i + 1)) / 100.0;
            if (lower <= zoomLevel && zoomLevel <= upper) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }


    /**
     * flashOn and the icon change only after the camera accepts torch mode; an error leaves both
     * as they were.
     */
    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters p = getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(p);
                flashOn = true;
                flashIcon.setSelected(true);
            } catch (Exception e) {

            }
        }
    }

    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters p = getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(p);
                flashOn = false;
                flashIcon.setSelected(false);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Used both for motion and for taps, so either one starts the 1 s debounce in the refresh
     * timer.
     */
    private void markFocusRequested() {
        focusPending = true;
        focusTime = new Date().getTime();
    }

    /**
     * Maps view pixels to the camera's -1000..1000 space with integer maths; for example left 480
     * in a 1000 px wide view gives 480 * 2000 / 1000 - 1000 = -40. It sets auto focus mode, which
     * lets autoFocusCamera run on the next due tick. The indicator is placed by raw screen
     * position. markFocusRequested runs even after an error or when the camera has no focus areas.
     */
    private void setFocusArea(Rect rect, Point screen) {
        if (getCamera() == null) {
            return;
        }
        try {
            focusHandler.removeCallbacks(hideFocusRunnable);
            focusImage.setImageResource(R.drawable.focus);
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.getMaxNumFocusAreas() != 0) {
                // Map view coordinates to the camera's -1000..1000 focus area space
                Rect focusArea = new Rect();
                focusArea.set(rect.left * 2000 / gpuImageView.getWidth() - 1000,
                        rect.top * 2000 / gpuImageView.getHeight() - 1000,
                        rect.right * 2000 / gpuImageView.getWidth() - 1000,
                        rect.bottom * 2000 / gpuImageView.getHeight() - 1000);

                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusArea, 1000));

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusAreas);

                getCamera().setParameters(parameters);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(screen.x - focusImage.getWidth() / 2, screen.y - focusImage.getHeight() / 2, 0, 0);

                focusImage.setVisibility(View.VISIBLE);
                focusImage.setLayoutParams(params);
            }
        } catch (Exception e) {
            focusImage.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(hideFocusRunnable, 1000);
        }
        markFocusRequested();
    }


    /**
     * Runs only in auto or macro focus mode, and only then clears focusPending; in other modes the
     * flag stays set and the timer tries again every 500 ms.
     */
    private void autoFocusCamera() {
        if (getCamera() != null) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                String focusMode = params.getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            onAutoFocusResult(success, camera);
                        }
                    });

                    focusPending = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets 50% exposure and 1x zoom; with a -12..12 range, the 50% maps to compensation 1, as
     * traced in updateExposure.
     */
    public void onResetClicked(View view) {
        exposurePercent = 50;
        zoomLevel = 1.0f;
        updateZoom();
        updateExposure();
    }

    /**
     * The indicator shows the result for 1 s and is then hidden.
     */
    private void onAutoFocusResult(boolean success, Camera camera) {
        focusImage.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
        focusHandler.postDelayed(hideFocusRunnable, 1000);
    }

    /**
     * Called on the geocode worker thread; without an active or connecting network, reverseGeocode
     * returns an empty string.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Takes latitude and longitude as its two parameters; the lookup runs on a pool thread, and
     * onPostExecute hands the text to displayAddress on the main thread.
     */
    public class ReverseGeocodeTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... params) {
            return reverseGeocode(params);
        }

        @Override
        protected void onPostExecute(String address) {
            displayAddress(address);
        }

        public String reverseGeocode(Double... params) {

            if (!isNetworkAvailable()) {
                return "";
            }

            Double latitude = params[0];
            Double longitude = params[1];

            String addressStr = "";
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses == null || addresses.size() == 0) {
                    return "";
                }
                Address address = addresses.get(0);

                String streetAddress = address.getAddressLine(0);
                String state = address.getAdminArea();
                String city = address.getLocality();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();

                if (streetAddress != null && streetAddress.length() > 0 && !streetAddress.contentEquals("Unnamed Road")) {
                    addressStr += streetAddress;
                } else {
                    if (state != null && state.length() > 0) {
                        addressStr += state;
                        addressStr += ", ";
                    }
                    if (city != null && city.length() > 0) {
                        addressStr += city;
                        addressStr += ", ";
                    }
                    if (country != null && country.length() > 0) {
                        addressStr += country;
                        addressStr += ", ";
                    }
                    if (postalCode != null && postalCode.length() > 0) {
                        addressStr += postalCode;
                        addressStr += ", ";
                    }
                    // Drop the trailing ", "
                    if (addressStr.length() > 0) {
                        addressStr = addressStr.substring(0, addressStr.length() - 2);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return addressStr;
        }

        public void displayAddress(String address) {
            super.onPostExecute(address);
            // Cleared before the null check so the next location can start a geocode even when the
            // views are missing.
            geocodeReady = true;
            if (addressText == null || addressTextAlt == null) {
                return;
            }

            if (address.length() > 0) {
                addressTextAlt.setText(address);
                addressText.setText(address);
                addressText.setVisibility(View.VISIBLE);
                addressTextAlt.setVisibility(View.VISIBLE);
            } else {
                // An empty result keeps the last address on screen; the views are hidden only when
                // both are already empty.
                if (addressText.getText().length() == 0 && addressTextAlt.getText().length() == 0) {
                    addressText.setVisibility(View.GONE);
                    addressTextAlt.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showMapImage1(Bitmap result) {
        mapImage1.setImageBitmap(result);
    }

    private void showMapImage2(Bitmap result) {
        mapImage2.setImageBitmap(result);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer values
        float x = event.values[0];
        // Values are m/s² on the device axes, as the platform's accelerometer reports them.
        float y = event.values[1];
        float z = event.values[2];

        if (!sensorInitialized) {
            lastSensorX = x;
            lastSensorY = y;
            lastSensorZ = z;
            sensorInitialized = true;
        }

        // Calculate difference manually
        float deltaX = Math.abs(lastSensorX - x);
        // A change above 0.5 on any axis between two readings asks for focus; for example x moving
        // from 0.1 to 0.7 gives 0.6. Because the baseline moves with each event, a slow drift
        // under 0.5 per event never asks for focus.
        float deltaY = Math.abs(lastSensorY - y);
        float deltaZ = Math.abs(lastSensorZ - z);
        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            markFocusRequested();
        }
        // Update lastValues for next round
        lastSensorX = x;
        lastSensorY = y;
        lastSensorZ = z;
    }

    @Override
    public void onSuccess(Void result) {
        // Runs when the Play services availability check from connectLocationClient succeeds.
        fetchLastLocation(result);
    }

    /**
     * The SeekBar callbacks stay empty; the sliders report through zoomListener and lightListener.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * checkSelfPermission returns only granted or denied, so camera and both location permissions
     * must all be granted. Otherwise PermissionsActivity opens and this one finishes. A camera
     * open failure shows a toast and skips the rest of the resume, including the map and preview
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        focusImage.setVisibility(View.GONE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
            // Setting 0 gives 24-hour time with seconds and any other value 12-hour time with
            // AM/PM; the GMT line uses the same choice in the UTC zone.
            dateFormat.applyPattern(SettingsStore.getInstance().dateFormatType == 0 ? "MM.dd.yyyy" : "dd.MM.yyyy");
            timeFormat.applyPattern(SettingsStore.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
            utcTimeFormat.applyPattern(SettingsStore.getInstance().timeFormatType != 0 ? "hh:mm a" : "HH:mm:ss");
            utcTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            startTimers();
            try {
                setupCameraPreview();
                cameraController.openCamera();
            } catch (Exception e) {
                Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
                return;
            }
            syncExposureFromCamera();
            setupGpuFilters();
            compassController.start();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            if (locationCallback == null) {
                // Created once and kept across pauses, so stopLocationUpdates and
                // requestLocationUpdates pass the same object. In a batch, each location is shown
                // in turn and the last one stays in lastLocation.
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        super.onLocationResult(result);
                        for (int i = 0; i < result.getLocations().size(); i++) {
                            lastLocation = result.getLocations().get(i);
                            updateLocationDisplay();
                            pushLocationToCompass();
                        }
                    }
                };
            }
            requestLocationUpdates();
            updateGalleryImage(false);
            PhotoGallery.getInstance().loadPhotos();
            pushLocationToCompass();
            updateLocationDisplay();
            // The screen-on flag is applied on each resume, so a change made in settings takes
            // effect on return.
            if (SettingsStore.getInstance().keepScreenOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mapView1.onResume();
            mapView2.onResume();
            if (gpuImageView != null) {
                gpuImageView.onResume();
            }
            return;
        }
        startActivity(new Intent(this, PermissionsActivity.class));
        finish();
    }

    /**
     * The torch is turned off before releasing the camera, because it needs the camera's
     * parameters; preferences are saved last.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopTimers();
        stopLocationUpdates();
        compassController.stop();

        turnFlashOff();

        if (recording) {
            recording = false;
            secondaryFilter.destroy();
        }

        sensorManager.unregisterListener(MainActivity.this);
        cameraController.releaseCamera();
        if (gpuImageView != null) {
            gpuImageView.onPause();
            rootLayout.removeView(gpuImageView);
        }
        savePreferences();
    }

    /**
     * Both map views write into the one bundle that onCreate hands back to both.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView1.onSaveInstanceState(mapViewBundle);
        mapView2.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView1.onStart();
        mapView2.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView1.onStop();
        mapView2.onStop();
    }

    /**
     * Target of the media scan completion callback; it takes no action.
     */
    public static void onMediaScanned(String path, Uri uri) {
    }
}
