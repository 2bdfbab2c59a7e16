/*
 * Runs the launcher activity under Robolectric and checks the permission gate both ways. With the
 * setup flag true, the gate is PermissionsActivity: it starts MainActivity and finishes, and a
 * later grant result starts nothing more. With the flag false, it asks for permissions with
 * request code 100. A denial then shows the info layout and starts nothing else, the turn-on
 * button opens this package's app-details settings, and a long press on that button shows a
 * dialog.
 */
package com.cymeza.notcampro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from the manifest and passes its permission gate. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @Test
    public void grantedOpensMainOnce() throws Exception {
        Device.setUp(true);
        Activity gate = Device.launch();
        assertTrue(gate instanceof PermissionsActivity);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after this one.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
        // A second resume (or a late permission answer) must not open it again.
        ((PermissionsActivity) gate).onRequestPermissionsResult(100, Device.PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        // Zero is PackageManager.PERMISSION_GRANTED for each of the five results; null here means
        // the queue is empty, so the repeated answer opened no second MainActivity.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void refusedShowsInfoAndSettings() throws Exception {
        Device.setUp(false);
        PermissionsActivity gate = (PermissionsActivity) Device.launch();
        assertEquals(100, shadowOf(gate).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED for every permission, answered with the same code 100 the gate
        // used.
        gate.onRequestPermissionsResult(100, Device.PERMISSIONS, new int[]{-1, -1, -1, -1, -1});
        assertEquals(View.VISIBLE, gate.findViewById(R.id.layInfo).getVisibility());
        // Only the permission request was started, not the main screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gate).getNextStartedActivity().getAction());
        assertNull(shadowOf(gate).getNextStartedActivity());

        gate.findViewById(R.id.btnTurnOn).performClick();
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cymeza.notcampro", settings.getData().toString());

        assertTrue(gate.findViewById(R.id.btnTurnOn).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
