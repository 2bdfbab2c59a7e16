/*
 * Checks that choices made in SettingsActivity reach MainActivity. The flags hide their overlays
 * and stay off after the store is reloaded, date and time formats change after a resume, the
 * coordinate chooser marks one row and sets the main screen's format, and the data-binding mapper
 * gives the right binding for a layout tag. The main helper launches the app, gives the geocoder
 * an address, runs lookups at once and sends a fix, so every overlay has content before a setting
 * is changed. The resume helper pauses and resumes an activity so it reads the settings again.
 */
package com.cymeza.notcampro;

import static com.cymeza.notcampro.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import bindings.ActivitySettingsBinding;
import quatenix.SettingsStore;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static MainActivity main() throws Exception {
        Device.setUp(true);
        MainActivity main = Device.follow(Device.launch());
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street");
        // The canned address is set before the fix, so the address overlay has text to hide later.
        shadowOf((Geocoder) ReflectionHelpers.getField(main, "geocoder")).setFromLocation(Collections.singletonList(address));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The fix is at altitude 300 m, course 45°.
        Device.sendFix(Device.fix(38.959390, -95.265483, 300, 45));
        return main;
    }

    /** btnSettings, past the interstitial when one shows. */
    static SettingsActivity settings(MainActivity main) throws Exception {
        return Device.open(main, R.id.btnSettings);
    }

    static void resume(Activity activity) {
        // A pause followed by a resume triggers the activity's onResume, where the tests expect
        // new settings to be applied.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        Device.idle();
    }

    @Test
    public void flagsTurnedOffHideTheirOverlaysAndStayOffAfterRestart() throws Exception {
        MainActivity main = main();
        SettingsActivity settings = settings(main);
        // Each pair is a switch and the overlay view it controls. Keep-screen-on has no view (0),
        // and the loops stop at index 6, so that 0 is never looked up.
        int[][] flags = {{R.id.swTime, R.id.txtTime}, {R.id.swDate, R.id.txtDate}, {R.id.swGmtTime, R.id.txtGMTTime},
                {R.id.swAddress, R.id.txtAddress}, {R.id.swCoordinates, R.id.coordinatesLayout},
                {R.id.swSunsetSunrise, R.id.txtSunrise}, {R.id.swKeepScreenOn, 0}};
        for (int i = 0; i < 6; i++) {
            settings.findViewById(flags[i][0]).performClick();
            // Time, date and GMT views change when the main looper runs a second on. The other
            // overlays change only on the next fix.
            if (i < 3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } else {
                Device.sendFix(Device.fix(38.959390, -95.265483, 300, 45));
            }
            for (int j = 0; j < 6; j++) {
                // After switch i is turned off, overlays 0 through i must be hidden and the later
                // ones still shown. The message "i/j" names the failing pair.
                assertEquals(i + "/" + j, j > i, main.findViewById(flags[j][1]).getVisibility() == View.VISIBLE);
            }
        }
        // Keep-screen-on starts enabled on the main window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        settings.findViewById(R.id.swKeepScreenOn).performClick();
        resume(main);
        // Turning it off takes effect only through the resume, which clears the window flag.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Dropping the singleton and loading again reads the stored values back. The one-second
        // idle gives the clock a chance to redraw txtTime, which must still be hidden.
        SettingsStore.instance = null;
        SettingsStore.getInstance().load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.txtTime).getVisibility());
        SettingsActivity again = settings(main);
        // All seven switches must come back unchecked from the reloaded store, keep-screen-on
        // included.
        for (int[] flag : flags) {
            assertFalse(((CompoundButton) again.findViewById(flag[0])).isChecked());
        }
    }

    @Test
    public void dayFirstDateAnd12HourTimeShowOnMainAfterItResumes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone at UTC+5:30 makes local and GMT times differ. The JVM-wide default is restored in
        // finally so other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity main = main();
            SettingsActivity settings = settings(main);
            settings.findViewById(R.id.rbDateDayFirst).performClick();
            settings.findViewById(R.id.rbTime12).performClick();
            resume(main);
            Date now = new Date();
            SimpleDateFormat gmt = new SimpleDateFormat("hh:mm a", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Worked format: the local part looks like "WEDNESDAY 15.01.2025" and "LOC" followed
            // by a 12-hour time, upper-cased. The GMT part is the same clock read in UTC.
            assertEquals(new SimpleDateFormat("EEEE dd.MM.yyyy|'LOC'hh:mm a", Locale.US).format(now).toUpperCase(Locale.US)
                    + "|GMT" + gmt.format(now), text(main, R.id.txtDate) + "|" + text(main, R.id.txtTime) + "|" + text(main, R.id.txtGMTTime));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void chosenCoordinateFormatIsTheOnlyMarkedRowAndTheMainScreensFormat() throws Exception {
        MainActivity main = main();
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.layCoordFormat).performClick();
        // Clicking the format row starts the chooser, and follow returns that started activity.
        DisplayingCoordinatesActivity chooser = Device.follow(settings);
        assertNotNull(chooser.binding);
        RecyclerView rows = chooser.findViewById(R.id.recView);
        // Picks the row at child index 3 while the list is on screen.
        rows.getChildAt(3).performClick();
        Device.idle();
        assertTrue(rows.getChildCount() > 3);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only the row whose adapter position is 3 may have its dot selected.
            assertEquals(rows.getChildAdapterPosition(row) == 3, row.findViewById(R.id.imgDot).isSelected());
        }
        chooser.findViewById(R.id.btnBack).performClick();
        assertTrue(chooser.isFinishing());

        // Settings shows the new format name only after it is resumed.
        resume(settings);
        assertEquals("Deg Min Secs", text(settings, R.id.txtCoordFormat));
        settings.findViewById(R.id.btnBack).performClick();
        assertTrue(settings.isFinishing());
        Device.sendFix(Device.fix(38.959390, -95.265483, 300, 45));
        assertEquals("Deg Min Secs", text(main, R.id.coordinateType));
        // Worked example: 0.959390° × 60 = 57.5634 minutes, so 57 minutes, and 0.5634 × 60 =
        // 33.804 seconds.
        assertEquals("38°57'33.804''N", text(main, R.id.txtLat));
        // 0.265483° × 60 = 15.92898 minutes, so 15 minutes, and 0.92898 × 60 ≈ 55.739 seconds.
        assertEquals("95°15'55.739''W", text(main, R.id.txtLng));
    }

    @Test
    public void mapperBindsACorrectTagRejectsAWrongOneAndSkipsUnknownLayouts() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(Device.app());
        // The tag names the layout and its variant, and the mapper checks it against the layout id
        // it is given.
        view.setTag("layout/activity_settings_0");
        assertTrue(mapper.getDataBinder(null, view, R.layout.activity_settings) instanceof ActivitySettingsBinding);
        // The same tag with activity_main's id gives no binding at all.
        assertNull(mapper.getDataBinder(null, view, R.layout.activity_main));
        view.setTag("layout/activity_displaying_coordinates_0");
        try {
            // A tag for a different layout under the activity_settings id must throw
            // IllegalArgumentException; reaching fail() means it did not.
            mapper.getDataBinder(null, view, R.layout.activity_settings);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
