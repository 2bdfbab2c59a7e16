/*
 * Feeds MainActivity made-up GPS fixes and checks what its overlay shows: coordinates in each of
 * seven formats, altitude and course, the geocoder address, the map cameras, and overlays hidden
 * through SettingsStore flags. Most overlay values appear twice, under an id and the same id with
 * a 1 suffix, and the tests expect both copies to match. The start helper makes the address lookup
 * run at once on the calling thread, so a fix sent through Device updates every view before the
 * assertions read them.
 */
package com.cymeza.notcampro;

import static com.cymeza.notcampro.Device.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import quatenix.SettingsStore;

/** The location overlay that MainActivity fills from each GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationOverlayTest {
    MainActivity main;

    void start() throws Exception {
        Device.setUp(true);
        // The address lookup (AsyncTask.THREAD_POOL_EXECUTOR) runs at once; its result still
        // arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Device.follow(Device.launch());
    }

    /**
     * Reduces the visibilities pairwise, keeping the value while all match and turning it to -1
     * once any pair differs. Real visibilities are never -1, so one mismatch stays -1 to the end.
     * For example GONE, GONE gives 8, while GONE, VISIBLE gives -1. With no ids, getAsInt would
     * throw.
     */
    int visibility(int... ids) {
        return Arrays.stream(ids).map(id -> main.findViewById(id).getVisibility()).reduce((a, b) -> a == b ? a : -1).getAsInt();
    }

    @Test
    public void coordinatesInEachFormat() throws Exception {
        start();
        // Each row is label|lat|lng for the first place, then lat|lng for the second. The UTM and
        // MGRS rows leave the longitude fields empty because the whole grid reference goes in the
        // latitude view.
        String[] expected = {
                "Dec Degs|52.520000°|13.405000°|-34.603700°|-58.381600°",
                "Dec Degs Micro|52.520000N|13.405000E|34.603700S|58.381600W",
                "Dec Mins|5231.2000N|01324.3000E|3436.2220S|05822.8960W",
                "Deg Min Secs|52°31'12.000''N|13°24'18.000''E|34°36'13.320''S|58°22'53.760''W",
                "Dec Mins Secs|523112.000N|0132418.000E|343613.320S|0582253.760W",
                "UTM|33U 391779E  5820072N||21H 373317E  6170036N|",
                "MGRS, USNG|33U UU 91779 20072||21H UB 73317 70036|"};
        // The loop index is the coordType value, so row order must follow the app's format
        // numbering.
        for (int type = 0; type < 7; type++) {
            SettingsStore.getInstance().coordType = type;
            // A limit of -1 keeps trailing empty strings. Without it, a UTM row would lose its
            // last field and e[4] would throw.
            String[] e = expected[type].split("\\|", -1);
            for (int place = 0; place < 2; place++) {
                // The third argument is altitude in metres and the fourth is the course. Only the
                // coordinates matter in this loop.
                Device.sendFix(place == 0 ? Device.fix(52.52, 13.405, 34, 0) : Device.fix(-34.6037, -58.3816, 25, 0));
                String lng = e[2 + 2 * place];
                // An empty expected longitude means both txtLng and txtLng1 must be GONE;
                // otherwise both must be VISIBLE.
                assertEquals(e[0] + "|" + e[1 + 2 * place] + "|" + lng + "|" + (lng.isEmpty() ? View.GONE : View.VISIBLE),
                        text(main, R.id.coordinateType) + "|" + text(main, R.id.txtLat) + "|" + text(main, R.id.txtLng) + "|" + visibility(R.id.txtLng, R.id.txtLng1));
                // The second copy of the overlay must carry exactly the same three texts.
                assertEquals(text(main, R.id.coordinateType) + text(main, R.id.txtLat) + text(main, R.id.txtLng),
                        text(main, R.id.coordinateType1) + text(main, R.id.txtLat1) + text(main, R.id.txtLng1));
            }
        }
        // Read by position: a one-digit minute or second keeps its zero.
        SettingsStore.getInstance().coordType = 2;
        // Worked example: 0.09685° × 60 = 5.811 minutes, shown as 05.8110, and 0.0042° × 60 =
        // 0.252 minutes, shown as 00.2520. The longitude degrees are padded to three digits.
        Device.sendFix(Device.fix(39.09685, -120.0042, 0, 0));
        assertEquals("3905.8110N|12000.2520W", text(main, R.id.txtLat) + "|" + text(main, R.id.txtLng));
        SettingsStore.getInstance().coordType = 4;
        Device.sendFix(Device.fix(39.09685, -120.0042, 0, 0));
        // Here 5.811 minutes splits into 5 minutes and 48.66 seconds, and 0.252 minutes into 0
        // minutes and 15.12 seconds, each padded to two digits.
        assertEquals("390548.660N|1200015.120W", text(main, R.id.txtLat) + "|" + text(main, R.id.txtLng));
    }

    @Test
    public void altitudeAndCourseWhenNoFixWasKnownAtLaunch() throws Exception {
        Device.setUp(true);
        // Clearing the last known GPS location makes the first sent fix the only one MainActivity
        // ever sees.
        shadowOf(Device.app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        main = Device.follow(Device.launch());
        Device.sendFix(Device.fix(-34.6037, -58.3816, 25, 271.9f));
        // 25 m × 3.28084 is about 82.02 ft, shown as 82. The course 271.9 shows as 271, so the
        // fractional part is dropped, not rounded.
        assertEquals("ALT 82 FT|ALT 82 FT|271°|COURSE 271°", text(main, R.id.txtAltitude) + "|" + text(main, R.id.txtAltitude1)
                + "|" + text(main, R.id.txtBearing) + "|" + text(main, R.id.txtBearing1));
    }

    @Test
    public void addressFromGeocoder() throws Exception {
        start();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Unnamed Road");
        address.setAdminArea("Buenos Aires");
        address.setLocality("CABA");
        address.setPostalCode("C1002");
        // The geocoder is a private field, so it is read by reflection to give its shadow a canned
        // result.
        Geocoder geocoder = ReflectionHelpers.getField(main, "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(address));
        // No street line: "state, city, country, postal" of the parts there are.
        addressAfterFix("Buenos Aires, CABA, C1002");
        // The Address already handed to the shadow is edited in place. The test expects the new
        // line to show without a second setFromLocation.
        address.setAddressLine(0, "Av. de Mayo 500");
        addressAfterFix("Av. de Mayo 500");
        // No result, then offline: the address stays as it was.
        shadowOf(geocoder).setFromLocation(Arrays.asList());
        // An empty result list must leave the previous address in place instead of blanking it.
        addressAfterFix("Av. de Mayo 500");
        address.setAddressLine(0, "Florida 100");
        shadowOf(geocoder).setFromLocation(Arrays.asList(address));
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the lookup result is not applied: Florida 100 never appears.
        addressAfterFix("Av. de Mayo 500");
    }

    void addressAfterFix(String expected) {
        // The same place is sent each time, so only the geocoder and network setup change what the
        // address views show.
        Device.sendFix(Device.fix(-34.6037, -58.3816, 25, 0));
        assertEquals(expected + "|" + expected + "|" + View.VISIBLE, text(main, R.id.txtAddress) + "|" + text(main, R.id.txtAddress1)
                + "|" + visibility(R.id.txtAddress, R.id.txtAddress1));
    }

    @Test
    public void overlaysHideAndMapsShowTheFix() throws Exception {
        start();
        for (GoogleMap map : new GoogleMap[]{main.googleMap1, main.googleMap2}) {
            LatLng at = map.getCameraPosition().target;
            // Both map cameras are compared through their exact double values turned into a
            // string, so the coordinates must match to the last digit.
            assertEquals("38.95939,-95.265483", at.latitude + "," + at.longitude);
        }
        SettingsStore settings = SettingsStore.getInstance();
        // The chained assignment turns all three flags off before the next fix.
        settings.coordinatesVisible = settings.addressVisible = settings.sunsetSunRiseVisible = false;
        Device.sendFix(Device.fix(-34.6037, -58.3816, 25, 0));
        // GONE comes back only if all seven views are GONE; any one still shown makes visibility
        // return -1.
        assertEquals(View.GONE, visibility(R.id.coordinatesLayout, R.id.txtAddress, R.id.txtAddress1, R.id.txtSunrise,
                R.id.txtSunrise1, R.id.txtSunset, R.id.txtSunset1));
    }
}
