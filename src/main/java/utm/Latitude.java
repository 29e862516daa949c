/*
 * Stores a degree value without range checks, so values past 90 are kept as given.
 */
package utm;

import java.io.Serializable;

/** A latitude in decimal degrees, north positive. */
public class Latitude implements Serializable {

    private final double degrees;

    public Latitude(double degrees) {
        this.degrees = degrees;
    }

    /** @param unit unit code of value; 1 is degrees, the only unit in use */
    public Latitude(double value, int unit) {
        // unit is not read; value is always taken as degrees.
        this(value);
    }

    /** Builds a latitude from degrees, minutes and seconds, all of one sign. */
    public Latitude(int degrees, int minutes, double seconds) {
        // 60, 30, 36 gives 60.51.
        this(degrees + minutes / 60.0 + seconds / 3600.0);
    }

    public double getDegrees() {
        return degrees;
    }
}
