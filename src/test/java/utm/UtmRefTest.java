package utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UtmRefTest {

    /**
     * Reference eastings and northings were computed apart from this code with Snyder's power
     * series in longitude (USGS Professional Paper 1395, eq. 8-9 and 8-10) on WGS84; the two
     * methods agree to a few millimetres within these zones, so 0.1 m is allowed.
     */
    private static final Object[][] POINTS = {
            // lat, lon, zone, band, easting, northing
            { 60.1699, 24.9384, 35, 'V', 385611.317, 6672118.381 },      // Helsinki
            { 60.3913, 5.3221, 32, 'V', 297353.933, 6700648.346 },       // Bergen, widened zone 32
            { 78.2232, 15.6267, 33, 'X', 514278.715, 8683355.470 },      // Longyearbyen, band X
            { 40.7128, -74.0060, 18, 'T', 583959.372, 4507350.998 },     // New York
            { -22.9068, -43.1729, 23, 'K', 687394.593, 7465634.128 },    // Rio de Janeiro
            { -33.8688, 151.2093, 56, 'H', 334368.634, 6250948.345 },    // Sydney
    };

    @Test
    public void knownPointsGiveZoneBandEastingAndNorthing() {
        for (Object[] p : POINTS) {
            double lat = (Double) p[0], lon = (Double) p[1];
            UtmRef ref = new UtmRef(new Longitude(lon, 1), new Latitude(lat, 1));
            String at = lat + "," + lon;
            assertEquals(at, p[2], ref.getZone());
            assertEquals(at, p[3], ref.getLatitudeBand());
            assertEquals(at, (Double) p[4], ref.getEasting(), 0.1);
            assertEquals(at, (Double) p[5], ref.getNorthing(), 0.1);

            // and back from the grid reference to the same latitude and longitude
            UtmRef back = new UtmRef(ref.getZone(), lat < 0 ? 'S' : 'N', ref.getEasting(), ref.getNorthing());
            assertEquals(at, lat, back.getLatLon().getLatitude().getDegrees(), 1e-8);
            assertEquals(at, lon, back.getLatLon().getLongitude().getDegrees(), 1e-8);
            assertEquals(p[3], back.getLatitudeBand());
        }
        assertEquals("WGS84 UTM 35 N hemisphere 385611m E, 6672118m N",
                new UtmRef(new Longitude(24.9384, 1), new Latitude(60.1699, 1)).toString());
    }

    @Test
    public void bandXZonesReachingSixDegreesShareTheirMaximumNorthing() {
        // Zones 31, 33, 35 and 37 of band X all reach 6 degrees from their central meridian at
        // 84N, where the northing is largest.
        assertEquals(UtmRef.bandZoneOverride(33, 'X'), UtmRef.bandZoneOverride(31, 'X'));
        assertEquals(UtmRef.bandZoneOverride(35, 'X'), UtmRef.bandZoneOverride(37, 'X'));
    }

    @Test
    public void outOfRangeEastingOrNorthingIsRefused() {
        double[][] bad = { { 99999, 5000000 }, { 900001, 5000000 }, { 500000, -1 }, { 500000, 10000001 } };
        for (double[] en : bad) {
            try {
                new UtmRef(35, 'N', en[0], en[1]);
                fail("accepted " + en[0] + " " + en[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
