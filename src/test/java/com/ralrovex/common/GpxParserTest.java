/*
 * Round-trips the model through GPX: geometries are written with GeoUtils.buildGpxXml, parsed back
 * by GpxParser into the same application database, and compared field by field. A second test
 * feeds hand-written files to show that another program's GPX 1.1 is accepted. It also shows that
 * GPX 1.0 and malformed XML are refused with their own result codes and store nothing. The parse
 * helper encodes the text as UTF-8 and returns the parser's result value instead of throwing.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpxParserTest {

    static GpxParser.GpxParseException.GpxParseResult parse(Context context, String gpx, String name) {
        return new GpxParser(context).parse(new ByteArrayInputStream(gpx.getBytes(StandardCharsets.UTF_8)), name);
    }

    /**
     * Compares the first points blob of both geometries exactly, reading 2 × pointCount values
     * because lat and lon are interleaved.
     */
    static void assertSamePoints(GpxModel model, GpxModel.Geometry expected, GpxModel.Geometry actual) {
        GpxModel.PointsBlob a = model.getPoints(expected.id).get(0), b = model.getPoints(actual.id).get(0);
        assertEquals(a.pointCount, b.pointCount);
        for (int i = 0; i < 2 * a.pointCount; i++) {
            assertEquals(a.latlon.get(i), b.latlon.get(i), 0);
        }
    }

    @Test
    public void exportedGpxReadsBackIntoTheSameGeometries() {
        Context context = RuntimeEnvironment.getApplication();
        GpxModel model = new GpxModel(context);
        int color = GeoUtils.rgbColor(0, 0, 255);
        Date date = new Date(1700000000000L);
        // The ampersand and angle brackets in the name and description force XML escaping. The
        // nine decimal places check that export keeps full precision, since coordinates are
        // compared with zero tolerance below.
        model.addGeometry("Cabin & sauna", 62.123456789, 25.987654321, GpxModel.GeometryType.Point, date, date, 0, "Flag", color, color, "<by the lake>");
        model.addRoute("Path", date, GpxModelTest.points(62.1, 25.9, 62.11, 25.91, 62.12, 25.93), color, "");
        model.addRoute("Field", date, GpxModelTest.points(62.0, 25.0, 62.0, 25.02, 62.01, 25.02, 62.01, 25.0, 62.0, 25.0), color, "");
        ArrayList<TrackSaveDatabase.TrackPoint> walk = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each point is 0.001 degrees further north, 1 m higher and 30 s later than the one
            // before. So point 2 has altitude 102.5 and a time 60000 ms after the first.
            TrackSaveDatabase.TrackPoint p = new TrackSaveDatabase.TrackPoint(62.2 + i * 0.001, 26.0, 100.5f + i);
            p.localTime = new Date(1700000000000L + i * 30000);
            walk.add(p);
        }
        model.addTrack("Walk", walk, color, "");
        ArrayList<GpxModel.Geometry> original = model.getPois(false);

        String gpx = GeoUtils.buildGpxXml(model, original).toString();
        assertTrue(gpx, gpx.contains("<gpx version=\"1.1\" creator=\"Ralrovex\" xmlns=\"http://www.topografix.com/GPX/1/1\">"));
        assertEquals(GpxParser.GpxParseException.GpxParseResult.Success, parse(context, gpx, "Export"));

        // the file's places come back as a collection under the file's name
        GpxModel.CollectionInfo file = model.getCollections(false).get(0);
        assertEquals("Export", file.description);
        ArrayList<GpxModel.Geometry> read = model.getGeometriesInCollection(file.id);
        assertEquals(4, read.size());
        for (GpxModel.Geometry expected : original) {
            GpxModel.Geometry actual = GpxModelTest.byName(read, expected.name);
            assertEquals(expected.type, actual.type);
            assertEquals(expected.lat, actual.lat, 0);
            assertEquals(expected.lon, actual.lon, 0);
            if (expected.type == GpxModel.GeometryType.Point) {
                assertEquals(expected.startTime, actual.startTime);
                assertEquals("Flag", actual.symbol);
                assertEquals("<by the lake>", actual.description);
            } else {
                assertSamePoints(model, expected, actual);
                assertEquals(expected.distance, actual.distance, 0.01);
            }
            if (expected.type == GpxModel.GeometryType.Track) {
                GpxModel.PointsBlob a = model.getPoints(expected.id).get(0), b = model.getPoints(actual.id).get(0);
                assertEquals(a.altitudes.get(2), b.altitudes.get(2), 0);
                // timeDiffs holds the step from the previous point, not from the start: point 2 is
                // 60000 ms after point 0 but 30000 ms after point 1.
                assertEquals(30000, b.timeDiffs.get(2));
                assertEquals(expected.startTime, actual.startTime);
                assertEquals(expected.endTime, actual.endTime);
            }
        }
        model.close();
    }

    @Test
    public void otherFilesOfOtherVersionsAndBrokenOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // another program's GPX 1.1: metadata and extensions pass, segments join, times keep their zone
        String other = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"x\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<metadata><name>m</name></metadata><trk><extensions><c>1</c></extensions>"
                + "<trkseg><trkpt lat=\"62.5\" lon=\"26.5\"><ele>90</ele><time>2024-05-01T15:30:00+03:00</time></trkpt></trkseg>"
                + "<trkseg><trkpt lat=\"62.51\" lon=\"26.5\"><time>2024-05-01T12:30:10.5Z</time></trkpt>"
                + "<trkpt lat=\"62.52\" lon=\"26.5\"><time>2024-05-01T12:31:00Z</time></trkpt></trkseg></trk></gpx>";
        // The parse writes into the shared database, so a GpxModel opened afterwards sees the
        // result.
        assertEquals(GpxParser.GpxParseException.GpxParseResult.Success, parse(context, other, "Trip"));
        GpxModel model = new GpxModel(context);
        GpxModel.Geometry track = model.getPois(false).get(0);
        // The track takes the name passed to parse, not the name in the file's metadata.
        assertEquals("Trip", track.name);
        assertEquals(GpxModel.GeometryType.Track, track.type);
        assertEquals(1714566600000L, track.startTime.getTime());
        GpxModel.PointsBlob points = model.getPoints(track.id).get(0);
        assertEquals(3, points.pointCount);
        // The first point's 15:30 at +03:00 is 12:30 UTC, so the second point at 12:30:10.5 UTC
        // lies 10500 ms after it. This shows that both the zone offset and the fractional second
        // are kept, and that the two segments were joined into three points.
        assertEquals(10500, points.timeDiffs.get(1));

        String gpx10 = "<?xml version=\"1.0\"?><gpx version=\"1.0\" xmlns=\"http://www.topografix.com/GPX/1/0\"><wpt lat=\"62\" lon=\"26\"/></gpx>";
        assertEquals(GpxParser.GpxParseException.GpxParseResult.NotGPX_1_1, parse(context, gpx10, "Old"));
        String broken = "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><wpt lat=\"62\" lon=\"26\"><name>A</wpt></gpx>";
        assertEquals(GpxParser.GpxParseException.GpxParseResult.ParseError, parse(context, broken, "Broken"));
        // neither of them stored anything
        assertEquals(1, model.getPois(false).size());
        // The single collection is the one the successful Trip parse made.
        assertEquals(1, model.getCollections(false).size());
        model.close();
    }
}
