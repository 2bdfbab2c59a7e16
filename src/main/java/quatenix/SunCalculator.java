package quatenix;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for one UTC date at one place (NOAA solar equations after Meeus), for the
 * standard altitude -0.833° (refraction and the sun's radius). The events are those around the
 * solar noon nearest the given UTC date's midday, so far from Greenwich one may fall on the
 * previous or next UTC day. The hour, minute and second given are not used.
 */
public class SunCalculator {

    /**
     * time is the Julian day (UT) of the event; azimuth is in radians, clockwise from north.
     */
    public static class Event {
        public double time;
        public double azimuth;
    }

    public Event sunrise;
    public Event sunset;

    private final double julianDay;
    private final double longitude;
    private final double latitude;

    public SunCalculator(int year, int month, int day, int hour, int minute, int second,
                         double longitudeRadians, double latitudeRadians) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        julianDay = c.getTimeInMillis() / 86400000.0 + 2440587.5;
        longitude = Math.toDegrees(longitudeRadians);
        latitude = latitudeRadians;
    }

    /**
     * Fills sunrise and sunset. Throws IllegalStateException when the sun does not rise or set
     * that day (polar day or night).
     */
    public void calculate() {
        sunrise = event(-1);
        sunset = event(1);
    }

    /**
     * sign -1 for sunrise, 1 for sunset. Starts at noon and refines the sun's position at the
     * event time a few times.
     */
    private Event event(int sign) {
        double minutes = 720 - 4 * longitude;
        double hourAngle = 0;
        double declination = 0;
        for (int i = 0; i < 3; i++) {
            double t = (julianDay + minutes / 1440 - 2451545) / 36525;

            double l0 = Math.toRadians((280.46646 + t * (36000.76983 + t * 0.0003032)) % 360);
            double m = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t));
            double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
            double center = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
                    + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
            double omega = Math.toRadians(125.04 - 1934.136 * t);
            double lambda = Math.toRadians(Math.toDegrees(l0) + center - 0.00569
                    - 0.00478 * Math.sin(omega));
            double obliquity = Math.toRadians(23 + (26 + (21.448 - t * (46.815 + t * (0.00059
                    - t * 0.001813))) / 60) / 60 + 0.00256 * Math.cos(omega));

            declination = Math.asin(Math.sin(obliquity) * Math.sin(lambda));
            double y = Math.pow(Math.tan(obliquity / 2), 2);
            // Equation of time in minutes.
            double eqTime = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
                    + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
                    - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m));

            double cosH = (Math.cos(Math.toRadians(90.833))
                    - Math.sin(latitude) * Math.sin(declination))
                    / (Math.cos(latitude) * Math.cos(declination));
            if (cosH < -1 || cosH > 1)
                throw new IllegalStateException("No sunrise or sunset on this day");
            hourAngle = sign * Math.acos(cosH);
            minutes = 720 - 4 * longitude - eqTime + 4 * Math.toDegrees(hourAngle);
        }

        Event event = new Event();
        event.time = julianDay + minutes / 1440;
        // Measured from south towards west, then turned to measure from north.
        double azimuth = Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(latitude)
                - Math.tan(declination) * Math.cos(latitude)) + Math.PI;
        event.azimuth = azimuth % (2 * Math.PI);
        return event;
    }

    /**
     * {year, month (1-12), day, hour, minute, second} in UTC, rounded to the second.
     */
    public static int[] toTimeParts(Event e) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(Math.round((e.time - 2440587.5) * 86400) * 1000);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }
}
