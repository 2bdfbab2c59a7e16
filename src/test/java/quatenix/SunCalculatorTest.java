package quatenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.Instant;

import org.junit.Test;

/** Sunrise and sunset near the June solstice, and no rise or set in the polar day and night; against almanac times (UTC) and bearings. */
public class SunCalculatorTest {
    static SunCalculator sun(int month, double latitude, double longitude) {
        SunCalculator sun = new SunCalculator(2024, month, 21, 0, 0, 0, Math.toRadians(longitude), Math.toRadians(latitude));
        sun.calculate();
        return sun;
    }

    static void event(SunCalculator.Event e, String utc, double bearing) {
        assertEquals(utc, Instant.parse(utc + ":00Z").toEpochMilli() / 86400000.0 + 2440587.5, e.time, 1.5 / 1440);
        assertEquals(utc, bearing, Math.toDegrees(e.azimuth), 0.6);
    }

    @Test
    public void nearTheJuneSolstice() {
        // London: 04:43 and 21:21 BST. Sydney: 07:00 and 16:54 AEST, so the rise is on 20 June UTC.
        event(sun(6, 51.5074, -0.1278).sunrise, "2024-06-21T03:43", 49);
        event(sun(6, 51.5074, -0.1278).sunset, "2024-06-21T20:21", 311);
        event(sun(6, -33.8568, 151.2153).sunrise, "2024-06-20T21:00", 62);
        event(sun(6, -33.8568, 151.2153).sunset, "2024-06-21T06:54", 298);
        // Tromsø has the midnight sun in June and the polar night in December.
        assertThrows(IllegalStateException.class, () -> sun(6, 69.65, 18.96));
        assertThrows(IllegalStateException.class, () -> sun(12, 69.65, 18.96));
    }
}
