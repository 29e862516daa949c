/*
 * Plain JUnit checks of GeoUtils's static helpers, with no Android runtime. They cover the Finnish
 * grid projection and its inverse, the grid bounds and clamps, ring areas and validity, the 8-byte
 * position key and the 20-byte hex key, the MD5 of a file, and the text formats for distance,
 * area, time and angles. Each test feeds known values and compares the results with hand-computed
 * ones within the stated tolerances.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.DoubleBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class GeoUtilsTest {

    @Test
    public void projectionKnownPointAndRoundTrip() {
        // Helsinki in ETRS-TM35FIN by Snyder's series (USGS PP 1395, eq. 8-9, 8-10) on GRS80,
        // computed apart from this code: 385611.317, 6672118.381; the grid adds 500 km.
        GeoUtils.PlanePoint p = GeoUtils.toFinnishCoords(60.1699, 24.9384);
        // 385611.317 m plus the 500000 m offset gives the expected 885611.317; both axes must
        // agree within 10 cm.
        assertEquals(885611.317, p.x, 0.1);
        assertEquals(6672118.381, p.y, 0.1);

        // The longitudes reach up to 16.5 degrees from 27°E, and each point must come back within
        // 1e-8 degrees.
        double[][] latLons = { { 60.1699, 24.9384 }, { 69.9, 27.0 }, { 55.0, 10.5 }, { 59.3, 18.07 }, { 68.5, 33.0 } };
        for (double[] ll : latLons) {
            // A copy is projected and inverted in place, so ll keeps the input for comparison.
            double[] a = { ll[0], ll[1] };
            GeoUtils.projectFinnishInPlace(a, 0);
            GeoUtils.inverseFinnishInPlace(a, 0);
            assertEquals(ll[0], a[0], 1e-8);
            assertEquals(ll[1], a[1], 1e-8);
        }
        // grid north lies west of true north east of 27°E: about 2° * sin 60° at 29°E
        assertEquals(1.732, GeoUtils.gridConvergenceDefault(60, 29), 0.01);
        assertEquals(-1.732, GeoUtils.gridConvergenceDefault(60, 25), 0.01);
    }

    @Test
    public void inFinlandAndClampsAtTheEdges() {
        // The bounds are inclusive: easting runs from 20000 to 1720000 and northing from 6016000
        // to 8016000, and one metre past any edge is outside.
        assertTrue(GeoUtils.inFinland(998848, 6980270));
        assertTrue(GeoUtils.inFinland(20000, 6016000));
        assertTrue(GeoUtils.inFinland(1720000, 8016000));
        assertFalse(GeoUtils.inFinland(19999, 7000000));
        assertFalse(GeoUtils.inFinland(1720001, 7000000));
        assertFalse(GeoUtils.inFinland(1000000, 6015999));
        assertFalse(GeoUtils.inFinland(1000000, 8016001));
        // Clamping lifts -5 to 20000, lowers 9000000 to 8016000 and leaves a value inside
        // unchanged.
        assertEquals(20000, GeoUtils.clampEasting(-5), 0);
        assertEquals(8016000, GeoUtils.clampNorthing(9e6), 0);
        assertEquals(998848, GeoUtils.clampEasting(998848), 0);
    }

    @Test
    public void ringAreaSignAndValidity() {
        // A closed ring of x, y pairs whose last pair repeats the first; the path (0,0), (1000,0),
        // (1000,1000), (0,1000) is counter-clockwise and gives +1000000.
        float[] square = { 0, 0, 1000, 0, 1000, 1000, 0, 1000, 0, 0 };
        assertEquals(1e6, GeoUtils.signedAreaFromArray(square), 1e-6);
        GeoUtils.reverseFloatArray(square);
        // (a reversal that split the pairs would leave this ring as it was)
        assertEquals(-1e6, GeoUtils.signedAreaFromArray(square), 1e-6);

        // latitude, longitude pairs going east, north, west: counter-clockwise on the map
        DoubleBuffer ring = DoubleBuffer.wrap(new double[] { 62, 27, 62, 27.02, 62.01, 27.02, 62.01, 27, 62, 27 });
        assertTrue(GeoUtils.isValidRing(ring));
        double area = GeoUtils.signedAreaDouble(ring);
        // Near 62°N, 0.02 degrees of longitude is about 0.02 × 111320 × cos 62° ≈ 1045 m and 0.01
        // degrees of latitude about 1113 m, so the area is some 1163000 m², checked within 1%.
        assertEquals(1045 * 1113, area, 0.01 * area);
        GeoUtils.reverseDoubleRing(ring);
        assertEquals(-area, GeoUtils.signedAreaDouble(ring), 1e-6);
        // This ring joins (0,0) to (1,1) and (1,0) to (0,1), so two of its edges cross and it is
        // refused.
        assertFalse(GeoUtils.isValidRing(DoubleBuffer.wrap(new double[] { 0, 0, 1, 1, 1, 0, 0, 1, 0, 0 })));
    }

    @Test
    public void keyAndHexRoundTrips() {
        double[][] latLons = { { 60.1699, 24.9384 }, { -33.8688, 151.2093 }, { 40.7128, -74.006 } };
        for (double[] ll : latLons) {
            // The inputs include a negative latitude and a negative longitude; each key is 8 bytes
            // and decodes to within 1e-7 degrees.
            byte[] key = GeoUtils.encodeGeoKey(ll[0], ll[1]);
            GeoUtils.Coordinates c = GeoUtils.decodeCoordinates(key);
            assertEquals(8, key.length);
            assertEquals(ll[0], c.latitude, 1e-7);
            assertEquals(ll[1], c.longitude, 1e-7);
        }
        String hex = "00ff10a0b1c2d3e4f5061728394a5b6c7d8e9fa0";
        // 40 hex digits make the 20 bytes, and toString must give the same lowercase text back.
        assertEquals(hex, GeoUtils.ByteKey20.fromHex(hex).toString());
        assertFalse(GeoUtils.ByteKey20.fromHex(hex).isEmptyKey());
        GeoUtils.ByteKey20 empty = GeoUtils.ByteKey20.empty();
        // The empty key also survives a text round trip and is still recognised as empty.
        assertTrue(GeoUtils.ByteKey20.fromHex(empty.toString()).isEmptyKey());
    }

    @Test
    public void md5OfAFile() throws Exception {
        // The temporary file is removed when the JVM exits; only its path is passed to the hasher.
        File f = File.createTempFile("md5", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // RFC 1321's test value for "abc"
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GeoUtils.Md5Hasher.md5Hex(f.getPath()));
    }

    @Test
    public void formattingOfDistanceAreaAndTime() {
        // 850 m stays in metres, 2500 m gives one decimal in km, and 12300 m gives whole
        // kilometres.
        assertEquals("850 m", GeoUtils.formatDistanceMetric(850));
        assertEquals("2.5 km", GeoUtils.formatDistanceMetric(2500));
        assertEquals("12 km", GeoUtils.formatDistanceMetric(12300));
        assertEquals("850 m²", GeoUtils.formatArea(850));
        // 125000 m² is 12.5 hectares and 3250000 m² is 3.25 km².
        assertEquals("12.5 ha", GeoUtils.formatArea(125000));
        assertEquals("3.25 km²", GeoUtils.formatArea(3250000));
        // 3900 s is 1 h 5 min, with the minutes padded to two digits; 1500 s has no hours part.
        assertEquals("1 h 05 min", GeoUtils.formatHoursMinutes(3900));
        assertEquals("25 min", GeoUtils.formatHoursMinutes(1500));
        assertEquals("45 s", GeoUtils.formatDuration(45));
        // 750 s is 12.5 min, shown as 12, and the 59 seconds past 3 h are dropped as well.
        assertEquals("12 min", GeoUtils.formatDuration(750));
        assertEquals("3 h", GeoUtils.formatDuration(3 * 3600 + 59));
        // 0.1234 degrees × 60 = 7.404 minutes; in the second form 0.404 × 60 = 24.24 seconds,
        // shown as 24.2.
        assertEquals("62° 07.404'", GeoUtils.formatDmsMinutes(62.1234));
        assertEquals("62° 07' 24.2\"", GeoUtils.formatDms(62.1234));
    }
}
