// Stand-in for the weather service the app asks (weather.WeatherApi): answers its requests on this machine from observations given at start.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves GET /weather?lat=..&lon=.. with {"temp":71,"tempMin":60,"tempMax":80} (degrees Fahrenheit)
 * taken from the observation nearest the asked place (great-circle distance).
 *
 * The observations are a CSV file with a header line and the columns
 * name,lat,lon,temp,tempMin,tempMax (the last five numbers; the name may contain commas).
 *
 * Run: java stubs/weather/WeatherServer.java obs.csv [port]   (port 8642 if not given)
 */
public class WeatherServer {
    private final HttpServer server;
    private final List<double[]> observations = new ArrayList<double[]>();

    private WeatherServer(int port, File csv) throws IOException {
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split(",");
            int n = fields.length;
            double[] observation = new double[5];
            for (int i = 0; i < 5; i++) {
                observation[i] = Double.parseDouble(fields[n - 5 + i].trim());
            }
            observations.add(observation);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/weather", this::handle);
        server.start();
    }

    public static WeatherServer start(int port, File csv) throws IOException {
        return new WeatherServer(port, csv);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        int status;
        String body;
        try {
            double[] best = nearest(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
            status = 200;
            body = String.format("{\"temp\":%d,\"tempMin\":%d,\"tempMax\":%d}",
                    Math.round(best[2]), Math.round(best[3]), Math.round(best[4]));
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"error\":\"needs numbers lat and lon, and observations\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The observation {lat, lon, temp, tempMin, tempMax} with the least great-circle distance. */
    private double[] nearest(double lat, double lon) {
        double[] best = null;
        double bestAngle = Double.MAX_VALUE;
        for (double[] observation : observations) {
            double phi1 = Math.toRadians(lat);
            double phi2 = Math.toRadians(observation[0]);
            double dPhi = phi2 - phi1;
            double dLambda = Math.toRadians(observation[1] - lon);
            double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                    + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
            double angle = 2 * Math.asin(Math.sqrt(Math.min(1, h)));
            if (angle < bestAngle) {
                bestAngle = angle;
                best = observation;
            }
        }
        return best;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/weather/WeatherServer.java obs.csv [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
        WeatherServer server = start(port, new File(args[0]));
        System.out.println("weather server on http://127.0.0.1:" + server.port() + ", "
                + server.observations.size() + " observations from " + args[0]);
    }
}
