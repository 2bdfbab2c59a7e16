package com.cymeza.notcampro;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app as Android would — the Application from the manifest, then the
 * launcher activity — on a device with cameras, granted permissions and a GPS fix, and prints what
 * each screen it reaches shows. Not part of the test run; `mvn -B test -Dtest=Start` runs it.
 * -Dstart.lat / -Dstart.lon choose the fix.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Device.setUp(true);
        Activity gate = Device.launch();
        System.out.print(Device.screen(gate));

        MainActivity main = Device.follow(gate);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street, Lawrence, KS 66044, USA");
        shadowOf((Geocoder) ReflectionHelpers.getField(main, "geocoder")).setFromLocation(Collections.singletonList(address));
        double lat = Double.parseDouble(System.getProperty("start.lat", "38.959390"));
        double lon = Double.parseDouble(System.getProperty("start.lon", "-95.265483"));
        Device.sendFix(Device.fix(lat, lon, 300, 45));
        Thread.sleep(1500);
        Device.idle();
        System.out.print(Device.screen(main));

        System.out.print(Device.screen(Device.open(main, R.id.btnSettings)));
        System.out.print(Device.screen(Device.open(main, R.id.imgGallery)));
    }
}
