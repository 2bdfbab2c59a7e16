/*
 * Settings screen backed by the shared SettingsStore instance: onCreate copies each stored value
 * into the views, then sets listeners that write each user change into that instance and call
 * save() at once. The two radio groups map to type 0 or 1, while the seven switches share one
 * listener that picks the field to change by the view's id. The coordinate format is changed in
 * DisplayingCoordinatesActivity, so onResume, which runs on every return, reloads its name from
 * fetchFormatNames by the stored index.
 */
package com.cymeza.notcampro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import bindings.ActivitySettingsBinding;
import quatenix.SettingsStore;

/**
 * Shows and changes the settings the main screen reads: coordinate format (picked in
 * DisplayingCoordinatesActivity), date and time formats, which overlays show, and keeping the
 * screen on. Each change is saved at once.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Set in onCreate, which runs before onResume and before any listener can fire, so later code
     * can use it without a null check.
     */
    public ActivitySettingsBinding binding;

    public static void startSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Coordinate format names indexed by SettingsStore.coordType, in the order of the rows of
     * DisplayingCoordinatesActivity.
     */
    public static String[] fetchFormatNames() {
        // The array index must equal SettingsStore.coordType, so a new format goes at the end or
        // every stored index shifts; a coordType outside 0..6 makes onResume throw
        // ArrayIndexOutOfBoundsException.
        return new String[]{"Dec Degs", "Dec Degs Micro", "Dec Mins", "Deg Min Secs", "Dec Mins Secs", "UTM", "MGRS, USNG"};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates activity_settings, makes it the content view and returns its binding, whose
        // fields all the code below uses.
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);
        SettingsStore store = SettingsStore.getInstance();
        // The stored values are shown before the listeners are set, so showing them saves nothing.
        // Format type 0 is month first and 24 hours, as MainActivity reads them.
        this.binding.rgDateFormat.check(store.dateFormatType == 0 ? R.id.rbDateMonthFirst : R.id.rbDateDayFirst);
        this.binding.rgTimeFormat.check(store.timeFormatType == 0 ? R.id.rbTime24 : R.id.rbTime12);
        this.binding.swAddress.setChecked(store.addressVisible);
        this.binding.swDate.setChecked(store.dateVisible);
        this.binding.swTime.setChecked(store.timeVisible);
        this.binding.swGmtTime.setChecked(store.gmtTimeVisible);
        this.binding.swCoordinates.setChecked(store.coordinatesVisible);
        this.binding.swSunsetSunrise.setChecked(store.sunsetSunRiseVisible);
        this.binding.swKeepScreenOn.setChecked(store.keepScreenOn);

        this.binding.btnBack.setOnClickListener((view) -> {
            SettingsActivity.this.onBackClicked(view);
        });
        this.binding.layCoordFormat.setOnClickListener((view) -> {
            DisplayingCoordinatesActivity.Companion.launch(SettingsActivity.this);
        });
        this.binding.rgDateFormat.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than rbDateMonthFirst stores 1, so the group must hold only the
            // two buttons used here.
            SettingsStore.getInstance().dateFormatType = checkedId == R.id.rbDateMonthFirst ? 0 : 1;
            SettingsStore.getInstance().save();
        });
        this.binding.rgTimeFormat.setOnCheckedChangeListener((group, checkedId) -> {
            SettingsStore.getInstance().timeFormatType = checkedId == R.id.rbTime24 ? 0 : 1;
            SettingsStore.getInstance().save();
        });
        // One listener serves all seven switches; onFlagChanged tells them apart by getId().
        CompoundButton.OnCheckedChangeListener flagListener = (button, checked) -> {
            SettingsActivity.this.onFlagChanged(button, checked);
        };
        this.binding.swAddress.setOnCheckedChangeListener(flagListener);
        this.binding.swDate.setOnCheckedChangeListener(flagListener);
        this.binding.swTime.setOnCheckedChangeListener(flagListener);
        this.binding.swGmtTime.setOnCheckedChangeListener(flagListener);
        this.binding.swCoordinates.setOnCheckedChangeListener(flagListener);
        this.binding.swSunsetSunrise.setOnCheckedChangeListener(flagListener);
        this.binding.swKeepScreenOn.setOnCheckedChangeListener(flagListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The format may have just been changed in DisplayingCoordinatesActivity.
        this.binding.txtCoordFormat.setText(fetchFormatNames()[SettingsStore.getInstance().coordType]);
    }

    /**
     * Ends this activity only; every setting was already saved when it changed.
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Writes the switch's new state into the matching SettingsStore field and then saves. Example:
     * turning swDate off sets dateVisible to false before save() runs. An id not in the switch
     * changes no field but still saves.
     */
    private void onFlagChanged(CompoundButton button, boolean checked) {
        SettingsStore store = SettingsStore.getInstance();
        switch (button.getId()) {
            case R.id.swAddress:
                store.addressVisible = checked;
                break;
            case R.id.swDate:
                store.dateVisible = checked;
                break;
            case R.id.swTime:
                store.timeVisible = checked;
                break;
            case R.id.swGmtTime:
                store.gmtTimeVisible = checked;
                break;
            case R.id.swCoordinates:
                store.coordinatesVisible = checked;
                break;
            case R.id.swSunsetSunrise:
                store.sunsetSunRiseVisible = checked;
                break;
            case R.id.swKeepScreenOn:
                store.keepScreenOn = checked;
                break;
        }
        // Comes after the switch so the saved state already holds the new value.
        store.save();
    }
}
