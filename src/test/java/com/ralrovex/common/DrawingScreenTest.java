package com.ralrovex.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/**
 * The map screen's drawing: points, routes and areas drawn with long presses on the map, routed
 * segments, and each saved to the own places.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingScreenTest {

    private Host host;
    private RalrovexActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new Host();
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
    private void draw(String... at) {
        host.play("tap:drawingButton");
        for (String point : at)
            host.play("hold:" + point);
    }

    @Test
    public void drawsAndSavesAPoint() {
        draw("100,200");
        host.play("hold:drawingButton");
        host.play("type:submission_title=Cabin");
        host.play("tap:Save");
        assertEquals(GpxModel.GeometryType.Point, stored("Cabin").type);
    }

    @Test
    public void routesSegmentsByRoadSeaAndSnowmobileAndSavesTheRoute() {
        host.play("menu:menu_snowmobile_routes");
        draw("100,80", "100,180", "100,280", "200,280");
        // a long press on a segment opens its menu; each choice routes that segment
        host.play("hold:100,130");
        host.play("tap:Road, shortest");
        host.play("hold:100,230");
        host.play("tap:Sea route");
        host.play("hold:150,280");
        host.play("tap:Snowmobile route");
        assertEquals(BaseMapActivity.RouteType.Shortest, activity.clock.segments.get(0).drawMode);
        assertEquals(BaseMapActivity.RouteType.Sea, activity.clock.segments.get(1).drawMode);
        assertEquals(BaseMapActivity.RouteType.Snowmobile, activity.clock.segments.get(2).drawMode);
        host.play("hold:drawingButton");
        host.play("type:nameInput=Trail");
        host.play("tap:Save");
        GpxModel.Geometry route = stored("Trail");
        assertEquals(GpxModel.GeometryType.Route, route.type);
        // the four drawn points and the two ends of each routed leg
        assertEquals(10, activity.getMap().getPoints(route.id).get(0).pointCount);
    }

    @Test
    public void closesAPathAsAnAreaAndSavesIt() {
        draw("100,80", "100,280", "220,280");
        // the first point's menu closes the path
        host.play("hold:100,80");
        host.play("tap:Complete as area");
        host.play("hold:drawingButton");
        host.play("type:nameInput=Meadow");
        host.play("tap:Save");
        GpxModel.Geometry area = stored("Meadow");
        assertEquals(GpxModel.GeometryType.Polygon, area.type);
        // a right triangle of 200 and 120 pixels at 1150 m a pixel
        assertEquals(200 * 1150.0 * 120 * 1150 / 2, area.distance, 1e6);
    }
}
