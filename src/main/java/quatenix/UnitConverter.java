package quatenix;

/**
 * Holds only static unit helpers.
 */
public abstract class UnitConverter {
    public static double metersToFeet(double meters) {
        return meters / 0.3048;
    }

    /**
     * 8-point compass name; each point covers 45° centred on it, so 337.5..22.5 (and 360) is N.
     */
    public static String degreesToDirection(int degrees) {
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        return names[((degrees * 2 + 45) / 90) % 8];
    }
}
