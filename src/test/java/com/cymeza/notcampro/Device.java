package com.cymeza.notcampro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a phone gives the app (a back and a front camera with zoom, exposure and flash, granted
 * permissions, GPS fixes), how it starts activities, and what its screen shows. Shared by the
 * start (Start) and the tests.
 */
public final class Device {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_MEDIA_IMAGES};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Cameras, flash, an enabled GPS with a first fix (the sample place of the app's coordinate
     * formats); the permissions only when granted is true.
     */
    public static void setUp(boolean granted) {
        // Robolectric keeps camera parameters, and the JVM the local broadcast manager (with the
        // receivers of earlier tests), between tests: start from a new device and process.
        ShadowCamera.clearCameraInfo();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        // As on a phone, Pictures and Download lie in the external storage (FileProvider's root);
        // the provider keeps its roots in a static, so it is set up again on them.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.buildContentProvider(FileProvider.class).create(app().getPackageManager().resolveContentProvider("com.cymeza.notcampro.provider", 0));
        sendFix(fix(38.959390, -95.265483, 300, 45));
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters p = camera.getParameters();
        p.set("zoom-supported", "true");
        p.set("zoom-ratios", "100,150,200,400");
        p.set("max-zoom", "3");
        p.set("zoom", "0");
        p.set("min-exposure-compensation", "-12");
        p.set("max-exposure-compensation", "12");
        p.set("focus-mode-values", "auto,continuous-picture");
        p.set("flash-mode-values", "off,torch");
        camera.setParameters(p);
        camera.release();
    }

    public static Location fix(double latitude, double longitude, double altitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        location.setAccuracy(5);
        return location;
    }

    /** Fixes closer than the request's 5 s minimum interval are dropped, so the clock moves on. */
    public static void sendFix(Location location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity of the manifest, started as Android would start it. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last, or returns null. */
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Clicks a button of the main screen and follows it, past the interstitial when one shows. */
    public static <T extends Activity> T open(Activity main, int button) throws ClassNotFoundException {
        main.findViewById(button).performClick();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
            idle();
        }
        return follow(main);
    }

    /** The text of one of the activity's TextViews. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts on the screen: each shown TextView of the activity and of the top dialog. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            out.append("  ").append(id).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
