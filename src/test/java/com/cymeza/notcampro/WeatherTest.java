/*
 * Starts a local weather server over a temporary CSV of two observations and points the app at it
 * through the weather.url system property before any activity is launched. The test then moves the
 * device between the two places and checks the eight weather texts on MainActivity's two overlays.
 * It stops the server mid-test and checks that a new fix leaves the last readings on screen. The
 * weather helper keeps sleeping and calling Device.idle until the main temperature text shows the
 * expected value, then joins all eight texts.
 */
package com.cymeza.notcampro;

import static com.cymeza.notcampro.Device.text;
import static org.junit.Assert.assertEquals;


import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    static WeatherServer server;

    /** Before the Application's onCreate, which reads the weather address. */
    @BeforeClass
    public static void serve() throws Exception {
        File csv = File.createTempFile("observations", ".csv");
        Files.write(csv.toPath(), ("name,lat,lon,temp,tempMin,tempMax\n"
                + "Lawrence, KS,38.97,-95.24,71,58,83\nParis,48.86,2.35,44,39,50\n").getBytes());
        // Port 0 is passed in, and the address is built from whatever server.port() reports.
        server = WeatherServer.start(0, csv);
        System.setProperty("weather.url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void close() {
        // The property is cleared so that a later test class in the same JVM does not get the
        // address of a server that is about to stop.
        System.clearProperty("weather.url");
        server.stop();
    }

    /** Both overlays show the nearest observation; without the service the last one stays. */
    @Test
    public void overlaysShowTheWeatherOfEachFix() throws Exception {
        Device.setUp(true);
        MainActivity main = Device.follow(Device.launch());
        // The launch fix matches the Lawrence row (temp 71, low 58, high 83), and each value
        // appears once per overlay.
        assertEquals("71° 71° L 58° L 58° H 83° H 83° F F", weather(main, "71°"));

        // This fix is close to the Paris row (48.86, 2.35), so 44, 39 and 50 should replace the
        // Lawrence values.
        Device.sendFix(Device.fix(48.85, 2.29, 35, 0));
        assertEquals("44° 44° L 39° L 39° H 50° H 50° F F", weather(main, "44°"));

        server.stop();
        Device.sendFix(Device.fix(38.95, -95.26, 300, 0));
        // With the server stopped, the loop waits up to 5 s (50 × 100 ms) until anything is logged
        // under the WeatherManager tag.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("WeatherManager").isEmpty(); i++) {
            Thread.sleep(100);
        }
        Device.idle();
        // The latitude shows that the new fix near Lawrence was applied, while the Paris weather
        // stays on screen.
        assertEquals("38.950000°", text(main, R.id.txtLat));
        assertEquals("44° 44° L 39° L 39° H 50° H 50° F F", weather(main, "44°"));
    }

    /** The eight weather texts once txtTemp reads temp (or after 10 s). */
    static String weather(MainActivity main, String temp) throws InterruptedException {
        int[] ids = {R.id.txtTemp, R.id.txtTemp1, R.id.lowTemp, R.id.lowTemp1, R.id.highTemp,
                R.id.highTemp1, R.id.celsiusSymbol, R.id.celsiusSymbol1};
        // The wait is bounded at 100 rounds of 100 ms, and the texts are returned as they stand
        // even if temp never shows up.
        for (int i = 0; i < 100 && !text(main, ids[0]).equals(temp); i++) {
            Thread.sleep(100);
            Device.idle();
        }
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // A space is added only before the second and later texts, giving eight values with no
            // leading space.
            out.append(out.length() > 0 ? " " : "").append(text(main, id));
        }
        return out.toString();
    }
}
