package coords;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import quatenix.CoordinateFormatter;

/** UTM and MGRS as the overlay shows them (formats 5 and 6), against GeographicLib's GeoConvert. */
public class GridTest {
    @Test
    public void utmAndMgrsInEachHemisphereAndAcrossZoneEdges() {
        double[][] places = {{38.959390, -95.265483}, {-33.8568, 151.2153}, {-34.6037, -58.3816}, {45, 5.99999},
                {45, 6.00001}, {60, 5.5}, {78, 15}, {-0.0001, 0.0001}};
        String[] expected = {
                "15S 303704E  4314710N|15S UD 03704 14710", // the app's own sample
                "56H 334900E  6252288N|56H LH 34900 52288",
                "21H 373317E  6170036N|21H UB 73317 70036",
                "31T 736445E  4987329N|31T GK 36445 87329", // either side of the 6°E zone edge
                "32T 263554E  4987329N|32T KQ 63554 87329",
                "32V 304838E  6656575N|32V LM 04838 56575", // Norway's wide zone 32V
                "33X 500000E  8658369N|33X WG 00000 58369", // Svalbard
                "31M 166032E  9999988N|31M AV 66032 99988"}; // just south of the equator
        for (int i = 0; i < places.length; i++) {
            double lat = places[i][0], lon = places[i][1];
            assertEquals(expected[i], CoordinateFormatter.formatUTM(lat, lon) + "|"
                    + CoordinateFormatter.formatMGRS(lat, lon));
        }
    }
}
