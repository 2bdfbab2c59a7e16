/*
 * Holds the settings screen's views as public final fields, each looked up once by id in the
 * constructor from the inflated root, so SettingsActivity can show stored values and set listeners
 * on them directly.
 */
package bindings;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cymeza.notcampro.R;

/**
 * Binding of layout/activity_settings (what the data binding build step generates).
 */
public class ActivitySettingsBinding extends ViewDataBinding {
    /**
     * btnBack and layCoordFormat are typed as plain View because SettingsActivity only sets click
     * listeners on them.
     */
    public final View btnBack;
    public final View layCoordFormat;
    public final TextView txtCoordFormat;
    public final RadioGroup rgDateFormat;
    public final RadioGroup rgTimeFormat;
    public final SwitchCompat swAddress;
    public final SwitchCompat swDate;
    public final SwitchCompat swTime;
    public final SwitchCompat swGmtTime;
    public final SwitchCompat swCoordinates;
    public final SwitchCompat swSunsetSunrise;
    public final SwitchCompat swKeepScreenOn;

    /**
     * Each lookup runs once here; an id missing from activity_settings leaves its field null, and
     * SettingsActivity's first use of that field would then throw NullPointerException.
     */
    public ActivitySettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.layCoordFormat = root.findViewById(R.id.layCoordFormat);
        this.txtCoordFormat = root.findViewById(R.id.txtCoordFormat);
        this.rgDateFormat = root.findViewById(R.id.rgDateFormat);
        this.rgTimeFormat = root.findViewById(R.id.rgTimeFormat);
        this.swAddress = root.findViewById(R.id.swAddress);
        this.swDate = root.findViewById(R.id.swDate);
        this.swTime = root.findViewById(R.id.swTime);
        this.swGmtTime = root.findViewById(R.id.swGmtTime);
        this.swCoordinates = root.findViewById(R.id.swCoordinates);
        this.swSunsetSunrise = root.findViewById(R.id.swSunsetSunrise);
        this.swKeepScreenOn = root.findViewById(R.id.swKeepScreenOn);
    }
}
