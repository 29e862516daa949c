/*
 * Holds the two ellipsoid constants that TransverseMercator reads; the private constructor means
 * only WGS84 and GRS80 exist.
 */
package utm;

import java.io.Serializable;

/** A geodetic datum: its name and the semi-major axis and flattening of its ellipsoid. */
public class Datum implements Serializable {

    /** WGS84, the datum of UTM. */
    public static final Datum WGS84 = new Datum("WGS84", 6378137.0, 1 / 298.257223563);
    /** GRS80, the ellipsoid of ETRS89. */
    public static final Datum GRS80 = new Datum("GRS80", 6378137.0, 1 / 298.257222101);

    private final String name;
    /**
     * flattening is the ratio (a - b) / a, about 0.00335 for both, not its reciprocal. The two
     * differ only in the denominator's sixth decimal.
     */
    private final double semiMajorAxis, flattening;

    private Datum(String name, double semiMajorAxis, double flattening) {
        this.name = name;
        this.semiMajorAxis = semiMajorAxis;
        this.flattening = flattening;
    }

    public String getName() {
        return name;
    }

    /** Returns the ellipsoid's semi-major axis in meters. */
    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    public double getFlattening() {
        return flattening;
    }
}
