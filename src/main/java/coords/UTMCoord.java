/*
 * fromLatLon converts latitude and longitude in degrees to UTM: it picks the zone and band,
 * applies the Norway and Svalbard overrides, projects relative to the zone's central meridian,
 * then scales and offsets the result to metres.
 */
package coords;

import java.util.Locale;

import geom.Angle;

/**
 * A UTM position on WGS84: zone number, latitude band letter, easting and northing in metres.
 * Printed as "15S 303704E  4314710N" (metres truncated).
 */
public class UTMCoord {
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double K0 = 0.9996;
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWXX";

    /**
     * Package-private so MGRSCoord can build its grid reference from these fields.
     */
    final int zone;
    final char band;
    final double easting;
    final double northing;

    private UTMCoord(int zone, char band, double easting, double northing) {
        this.zone = zone;
        this.band = band;
        this.easting = easting;
        this.northing = northing;
    }

    /**
     * Transverse Mercator by the Krüger series (to n^3, sub-millimetre in a zone), with the
     * Norway (32V) and Svalbard (31X..37X) zone exceptions. Latitudes from -80 to 84.
     */
    public static UTMCoord fromLatLon(Angle latitude, Angle longitude) {
        double lat = latitude.degrees();
        double lon = longitude.degrees();
        // Example: longitude -93 gives floor(87 / 6) = 14, so zone 15; the % 60 maps longitude 180
        // back to zone 1.
        int zone = (int) Math.floor((lon + 180) / 6) % 60 + 1;
        // Bands are 8° from -80, so latitude 39 gives floor(119 / 8) = 14, which is 'S'. The
        // doubled X lets 84 still land in X; a latitude outside -80..84 makes charAt throw.
        char band = BANDS.charAt((int) Math.floor((lat + 80) / 8));

        if (band == 'V' && lon >= 3 && lon < 12)
            zone = 32;
        if (band == 'X' && lon >= 0 && lon < 42)
            zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;

        double phi = Math.toRadians(lat);
        // Zone z's central meridian is 6z - 183, e.g. -93 for zone 15, so lambda is the
        // longitude's offset from it.
        double lambda = Math.toRadians(lon - (zone * 6 - 183));

        double n = F / (2 - F);
        double a = A / (1 + n) * (1 + n * n / 4 + n * n * n * n / 64);
        double[] alpha = {
                n / 2 - 2 * n * n / 3 + 5 * n * n * n / 16,
                13 * n * n / 48 - 3 * n * n * n / 5,
                61 * n * n * n / 240};

        double c = 2 * Math.sqrt(n) / (1 + n);
        double t = Math.sinh(atanh(Math.sin(phi)) - c * atanh(c * Math.sin(phi)));
        double xi = Math.atan2(t, Math.cos(lambda));
        double eta = atanh(Math.sin(lambda) / Math.sqrt(1 + t * t));

        double x = eta;
        double y = xi;
        for (int j = 1; j <= 3; j++) {
            x += alpha[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
            y += alpha[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
        }

        double easting = 500000 + K0 * a * x;
        // The 500 km false easting keeps eastings positive; south of the equator 10 000 km is
        // added so northings stay positive.
        double northing = K0 * a * y + (lat < 0 ? 10000000 : 0);
        return new UTMCoord(zone, band, easting, northing);
    }

    /**
     * Defined only for |v| < 1; at ±1 the result is infinite.
     */
    private static double atanh(double v) {
        return 0.5 * Math.log((1 + v) / (1 - v));
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d%c %dE  %dN", zone, band, (long) easting, (long) northing);
    }
}
