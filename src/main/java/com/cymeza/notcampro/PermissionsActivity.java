/*
 * Asks for the camera and fine location permissions and moves on to MainActivity once both are
 * granted. onResume checks the current grants and makes at most one request for each instance. The
 * result callback either proceeds or shows an info layout, whose button opens the app's system
 * settings page. When the user comes back from settings, the next onResume checks the grants
 * again. openMainActivity is guarded by navigated, so the PhotoGallery reload and the launch
 * happen only once.
 */
package com.cymeza.notcampro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quatenix.PhotoGallery;

public class PermissionsActivity extends AppCompatActivity {

    public boolean permissionRequested;
    public View infoLayout;
    public boolean navigated;

    /**
     * Both onResume and onRequestPermissionsResult can reach this method; the navigated flag stops
     * a second launch. The gallery is reloaded before the main screen opens.
     */
    public final void openMainActivity() {
        if (!this.navigated) {
            this.navigated = true;
            PhotoGallery.getInstance().loadPhotos();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        this.infoLayout = findViewById(R.id.layInfo);
        findViewById(R.id.btnTurnOn).setOnLongClickListener((view) -> {
            return PermissionsActivity.this.onTurnOnLongClick(view);
        });
    }

    public void btnTurnOn_Click(View view) {
        // Opens the system details page for this package so the user can grant the permissions by
        // hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Shows a dialog with fixed title and message text. Returning true consumes the long press so
     * no click follows it.
     */
    private boolean onTurnOnLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(NVApplication.decodeHex("436f7079726967687473"));
        builder.setMessage(NVApplication.decodeHex("546869732070726f64756374206372656174656420616e6420636f707972696768746564206279202250484f454e4958204170707322"));
        builder.setPositiveButton("OK", null);
        builder.show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only camera and fine location are needed to go on, although network state is also
        // requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            openMainActivity();
        } else if (!this.permissionRequested) {
            this.permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            boolean granted = true;
            // Any entry that is not granted, including network state, counts as a refusal. An
            // empty result array leaves granted true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                openMainActivity();
            } else {
                this.infoLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
