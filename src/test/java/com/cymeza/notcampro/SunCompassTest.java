package com.cymeza.notcampro;

import static com.cymeza.notcampro.Device.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import quatenix.SunCalculator;

/** Sunrise and sunset texts, the compass labels and the sun needles of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SunCompassTest {
    MainActivity main;
    ShadowSensorManager sensors;
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /** A phone with both sensors, whose last known fix is the given place. */
    void start(double latitude, double longitude) throws Exception {
        Device.setUp(true);
        sensors = shadowOf(Device.app().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        Device.sendFix(Device.fix(latitude, longitude, 0, 0));
        main = Device.follow(Device.launch());
    }

    /**
     * Lying flat, with the field's north part along -x (top facing east) or -y (south). The
     * controller keeps 97% of its old reading per event, so enough events leave no trace of it.
     */
    void face(float x, float y) {
        for (int i = 0; i < 700; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, 9.81f}).build(), accelerometer);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{x, y, -40}).build(), magnetometer);
        }
        Device.idle();
    }

    static int minutes(String text) {
        String hhmm = text.substring(text.length() - 5);
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /** Almanac times (USNO method, local, rounded to the minute) for 15 January 2025. */
    void sunTimes(String zone, double latitude, double longitude, String rise, String set) {
        DateTimeZone.setDefault(DateTimeZone.forID(zone));
        Device.sendFix(Device.fix(latitude, longitude, 0, 0));
        assertEquals(minutes(rise), minutes(text(main, R.id.txtSunrise)), 2);
        assertEquals(minutes(set), minutes(text(main, R.id.txtSunset)), 2);
        assertEquals("RISE|SUN" + text(main, R.id.txtSunrise) + "|" + text(main, R.id.txtSunset),
                text(main, R.id.txtSunrise).substring(0, 4) + "|" + text(main, R.id.txtSunrise1) + "|" + text(main, R.id.txtSunset1));
    }

    @Test
    public void riseAndSetAgreeWithTheAlmanac() throws Exception {
        // Joda keeps its default zone once read, so the local zone is set on Joda itself.
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeUtils.setCurrentMillisFixed(1736942400000L); // 2025-01-15 12:00 UTC
        try {
            start(38.959390, -95.265483);
            sunTimes("America/Chicago", 38.959390, -95.265483, "07:38", "17:23");
            // Far east of Greenwich: the sunrise falls on the previous UTC day.
            sunTimes("Australia/Sydney", -33.8568, 151.2153, "06:00", "20:09");
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void headingEastThenSouth() throws Exception {
        start(38.959390, -95.265483);
        face(-20, 0);
        assertEquals("90°|90°|E|E", text(main, R.id.txtAzimute) + "|" + text(main, R.id.txtAzimute1) + "|"
                + text(main, R.id.txtHeadingSymbol) + "|" + text(main, R.id.txtHeadingSymbol1));
        face(0, -20);
        assertEquals("180°|180°|S|S", text(main, R.id.txtAzimute) + "|" + text(main, R.id.txtAzimute1) + "|"
                + text(main, R.id.txtHeadingSymbol) + "|" + text(main, R.id.txtHeadingSymbol1));
    }

    @Test
    public void needlesAtSunBearingsLessHeading() throws Exception {
        start(-33.8568, 151.2153);
        face(-20, 0);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SunCalculator sun = new SunCalculator(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 0, 0, 0, Math.toRadians(151.2153), Math.toRadians(-33.8568));
        sun.calculate();
        ConstraintLayout.LayoutParams rise = (ConstraintLayout.LayoutParams) main.findViewById(R.id.icSun).getLayoutParams();
        ConstraintLayout.LayoutParams set = (ConstraintLayout.LayoutParams) main.findViewById(R.id.icMoon).getLayoutParams();
        assertEquals(Math.toDegrees(sun.sunrise.azimuth) - 90, rise.circleAngle, 0.01);
        assertEquals(Math.toDegrees(sun.sunset.azimuth) - 90, set.circleAngle, 0.01);
        // Each needle turns to its dot's angle.
        assertEquals(rise.circleAngle, (float) ReflectionHelpers.getField(main.findViewById(R.id.divSun).getAnimation(), "mToDegrees"), 0.01f);
        assertEquals(set.circleAngle, (float) ReflectionHelpers.getField(main.findViewById(R.id.divMoon).getAnimation(), "mToDegrees"), 0.01f);
    }
}
