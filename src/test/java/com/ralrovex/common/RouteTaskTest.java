/*
 * Checks RouteTask's two outcomes through its listener: a route whose totalDistance matches the
 * straight distance between the points, or onRouteFailed with the request id. route runs the task,
 * waits on get() for its background work, and idles the main looper so the listener call posted
 * there runs before the asserts.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * RouteTask asks the engine (the stand-in: one straight leg) for the legs between two plane points.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTaskTest {

    /**
     * -1 and null mean the listener was not called; these fields are set only from its callbacks.
     */
    private double distance = -1;
    private float[] vectors;
    private int failed = -1;

    private final RouteTask.RouteListener listener = new RouteTask.RouteListener() {
        @Override
        public void onRouteReady(BaseMapActivity.RouteType travelMode, int requestId, float[] vectors, int[] indices,
                double totalDistance, double totalTime, ArrayList<GeoUtils.PlanePointF> points,
                ArrayList<RouteTask.RoutePoint> steps) {
            RouteTaskTest.this.vectors = vectors;
            distance = totalDistance;
        }

        @Override
        public void onRouteFailed(int requestId) {
            failed = requestId;
        }
    };

    private void route(int zone, double x0, double y0, double x1, double y1) throws Exception {
        // 7 is the request id, which onRouteFailed hands back into failed.
        RouteTask task = new RouteTask(zone, 7, BaseMapActivity.RouteType.Fastest, listener, 0, 0, -600f);
        task.execute(x0, y0, x1, y1);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsARouteAsLongAsTheDistanceBetweenItsPoints() throws Exception {
        route(CApiBridge.roadZone, 827562, 6822545, 739860, 6711470);
        assertEquals(GeoUtils.distanceBetween(827562, 6822545, 739860, 6711470), distance, 1);
        // vectors holds the route as floats: its first value is the start x and its last the end
        // y. Each is checked within 1 m, because floats near 6.8 million are spaced 0.5 apart.
        assertEquals(827562, vectors[0], 1);
        assertEquals(6711470, vectors[vectors.length - 1], 1);
        assertEquals(-1, failed);
    }

    @Test
    public void reportsFailureWhenTheEngineAnswersNoLegs() throws Exception {
        // a point off the map's grid
        route(CApiBridge.roadZone, 827562, 6822545, 739860, 100);
        assertEquals(7, failed);
        // an unknown zone
        failed = -1;
        route(9, 827562, 6822545, 739860, 6711470);
        assertEquals(7, failed);
        assertNull(vectors);
    }
}
