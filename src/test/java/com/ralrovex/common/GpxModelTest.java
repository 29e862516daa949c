/*
 * Exercises GpxModel's store of places in the application database that Robolectric supplies. A
 * point, a route and a closed ring are added, then read back as POIs with their types, colours and
 * point blobs. Selection flags, collection order and deletion are then checked in a fixed order,
 * because removing a POI keeps its geometry alive while a collection still links to it.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpxModelTest {

    /**
     * Builds POI points from a flat list of lat, lon pairs, with lat going to x and lon to y. An
     * odd count throws at latLon[i + 1] because the last pair is incomplete.
     */
    static ArrayList<PoiDatabaseHelper.PoiPoint> points(double... latLon) {
        ArrayList<PoiDatabaseHelper.PoiPoint> list = new ArrayList<>();
        for (int i = 0; i < latLon.length; i += 2) {
            PoiDatabaseHelper.PoiPoint p = new PoiDatabaseHelper.PoiPoint();
            p.x = latLon[i];
            p.y = latLon[i + 1];
            list.add(p);
        }
        return list;
    }

    /**
     * Returns the first geometry with exactly that name, or null, so a caller's next field access
     * fails. A geometry whose name is null would throw here.
     */
    static GpxModel.Geometry byName(ArrayList<GpxModel.Geometry> geoms, String name) {
        for (GpxModel.Geometry g : geoms) {
            if (g.name.equals(name)) return g;
        }
        return null;
    }

    @Test
    public void storesListsSelectsGathersAndDeletesPlaces() {
        GpxModel model = new GpxModel(RuntimeEnvironment.getApplication());
        int red = GeoUtils.rgbColor(255, 0, 0), green = GeoUtils.rgbColor(0, 255, 0), blue = GeoUtils.rgbColor(0, 0, 255);
        Date date = new Date(1700000000000L);
        long pointId = model.addGeometry("Cabin", 62.1, 25.9, GpxModel.GeometryType.Point, date, date, 0, "Flag", red, red, "by the lake");
        long routeId = model.addRoute("Path", date, points(62.1, 25.9, 62.11, 25.91, 62.12, 25.93), green, "");
        // a ring that closes on itself is stored as an area, clockwise rings turned round
        long areaId = model.addRoute("Field", date, points(62.0, 25.0, 62.01, 25.0, 62.01, 25.02, 62.0, 25.02, 62.0, 25.0), blue, "");

        ArrayList<GpxModel.Geometry> pois = model.getPois(false);
        assertEquals(3, pois.size());
        GpxModel.Geometry cabin = byName(pois, "Cabin"), path = byName(pois, "Path"), field = byName(pois, "Field");
        assertEquals(GpxModel.GeometryType.Point, cabin.type);
        assertEquals(red, cabin.color);
        assertEquals("Flag", cabin.symbol);
        assertEquals(62.1, cabin.lat, 0);
        assertEquals(GpxModel.GeometryType.Route, path.type);
        assertEquals(green, path.color);
        assertEquals(GpxModel.GeometryType.Polygon, field.type);
        assertEquals(blue, field.color);
        // about 1113 m by 1043 m
        assertEquals(1.16e6, field.distance, 0.02e6);
        // Points are stored interleaved as lat, lon, so the third point sits at indices 4 and 5.
        GpxModel.PointsBlob route = model.getPoints(routeId).get(0);
        assertEquals(3, route.pointCount);
        assertEquals(62.12, route.latlon.get(4), 0);
        assertEquals(25.93, route.latlon.get(5), 0);
        GpxModel.PointsBlob ring = model.getPoints(areaId).get(0);
        assertEquals(5, ring.pointCount);
        // The ring keeps all five points, including the repeated closing point, and its stored
        // orientation gives a positive signed area.
        assertTrue(GeoUtils.signedAreaDouble(ring.latlon) > 0);

        // selection decides what getPois(true) and getCollections(true) give
        model.setPoiSelected(cabin.poiId, 1);
        assertEquals("Cabin", model.getPois(true).get(0).name);
        assertEquals(1, model.getPois(true).size());

        // a collection keeps its geometries in the order they were added
        long tripId = model.addCollection("Trip", Arrays.asList(field, path));
        model.addGeometriesToCollection(tripId, Arrays.asList(cabin));
        ArrayList<GpxModel.Geometry> trip = model.getGeometriesInCollection(tripId);
        // The trip was built from field and path, and then cabin was appended, so the ids come
        // back as area, route, point.
        assertEquals(Arrays.asList(areaId, routeId, pointId), Arrays.asList(trip.get(0).id, trip.get(1).id, trip.get(2).id));
        assertEquals(GpxModel.CollectionType.User, model.getCollections(false).get(0).type);
        model.setCollectionSelected(tripId, 1);
        assertEquals("Trip", model.getCollections(true).get(0).description);

        // a geometry outlives its POI while a collection holds it, and goes with the last link
        assertTrue(model.deletePoi(cabin.poiId));
        assertEquals(2, model.getPois(false).size());
        assertEquals(62.1, model.getGeometry(pointId).lat, 0);
        // Deleting the collection drops the last link to the point, so its geometry goes. The
        // route and the area keep their own POIs and stay.
        assertTrue(model.deleteCollection(tripId));
        assertNull(model.getGeometry(pointId));
        assertEquals(1, model.getPoints(routeId).size());
        assertEquals(2, model.getPois(false).size());
        model.close();
    }
}
