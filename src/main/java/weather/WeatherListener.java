package weather;

/**
 * Receives weather from WeatherManager, on the main thread.
 */
public interface WeatherListener {
    void onWeatherUpdate(WeatherData data);

    void onWeatherFallback(WeatherData data, boolean isCelsius);
}
