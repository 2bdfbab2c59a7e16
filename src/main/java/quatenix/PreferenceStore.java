/*
 * Static helpers that read and write single keys in one private preferences file; each call looks
 * the file up again through prefs, so a caller needs only a Context and no setup.
 */
package quatenix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's default SharedPreferences, for values that are not part of
 * SettingsStore (camera, zoom and overlay toggles).
 */
public abstract class PreferenceStore {
    /**
     * The name packageName + "_preferences" is the file Android uses for default shared
     * preferences, so these values share that file.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The getters return defValue when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a get right
     * afterwards already sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
