package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;
import stubs.web.WebStandIn;

/**
 * The map screen's drawing: points, routes and areas drawn with long presses on the map, routed
 * segments, and each saved to the own places; GPX files opened with the app; map downloads from
 * the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingScreenTest {

    private Host host;
    private RalrovexActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    /** The launcher starts the screen; the user agrees to location use and closes the battery note. */
    private void start() throws Exception {
        activity = (RalrovexActivity) host.launch();
        host.play("tap:Agree");
        host.play("tap:OK");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private GpxModel.Geometry stored(String name) {
        for (GpxModel.Geometry g : activity.getMap().getPois(false))
            if (g.name.equals(name))
                return g;
        return null;
    }

    /** The drawing button starts drawing, long presses on the map add points, a long press on it ends. */
    private void draw(String... at) throws Exception {
        start();
        host.play("tap:drawingButton");
        for (String point : at)
            host.play("hold:" + point);
    }

    @Test
    public void drawsAndSavesAPoint() throws Exception {
        draw("100,200");
        host.play("hold:drawingButton");
        host.play("type:submission_title=Cabin");
        host.play("tap:Save");
        assertEquals(GpxModel.GeometryType.Point, stored("Cabin").type);
    }

    @Test
    public void routesSegmentsByRoadSeaAndSnowmobileAndSavesTheRoute() throws Exception {
        draw("100,80", "100,180", "100,280", "200,280");
        host.play("menu:menu_snowmobile_routes");
        // a long press on a segment opens its menu; each choice routes that segment
        host.play("hold:100,130");
        host.play("tap:Road, shortest");
        host.play("hold:100,230");
        host.play("tap:Sea route");
        host.play("hold:150,280");
        host.play("tap:Snowmobile route");
        assertEquals(BaseMapActivity.RouteType.Shortest, activity.drawnRoute.segments.get(0).drawMode);
        assertEquals(BaseMapActivity.RouteType.Sea, activity.drawnRoute.segments.get(1).drawMode);
        assertEquals(BaseMapActivity.RouteType.Snowmobile, activity.drawnRoute.segments.get(2).drawMode);
        host.play("hold:drawingButton");
        host.play("type:nameInput=Trail");
        host.play("tap:Save");
        GpxModel.Geometry route = stored("Trail");
        assertEquals(GpxModel.GeometryType.Route, route.type);
        // the four drawn points and the two ends of each routed leg
        assertEquals(10, activity.getMap().getPoints(route.id).get(0).pointCount);
    }

    @Test
    public void closesAPathAsAnAreaAndSavesIt() throws Exception {
        draw("100,80", "100,280", "220,280");
        // the first point's menu closes the path
        host.play("hold:100,80");
        host.play("tap:Complete as area");
        host.play("hold:drawingButton");
        // without a name the route can't be saved
        host.play("type:nameInput=");
        assertThrows(IllegalArgumentException.class, () -> host.play("tap:Save"));
        host.play("type:nameInput=Meadow");
        host.play("tap:Save");
        GpxModel.Geometry area = stored("Meadow");
        assertEquals(GpxModel.GeometryType.Polygon, area.type);
        // a right triangle of 200 and 120 pixels at 1150 m a pixel
        assertEquals(200 * 1150.0 * 120 * 1150 / 2, area.distance, 1e6);
    }

    /** The system opens a downloaded file with the app, as a file manager's tap on it would. */
    private void open(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        if (activity != null)
            host.controller.pause().stop().destroy();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        activity = (RalrovexActivity) host.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    @Test
    public void opensAGpx11FileAndAddsItsGeometries() throws Exception {
        open("Lakes.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"61.49\" lon=\"23.76\"><name>Pier</name></wpt>"
                + "<rte><name>Shore</name><rtept lat=\"61.49\" lon=\"23.76\"/><rtept lat=\"61.50\" lon=\"23.78\"/></rte></gpx>");
        GpxModel.CollectionInfo file = activity.getMap().getCollections(false).get(0);
        assertEquals("Lakes", file.description);
        ArrayList<GpxModel.Geometry> read = activity.getMap().getGeometriesInCollection(file.id);
        assertEquals(2, read.size());
        assertEquals(GpxModel.GeometryType.Point, stored("Pier").type);
        assertEquals(GpxModel.GeometryType.Route, stored("Shore").type);
        // a geo link that holds one number only is not a place: the screen stays
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:61.49")));
    }

    @Test
    public void refusesAFileThatIsNotGpx11WithTheMessage() throws Exception {
        open("Lakes.gpx", "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark/></kml>");
        assertEquals(activity.getString(R.string.gpxNotVersion11), ShadowToast.getTextOfLatestToast());
        open("Notes.gpx", "shopping list");
        assertEquals(activity.getString(R.string.gpxLoadFailed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getMap().getPois(false).isEmpty());
    }

    @Test
    public void theAviamapsButtonOpensTheDownloadScreenOfItsCatalog() throws Exception {
        WebStandIn web = WebStandIn.start();
        try {
            start();
            host.play("tap:aviamapsButton");
            assertEquals("aviamaps", ((DownloadActivity) host.activity).mapType);
            host.play("back");
            assertEquals(activity, host.activity);
        } finally {
            web.stop();
        }
    }

    @Test
    public void anOrthoDownloadThatEndsWhileTheScreenIsShownReachesItsPictureIndex() throws Exception {
        start();
        OrthoTile tile = OrthoTile.getTiles(host.app).get(0);
        File file = new File(GeoUtils.dataDirPath(host.app) + "/ortho", tile.getDate());
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(tile.getOffset());
        }
        DownloadReceiver.sendDownloadBroadcast(host.app, tile.getHeight(), AreaCatalog.Area.Projection.Ortho.getCode());
        host.settle();
        assertEquals(file.getPath(), activity.orthoIndex.getFiles().get(0).path);
    }

    @Test
    public void theOrthoPanelDownloadsThePicturesOfTheVisibleArea() throws Exception {
        WebStandIn web = WebStandIn.start();
        try {
            List<OrthoTile> tiles = OrthoTile.getTiles(host.app);
            for (OrthoTile tile : tiles)
                web.hold(tile.getCode(), tile.getVersion(), tile.getDate(), tile.getOffset());
            start();
            host.play("tap:orthoButton");
            // the progress shows as the button is tapped, before the service may have ended
            host.find(host.top(), "downloadButton").performClick();
            TextView progress = (TextView) host.find(host.top(), "message");
            assertTrue(progress.getText().toString().startsWith("Downloading ortho pictures"));
            RalrovexDownloadService service = host.service(RalrovexDownloadService.class);
            RalrovexDownloadServiceTest.waitFor(() -> !service.hasWork());
            // the progress closes as the service reports its end, and each area's picture is on
            // the map's file index
            assertNull(host.topDialog());
            host.settle();
            assertEquals(tiles.size(), activity.orthoIndex.getFiles().size());
        } finally {
            web.stop();
        }
    }
}
