/*
 * Starts shared services once per process and tracks whether an activity is in front. onCreate
 * stores itself in the static instance that getAppContext returns, and puts a crash logger ahead
 * of the previous uncaught-exception handler. It then loads settings, configures the image loader
 * with memory and disk caching, initializes WeatherApi and loads the PhotoGallery, in that order.
 * Last, it registers itself for activity lifecycle callbacks so that inForeground follows every
 * resume and pause.
 */
package com.cymeza.notcampro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import crash.CrashLogger;

import quatenix.PhotoGallery;
import quatenix.SettingsStore;

import weather.WeatherApi;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static NVApplication instance;

    public static String showAdKey = "showAd";

    public static boolean inForeground;
    public static CrashLogger crashLogger;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static NVApplication getInstance() {
        return instance;
    }

    public static boolean isInForeground() {
        return NVApplication.inForeground;
    }

    /**
     * Reads the string two hex digits at a time and turns each pair into one char code. A trailing
     * odd digit is dropped, so "414" gives "A". Input that is not hex throws
     * NumberFormatException.
     */
    public static String decodeHex(String hexStr) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexStr.length() - 1; i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    public static void onUncaughtException(Thread thread, Throwable exception) {
        NVApplication.crashLogger.log(exception);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that startup code further down can reach the context through getAppContext.
        NVApplication.instance = this;
        NVApplication.crashLogger = new CrashLogger();
        // Every uncaught exception on any thread goes to crashLogger.log, then to the handler that
        // was there before, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            NVApplication.onUncaughtException(thread, exception);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, exception);
            }
        });
        SettingsStore.getInstance().load();
        // Uses the ic_def drawable while loading, for empty URIs and on failure, and honours EXIF
        // orientation. The disk cache of 52428800 bytes is 50 MB.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ic_def).showImageForEmptyUri(R.drawable.ic_def).showImageOnFail(R.drawable.ic_def).considerExifParams(true);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options.build()).diskCacheSize(52428800).build();
        ImageLoader.getInstance().init(config);
        WeatherApi.init(this.getApplicationContext());
        PhotoGallery.getInstance().loadPhotos();
        this.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on every resume and cleared on every pause, so the flag reflects whichever of the
        // two events happened last.
        NVApplication.inForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NVApplication.inForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean initialized = false;
}
