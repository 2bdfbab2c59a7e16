package quatenix;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymeza.notcampro.NVApplication;

/**
 * Stores application settings in shared preferences.
 *
 * This class is a singleton - use it via: SettingsStore.getInstance()
 *
 * IMPORTANT: Don't forget to call:
 *  - load()  to read values from preferences.
 *  - save()  to write values back into preferences.
 */
public class SettingsStore {

    /**
     * Created on first getInstance() call. Fields hold Java defaults (0 and false) until load()
     * runs.
     */
    public static SettingsStore instance;
    /**
     * Name of the preferences file. If it changes, load() reads only defaults, because earlier
     * values stay under the old name.
     */
    public static String prefsName = "Binoculars35x";

    //-----------------------------------------------------------------------------------------------

    /**
     * Last time user watched rewarded ad
     */
    public long rewardedAdWatchedTime;

    /**
     * Coordinate format type.
     */
    public int coordType;

    /**
     * True when using true north, false to use magnetic north.
     */
    public boolean trueNorth;

    /**
     * Date format type.
     */
    public int dateFormatType;

    /**
     * Time format type.
     */
    public int timeFormatType;

    /**
     * True when address is visible on screen.
     */
    public boolean addressVisible;

    /**
     * True when date is visible on screen.
     */
    public boolean dateVisible;

    /**
     * True when time is visible on screen.
     */
    public boolean timeVisible;

    /**
     * True when GMT time is visible.
     */
    public boolean gmtTimeVisible;

    /**
     * True when GPS coordinates are visible on screen.
     */
    public boolean coordinatesVisible;

    /**
     * True when sunset and sunrise times are visible.
     */
    public boolean sunsetSunRiseVisible;

    /**
     * True when screen shall be kept on while app is active.
     */
    public boolean keepScreenOn;

    /**
     * True when ads are removed.
     */
    public boolean adsRemoved;

    //-----------------------------------------------------------------------------------------------

    /**
     * Get singleton instance of settings store.
     *
     * @return Instance of the store
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }

        return instance;
    }

    /**
     * Read settings from shared prefs.
     */
    public void load() {
        // Missing keys fall back to defaults. Format types and the rewarded time become 0, true
        // north and every visibility flag become true, and ads-removed becomes false. A first
        // launch therefore shows all overlays.
        SharedPreferences prefs =  NVApplication.getAppContext().getSharedPreferences(SettingsStore.prefsName, Context.MODE_PRIVATE);

        this.rewardedAdWatchedTime = prefs.getLong("rewardedAdWatchedTime", 0);
        this.coordType = prefs.getInt("cordType", 0);
        this.trueNorth = prefs.getBoolean("isTrueNorth", true);
        this.dateFormatType = prefs.getInt("dateFormatType", 0);
        this.timeFormatType = prefs.getInt("timeFormatType", 0);
        this.addressVisible = prefs.getBoolean("isAddressVisible", true);
        this.dateVisible = prefs.getBoolean("isDateVisible", true);
        this.timeVisible = prefs.getBoolean("isTimeVisible", true);
        this.gmtTimeVisible = prefs.getBoolean("isGmtTimeVisible", true);
        this.coordinatesVisible = prefs.getBoolean("isCoordinatesVisible", true);
        this.sunsetSunRiseVisible = prefs.getBoolean("isSunsetSunRiseVisible", true);
        this.keepScreenOn = prefs.getBoolean("isKeepScreenOn", true);
        this.adsRemoved = prefs.getBoolean("isAdsRemoved", false);
    }

    /**
     * Write settings into shared prefs.
     */
    public void save() {
        // Key strings must match the ones in load() exactly. A mismatch writes one key and reads
        // the default from another.
        SharedPreferences.Editor prefs = NVApplication.getAppContext().getSharedPreferences(SettingsStore.prefsName, Context.MODE_PRIVATE).edit();

        prefs.putLong("rewardedAdWatchedTime", rewardedAdWatchedTime);
        prefs.putInt("cordType", coordType);
        prefs.putBoolean("isTrueNorth", trueNorth);
        prefs.putInt("dateFormatType", dateFormatType);
        prefs.putInt("timeFormatType", timeFormatType);
        prefs.putBoolean("isAddressVisible", addressVisible);
        prefs.putBoolean("isDateVisible", dateVisible);
        prefs.putBoolean("isTimeVisible", timeVisible);
        prefs.putBoolean("isGmtTimeVisible", gmtTimeVisible);
        prefs.putBoolean("isCoordinatesVisible", coordinatesVisible);
        prefs.putBoolean("isSunsetSunRiseVisible", sunsetSunRiseVisible);
        prefs.putBoolean("isKeepScreenOn", keepScreenOn);
        prefs.putBoolean("isAdsRemoved", adsRemoved);

        // apply() returns at once and writes to disk in the background. The in-memory preferences
        // are updated immediately, so a later load() in this process sees the new values.
        prefs.apply();
    }

}
