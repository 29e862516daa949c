/*
 * An immutable pair whose order, easting then northing, matches how TransverseMercator.project
 * builds it.
 */
package utm;

/** Easting and northing of a projected point, in meters from the projection's origin. */
public class ProjectionResult {

    private final double easting, northing;

    public ProjectionResult(double easting, double northing) {
        this.easting = easting;
        this.northing = northing;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }
}
