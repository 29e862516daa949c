/*
 * Projects between geodetic coordinates and the plane with settings kept in fields and read on
 * every call, so a setter changes the next projection. project reduces the longitude to an offset
 * from the central meridian and maps the point through forward to a unit sphere. It then scales by
 * scale times the rectifying radius, less the origin latitude's own northing. unproject reverses
 * these steps with the inverse series and a fixed iteration for latitude. Unset fields mean WGS84,
 * origin at the equator, scale 1 and central meridian 0.
 */
package utm;

import java.io.Serializable;

/**
 * Transverse Mercator projection on an ellipsoid, by Krüger's series in the third flattening n
 * (terms to n^4, well under a millimetre within 20 degrees of the central meridian). Results have
 * no false easting or northing: a point on the central meridian at the origin latitude projects
 * to (0, 0).
 */
public class TransverseMercator implements Serializable {

    private final boolean validate;
    private Datum datum = Datum.WGS84;
    private double originDegrees, scale = 1, centralMeridian;

    /** @param validate whether project refuses points 90 or more degrees from the central meridian */
    public TransverseMercator(boolean validate) {
        this.validate = validate;
    }

    public void setOrigin(Latitude origin) {
        originDegrees = origin.getDegrees();
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /** A null datum keeps the current one (WGS84 unless set). */
    public void setDatum(Datum datum) {
        if (datum != null) this.datum = datum;
    }

    public Datum getDatum() {
        return datum;
    }

    public void setCentralMeridian(Longitude centralMeridian) {
        this.centralMeridian = centralMeridian.getDegrees();
    }

    public ProjectionResult project(Longitude lon, Latitude lat) {
        // The offset is normalised through Longitude: central meridian 27 and longitude -170 give
        // -197, stored as 163.
        double dLon = new Longitude(lon.getDegrees() - centralMeridian, 1).getDegrees();
        // At 90 degrees on the equator, the atanh argument in forward reaches 1, so eta would be
        // infinite.
        if (validate && Math.abs(dLon) >= 90) {
            throw new IllegalArgumentException("Longitude " + lon.getDegrees()
                    + " is 90 degrees or more from the central meridian " + centralMeridian);
        }
        double[] p = forward(Math.toRadians(lat.getDegrees()), Math.toRadians(dLon));
        double k = scale * rectifyingRadius();
        // Subtracting the origin's xi puts the origin latitude at northing 0; for origin 0,
        // forward returns xi 0, so nothing shifts.
        return new ProjectionResult(k * p[1], k * (p[0] - forward(Math.toRadians(originDegrees), 0)[0]));
    }

    public LatLonPoint unproject(double easting, double northing) {
        double k = scale * rectifyingRadius();
        // Adds back the origin's xi that project took off.
        double xi = northing / k + forward(Math.toRadians(originDegrees), 0)[0], eta = easting / k;
        double[] b = coefficients(false);
        double xi1 = xi, eta1 = eta;
        // The beta series reverses the alpha series that forward applies.
        for (int j = 1; j <= 4; j++) {
            xi1 -= b[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            eta1 -= b[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        double chi = Math.asin(Math.sin(xi1) / Math.cosh(eta1));
        double lam = Math.atan2(Math.sinh(eta1), Math.cos(xi1));
        // From the conformal latitude chi back to the geodetic latitude; e*sin(phi) changes little
        // between steps, so a few steps reach full precision.
        double e = eccentricity(), phi = chi;
        // Always eight steps, with no convergence test.
        for (int i = 0; i < 8; i++) {
            phi = Math.asin(Math.tanh(atanh(Math.sin(chi)) + e * atanh(e * Math.sin(phi))));
        }
        // The longitude goes back through Longitude, so the result is normalised again.
        return new LatLonPoint(new Longitude(centralMeridian + Math.toDegrees(lam), 1),
                new Latitude(Math.toDegrees(phi)));
    }

    /** Returns {xi, eta}: the point's northing and easting on a unit rectifying sphere. */
    private double[] forward(double phi, double lam) {
        double e = eccentricity();
        // t is the tangent of the conformal latitude, found as sinh of the isometric latitude.
        double t = Math.sinh(atanh(Math.sin(phi)) - e * atanh(e * Math.sin(phi)));
        double xi1 = Math.atan2(t, Math.cos(lam));
        double eta1 = atanh(Math.sin(lam) / Math.sqrt(1 + t * t));
        double[] a = coefficients(true);
        double xi = xi1, eta = eta1;
        for (int j = 1; j <= 4; j++) {
            xi += a[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
            eta += a[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
        }
        return new double[] { xi, eta };
    }

    /** Krüger's coefficients: alpha (forward) or beta (inverse), in powers of n. */
    private double[] coefficients(boolean forward) {
        // n is small, about 0.00168 for WGS84, so the n^4 terms are tiny.
        double n = thirdFlattening(), n2 = n * n, n3 = n2 * n, n4 = n3 * n;
        if (forward) {
            return new double[] { n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180,
                    13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440,
                    61 * n3 / 240 - 103 * n4 / 140,
                    49561 * n4 / 161280 };
        }
        return new double[] { n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360,
                n2 / 48 + n3 / 15 - 437 * n4 / 1440,
                17 * n3 / 480 - 37 * n4 / 840,
                4397 * n4 / 161280 };
    }

    private double thirdFlattening() {
        double f = datum.getFlattening();
        return f / (2 - f);
    }

    private double eccentricity() {
        double f = datum.getFlattening();
        // About 0.0818 for WGS84.
        return Math.sqrt(f * (2 - f));
    }

    /** The radius of the sphere whose meridian has the ellipsoid's meridian length. */
    private double rectifyingRadius() {
        double n = thirdFlattening(), n2 = n * n;
        // For WGS84 this comes to about 6367449 m, the length that unit-sphere results are scaled
        // by.
        return datum.getSemiMajorAxis() / (1 + n) * (1 + n2 / 4 + n2 * n2 / 64);
    }

    private static double atanh(double x) {
        // Needs |x| < 1; at x = 1 the quotient divides by zero and the result is infinite.
        return 0.5 * Math.log((1 + x) / (1 - x));
    }
}
