/*
 * Pairs a Longitude and a Latitude and compares points by their degree values, not by object
 * identity.
 */
package utm;

import java.io.Serializable;

/** A point given by longitude and latitude. */
public class LatLonPoint implements Serializable {

    private final Longitude longitude;
    private final Latitude latitude;

    public LatLonPoint(Longitude longitude, Latitude latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        // null and other types fail instanceof and give false.
        if (!(o instanceof LatLonPoint)) return false;
        LatLonPoint p = (LatLonPoint) o;
        // Double.compare and Double.hashCode agree on NaN and on 0.0 versus -0.0, so equal points
        // hash alike. 180 and -180 compare equal, both stored as -180.
        return Double.compare(latitude.getDegrees(), p.latitude.getDegrees()) == 0
                && Double.compare(longitude.getDegrees(), p.longitude.getDegrees()) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude.getDegrees()) + Double.hashCode(longitude.getDegrees());
    }
}
