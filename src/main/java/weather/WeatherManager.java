package weather;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that fetches the weather for a location in the background and hands it to the
 * listeners on the main thread. A failed request delivers nothing, so the screen keeps its last
 * values.
 */
public class WeatherManager {
    public static WeatherManager instance;
    /** Added and removed on the main thread, and read there too. */
    private final ArrayList<WeatherListener> listeners = new ArrayList<WeatherListener>();
    /** Daemon thread, so an idle executor doesn't keep the process alive. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "weather");
        thread.setDaemon(true);
        return thread;
    });

    public static WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    public void addListener(WeatherListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WeatherListener listener) {
        listeners.remove(listener);
    }

    public void refreshForLocation(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        executor.execute(() -> {
            WeatherData data;
            try {
                data = WeatherApi.fetch(lat, lon);
            } catch (IOException | JSONException e) {
                Log.w("WeatherManager", "weather request failed: " + e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                for (WeatherListener listener : new ArrayList<WeatherListener>(listeners)) {
                    listener.onWeatherUpdate(data);
                }
            });
        });
    }
}
