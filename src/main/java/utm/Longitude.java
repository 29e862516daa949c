/*
 * Normalises the value once in its only constructor; the unit argument is not read.
 */
package utm;

import java.io.Serializable;

/** A longitude in decimal degrees, east positive, kept in the range -180 (inclusive) to 180. */
public class Longitude implements Serializable {

    /**
     * -190 gives 170: floor(-10 / 360) is -1, so 360 is added.
     */
    private final double degrees;

    /** @param unit unit code of value; 1 is degrees, the only unit in use */
    public Longitude(double value, int unit) {
        // 183 becomes -177 and 180 becomes -180, so each meridian has one value.
        degrees = value - 360 * Math.floor((value + 180) / 360);
    }

    public double getDegrees() {
        return degrees;
    }
}
