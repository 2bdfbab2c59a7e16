/*
 * Checks three MainActivity behaviours that span launches and threads: the rating prompt,
 * interstitial ads that hold back the screen the user asked for, and crash logging. The static
 * start helper launches the app through Device and returns the rating dialog only if it is
 * showing. Prompt state lives in SharedPreferences and survives between starts within a test, so
 * each test relies on the order of its own starts. Ads are limited by MainActivity.lastAdTime,
 * which the test moves back by a minute, and by SettingsStore.adsRemoved.
 */
package com.cymeza.notcampro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import crash.CrashLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import quatenix.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class RatingAdsCrashTest {
    /**
     * Static so the helpers can reach it; each start() replaces it with the newest MainActivity.
     */
    static MainActivity main;

    /** Starts the app; the rating prompt if it shows, else null. */
    static AlertDialog start() throws Exception {
        main = Device.follow(Device.launch());
        // The latest alert may be left over from an earlier start and already dismissed, which is
        // why isShowing is checked too.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt != null && prompt.isShowing() ? prompt : null;
    }

    static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Runs the work that the click posted before the dialog is expected to be closed.
        Device.idle();
        assertTrue(!prompt.isShowing());
    }

    /** From the third start, once three days have passed since the first. */
    @Test
    public void ratingPromptAsksUntilRatedOrDeclined() throws Exception {
        Device.setUp(true);
        // The first three starts show no prompt, because the stored first-launch date is still
        // recent.
        for (int i = 0; i < 3; i++) {
            assertNull(start());
        }
        // Backdates the first launch by 4 × 86,400,000 ms, four days, so the next start meets both
        // the count and the age conditions.
        Device.app().getSharedPreferences("com.voids.notcampro", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        press(start(), AlertDialog.BUTTON_NEUTRAL); // Remind me later
        press(start(), AlertDialog.BUTTON_NEGATIVE); // No, thanks
        // After No, thanks, later starts stay silent.
        assertNull(start());

        // Each pass clears dontshowagain so Rate is offered again. With checkActivities(true), an
        // intent that no app can handle is refused, so the first pass stands for a phone without a
        // store.
        for (boolean store : new boolean[]{false, true}) {
            Device.app().getSharedPreferences("com.voids.notcampro", Context.MODE_PRIVATE).edit()
                    .putBoolean("dontshowagain", false).commit();
            shadowOf(Device.app()).checkActivities(!store); // without an app store, Rate only closes
            press(start(), AlertDialog.BUTTON_POSITIVE); // Rate
        }
        // Only the second pass, with activities no longer checked, leaves the market intent in the
        // queue.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.voids.notcampro", store.getDataString());
        assertNull(start());
    }

    /** An ad at most once a minute, never with ads removed; the screen asked for opens after it. */
    @Test
    public void adsWaitBeforeTheScreenAskedFor() throws Exception {
        Device.setUp(true);
        start();
        main.findViewById(R.id.imgGallery).performClick();
        Device.idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // While the ad shows, the gallery must not have been started yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        ad.dismiss();
        Device.idle();
        // Dismissing the ad is what lets the gallery open.
        assertEquals("== GalleryActivity\n  btnClose: Close\n  Gallery\n  Ad\n", Device.screen(Device.follow(main)));
        main.findViewById(R.id.imgGallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second click inside the minute opens the gallery straight away and creates no new
        // dialog.
        assertSame(ad, ShadowDialog.getLatestDialog());

        // Moving lastAdTime back by 61,000 ms is more than a minute, so only adsRemoved can stop
        // the next ad.
        main.lastAdTime -= 61000; // a minute on (the app reads the wall clock)
        SettingsStore.getInstance().adsRemoved = true;
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(NVApplication.showAdKey));
        Device.idle();
        // The same dialog is still the latest, so neither the click nor the broadcast showed an
        // ad.
        assertSame(ad, ShadowDialog.getLatestDialog());
        SettingsStore.getInstance().adsRemoved = false;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(NVApplication.showAdKey));
        Device.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A closed main screen (as after a rotation) no longer answers the showAd broadcast. */
    @Test
    public void closedScreenShowsNoMoreAds() throws Exception {
        Device.setUp(true);
        // A first MainActivity goes through its whole lifecycle to destroy before the live one
        // starts.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        start();
        int shown = ShadowDialog.getShownDialogs().size();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(NVApplication.showAdKey));
        Device.idle();
        // Exactly one more dialog is expected; a second would mean the destroyed screen still
        // answered.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Logged, then handed to the handler that was there before (on a phone, the one that ends the app). */
    @Test
    public void backgroundCrashesReachTheLogThenThePreviousHandler() throws Exception {
        Device.setUp(true);
        Throwable[] previous = new Throwable[1];
        // The catching handler is installed before the app's onCreate runs again, so it is the
        // handler the app finds and passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous[0] = e);
        Device.app().onCreate();
        start();
        RuntimeException crash = new IllegalStateException("background");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join waits for the thread to end, and by then its uncaught-exception handler has run.
        thread.join();
        assertSame(crash, ShadowLog.getLogsForTag(CrashLogger.TAG).get(0).throwable);
        assertSame(crash, previous[0]);
    }
}
