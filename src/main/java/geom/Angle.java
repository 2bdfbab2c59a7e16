/*
 * Immutable holder of one angle in degrees; fromDegrees stores the value and degrees() returns it
 * unchanged.
 */
package geom;

/**
 * An angle, kept in degrees.
 */
public class Angle {
    private final double degrees;

    private Angle(double degrees) {
        this.degrees = degrees;
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(degrees);
    }

    public double degrees() {
        return degrees;
    }
}
