package coords;

import java.util.Locale;

import geom.Angle;

/**
 * An MGRS position on WGS84: the UTM zone and band, the 100 km square letters and a 5-digit
 * easting and northing inside that square (1 m). Example: "15S UD 03704 14710".
 */
public class MGRSCoord {
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";
    private static final String[] COLUMNS = {"ABCDEFGH", "JKLMNPQR", "STUVWXYZ"};

    private final UTMCoord utm;

    private MGRSCoord(UTMCoord utm) {
        this.utm = utm;
    }

    public static MGRSCoord fromLatLon(Angle latitude, Angle longitude) {
        return new MGRSCoord(UTMCoord.fromLatLon(latitude, longitude));
    }

    /**
     * Column letters cycle through three sets by zone (A-H, J-R, S-Z); row letters repeat
     * every 2000 km and start 5 letters later in even zones.
     */
    @Override
    public String toString() {
        long e = (long) utm.easting;
        long n = (long) utm.northing;
        char column = COLUMNS[(utm.zone - 1) % 3].charAt((int) (e / 100000) - 1);
        char row = ROWS.charAt((int) ((n / 100000 + (utm.zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%d%c %c%c %05d %05d", utm.zone, utm.band, column, row,
                e % 100000, n % 100000);
    }
}
