package weather;

import android.content.Context;

import com.cymeza.notcampro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the weather service: GET {base}/weather?lat=..&lon=.. answers
 * {"temp":71,"tempMin":60,"tempMax":80} in degrees Fahrenheit.
 */
public class WeatherApi {
    /**
     * The service's base address: the system property "weather.url" if set, else the weather_url
     * string resource. Set by init().
     */
    static String baseUrl;

    public static void init(Context context) {
        baseUrl = System.getProperty("weather.url", context.getString(R.string.weather_url));
    }

    /**
     * Blocking request for one place; call it off the main thread.
     */
    static WeatherData fetch(double lat, double lon) throws IOException, JSONException {
        URL url = new URL(baseUrl + "/weather?lat=" + lat + "&lon=" + lon);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            JSONObject json = new JSONObject(body.toString());
            WeatherData data = new WeatherData();
            data.temp = json.getInt("temp");
            data.tempMin = json.getInt("tempMin");
            data.tempMax = json.getInt("tempMax");
            return data;
        } finally {
            connection.disconnect();
        }
    }
}
