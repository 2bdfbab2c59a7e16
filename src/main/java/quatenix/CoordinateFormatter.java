/*
 * Static helpers that turn a latitude or longitude in decimal degrees into display strings. The
 * formats are plain decimal, decimal with a hemisphere letter, packed degrees-minutes-seconds,
 * degrees-decimal-minutes, DMS with symbols, and MGRS or UTM grid references. Each hemisphere
 * variant formats the absolute value and takes N/S or E/W from the sign. The three DMS-style
 * methods return one fixed string for exactly zero.
 */
package quatenix;

import java.util.Locale;

import coords.MGRSCoord;
import coords.UTMCoord;
import geom.Angle;

public abstract class CoordinateFormatter {
    public static String formatDecimalDegrees(double value) {
        // Locale.US fixes the decimal point regardless of the device locale.
        return String.format(Locale.US, "%.6f°", value);
    }

    public static String formatDecimalCoordinate(double value, boolean isGPSLatitude) {
        String strValue = "";

        if (isGPSLatitude) {
            if (value < 0) {
                // No locale is given here, so the decimal separator follows the device default.
                strValue = String.format("%.6fS", Math.abs(value));
            } else {
                strValue = String.format("%.6fN", Math.abs(value));
            }
        } else {
            if (value < 0) {
                strValue = String.format("%.6fW", Math.abs(value));
            } else {
                strValue = String.format("%.6fE", Math.abs(value));
            }
        }

        return strValue;
    }

    public static String formatDegreesMinutesSeconds(double value, boolean isGPSLatitude) {
        // Exactly zero returns a fixed string with no hemisphere letter.
        if (value == 0)
            return "00°00'00\'\'";

        String str = "";
        final double original = value;

        if (value < 0)
            value *= -1;

        // Worked example for 12.5: degrees 12, fraction 30.0, minutes 30, seconds 0.0.
        int degrees = (int) value;
        double fraction = Math.abs(value - degrees) * 60;

        int minutes = (int) fraction;

        fraction = Math.abs(fraction - minutes) * 60;
        double seconds = fraction;


        if (isGPSLatitude) {
            if (original < 0) {
                // Fields are packed without separators, so 12.5 as a latitude gives 123000.000N.
                // %06.3f pads the seconds to two integer digits.
                str = String.format("%d%02d%06.3fS", degrees, minutes, seconds);
            } else {
                str = String.format("%d%02d%06.3fN", degrees, minutes, seconds);
            }
        } else {
            if (original < 0) {
                // Longitude degrees are zero-padded to three digits, so -5.25 gives 0051500.000W.
                str = String.format("%03d%02d%06.3fW", degrees, minutes, seconds);
            } else {
                str = String.format("%03d%02d%06.3fE", degrees, minutes, seconds);
            }
        }
        return str;
    }

    public static String formatDegreesDecimalMinutes(double value, boolean isGPSLatitude) {
        if (value == 0)
            return "00°00'00\'\'";

        String str = "";
        final double original = value;

        if (value < 0)
            value *= -1;

        int degrees = (int) value;
        // Decimal minutes.
        double fraction = Math.abs(value - degrees) * 60;


        // %07.4f gives the minutes two integer digits and four decimals, so 12.5 as a latitude
        // becomes 1230.0000N.
        if (isGPSLatitude) {
            if (original < 0) {
                str = String.format("%d%07.4fS", degrees, fraction);
            } else {
                str = String.format("%d%07.4fN", degrees, fraction);
            }
        } else {
            if (original < 0) {
                str = String.format("%03d%07.4fW", degrees, fraction);
            } else {
                str = String.format("%03d%07.4fE", degrees, fraction);
            }
        }
        return str;
    }

    public static String formatDmsSymbols(double value, boolean isGPSLatitude) {
        if (value == 0)
            return "00°00'00\'\'";

        String str = "";
        final double original = value;

        if (value < 0)
            value *= -1;

        int degrees = (int) value;
        double fraction = Math.abs(value - degrees) * 60;

        int minutes = (int) fraction;

        fraction = Math.abs(fraction - minutes) * 60;
        double seconds = fraction;


        if (isGPSLatitude) {
            if (original < 0) {
                // Unpadded and with symbols, 12.5 as a latitude gives 12°30'0.000''N.
                str = String.format("%d°%d'%.3f''S", degrees, minutes, seconds);
            } else {
                str = String.format("%d°%d'%.3f''N", degrees, minutes, seconds);
            }
        } else {
            if (original < 0) {
                str = String.format("%d°%d'%.3f''W", degrees, minutes, seconds);
            } else {
                str = String.format("%d°%d'%.3f''E", degrees, minutes, seconds);
            }
        }
        return str;
    }

    public static String formatMGRS(double latitude, double longitude) {
        // Grid conversions are delegated to the coordinate library, with both arguments in
        // degrees.
        return MGRSCoord.fromLatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude)).toString();
    }

    public static String formatUTM(double latitude, double longitude) {
        return UTMCoord.fromLatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude)).toString();
    }
}
