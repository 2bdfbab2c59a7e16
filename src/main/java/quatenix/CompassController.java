/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading. The heading
 * rotates a dial view, places sunrise and sunset markers relative to itself, and is written as
 * degrees and a direction into two pairs of labels. start registers for both sensors and stop
 * unregisters them; each sensor event updates azimuth and then calls rotateNeedles and
 * updateLabels. computeSunPosition sets the sunrise and sunset azimuths from a location, and the
 * sun markers move only after it succeeds. setSunriseDot, setSunsetDot and setNeedles must precede
 * a successful computeSunPosition whenever a compass view is set, because the marker code uses
 * those views.
 */
package quatenix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CompassController implements SensorEventListener {
    /**
     * Sun azimuths in degrees, set by computeSunPosition.
     */
    public float sunriseAzimuth, sunsetAzimuth;
    /**
     * Heading in degrees within [0, 360), set by onSensorChanged.
     */
    public float azimuth = 0;
    public float lastCompassAngle = 0; // To know how much compass should be rotated initially
    public float lastSunriseAngle = 0; // To know how much the sunrise needle should be rotated initially
    public float lastSunsetAngle = 0; // To know how much the sunset needle should be rotated initially

    /**
     * Low-pass filtered sensor vectors. They start at zero and approach the real readings over
     * many events.
     */
    public float[] gravity = new float[3];
    public float[] geomagnetic = new float[3];

    public TextView degreeTextA, directionTextA, degreeTextB, directionTextB;
    public ViewGroup compassView; // parent view needed to implement rotation
    public View sunsetDot;
    public View sunriseNeedle, sunsetNeedle;
    public View sunriseDot;
    /**
     * Layout params of the sun dots, kept so that circleAngle can be changed in place.
     */
    public ConstraintLayout.LayoutParams sunriseDotLayout, sunsetDotLayout;

    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;

    /**
     * Blocks recomputing the sun position until the delayed release clears it.
     */
    public boolean locationFixed = false;
    public boolean sunAngleKnown = false;


    public CompassController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void releaseLocationLock() {
        locationFixed = false;
    }

    public final void rotateNeedles() {
        if (compassView == null)
            return;

        if (sunAngleKnown)
        {
            // circleAngle places each dot around its constraint circle at the sun's bearing minus
            // the heading. For example, sunrise at 90 with heading 30 puts the dot at 60.
            sunriseDotLayout.circleAngle = sunriseAzimuth - azimuth;
            sunsetDotLayout.circleAngle = sunsetAzimuth - azimuth;
            sunriseDot.requestLayout();
            sunsetDot.requestLayout();

            // Each needle animates from where its previous animation ended to its new angle.
            // lastSunriseAngle holds the negative of the last end angle, so negating it recovers
            // that angle. With an end angle of 60 it stores -60, and the next animation starts
            // from 60.
            RotateAnimation ra = new RotateAnimation(
                    - lastSunriseAngle,
                    (sunriseAzimuth - azimuth),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);

            ra.setDuration(500);
            ra.setRepeatCount(0);
            // Fill-after holds the needle at its end angle once the 500 ms run finishes; without
            // it the view returns to its unrotated position.
            ra.setFillAfter(true);
            sunriseNeedle.startAnimation(ra);

            lastSunriseAngle = azimuth - sunriseAzimuth;

            ra = new RotateAnimation(
                    - lastSunsetAngle,
                    (sunsetAzimuth - azimuth),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);

            // Same bookkeeping as the sunrise needle, stored before the animation starts.
            lastSunsetAngle = azimuth - sunsetAzimuth;

            ra.setDuration(500);
            ra.setRepeatCount(0);
            ra.setFillAfter(true);
            sunsetNeedle.startAnimation(ra);
        }

        // The dial turns opposite to the heading, so heading 90 rotates it to -90.
        // lastCompassAngle keeps the positive heading, which makes -lastCompassAngle the previous
        // end angle.
        RotateAnimation ra = new RotateAnimation(
                -lastCompassAngle,
                -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        lastCompassAngle = azimuth;

        ra.setDuration(500);
        ra.setRepeatCount(0);
        ra.setFillAfter(true);
        compassView.startAnimation(ra);
    }

    public final void updateLabels() {
        // Only the degree labels are checked, because setTextViews assigns all four labels
        // together.
        if (degreeTextA == null || degreeTextB == null)
            return;

        // The heading is truncated, not rounded, so 359.7 shows as 359°. Locale.US keeps the
        // digits the same on every device locale.
        String direction = UnitConverter.degreesToDirection((int) azimuth);
        String degrees = String.format(Locale.US, "%d°", (int) azimuth);

        degreeTextA.setText(degrees);
        degreeTextB.setText(degrees);
        directionTextA.setText(direction);
        directionTextB.setText(direction);
    }

    public void setCompassView(ViewGroup view) {
        compassView = view;
    }

    public void setTextViews(TextView degreeA, TextView degreeB, TextView directionA, TextView directionB) {
        directionTextA = directionA;
        directionTextB = directionB;
        degreeTextA = degreeA;
        degreeTextB = degreeB;
    }

    public void computeSunPosition(Location location) {
        // A null location or a pending lock returns at once, so the lock allows at most one
        // computation per 10 minutes.
        if (locationFixed || location == null)
            return;

        locationFixed = true;

        // The no-argument Handler posts to the calling thread's looper, so this must be called on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> releaseLocationLock(), 600000); // 10 minutes

        try {
            Calendar calendar = Calendar.getInstance();
            // The fields are read in UTC, and the month is shifted by one because Calendar months
            // start at 0.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Longitude and latitude are passed in radians, longitude first.
            SunCalculator sc = new SunCalculator(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND),
                    location.getLongitude() * Math.PI / 180, location.getLatitude() * Math.PI / 180);
            sc.calculate();

            // The calculator's azimuths are converted from radians to degrees, the same unit as
            // the sensor heading.
            sunriseAzimuth = (float) Math.toDegrees(sc.sunrise.azimuth);
            sunsetAzimuth = (float) Math.toDegrees(sc.sunset.azimuth);

            // Any exception leaves sunAngleKnown as it was while the lock stays set, so the next
            // attempt waits for the release.
            sunAngleKnown = true;
        } catch (Exception ignored) {
        }
    }

    public void setSunsetDot(View view)
    {
        sunsetDot = view;
        // The view must already carry ConstraintLayout params; otherwise the cast throws.
        sunsetDotLayout = (ConstraintLayout.LayoutParams) view.getLayoutParams();
    }

    public void setNeedles(View sunrise, View sunset) {
        sunriseNeedle = sunrise;
        sunsetNeedle = sunset;
    }

    public void setSunriseDot(View view)
    {
        sunriseDot = view;
        sunriseDotLayout = (ConstraintLayout.LayoutParams) view.getLayoutParams();
    }

    public void start() {
        // Both sensors report to this one listener, and onSensorChanged tells them apart by type.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Serializes updates to the filter arrays, azimuth and the last-angle fields.
        synchronized (this) {
            // Exponential smoothing: each component keeps 97% of its old value and takes 3% of the
            // new reading. For example, an old value of 0 and a reading of 9.8 give 0.294.
            final float alpha = 0.97f;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * event.values[0];
                geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * event.values[1];
                geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * event.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];
            // When the rotation matrix cannot be built, the heading and the views stay as they
            // were.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                // orientation[0] is in radians from -π to π. After conversion, adding 360 before
                // the remainder maps -90° to 270°.
                float azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                azimuth = (azimuth + 360) % 360;

                this.azimuth = azimuth;
                rotateNeedles();
                updateLabels();
            }
        }
    }
}
