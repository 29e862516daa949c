/*
 * Robolectric tests of the search and own-places dialogs opened from the map screen, driven
 * through the Host stub with scripted input strings. rows() renders every row of the top dialog's
 * result_list through its adapter and reads each title. text() reads a view of the top dialog, so
 * the assertions see what the user would see. The own-places test works on one shared GpxModel and
 * must keep its steps in order, because selecting, renaming, collecting, deleting and exporting
 * each start from the list the step before left.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.host.Host;

/**
 * Address search, own places and routing, from the map screen's search and layers buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesScreenTest {

    private Host host;
    private RalrovexActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        activity = (RalrovexActivity) host.launch();
        // Taps through the two dialogs that the launch leaves open.
        host.play("tap:Agree");
        host.play("tap:OK");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The titles of the rows that the shown dialog's list holds. */
    private List<String> rows() {
        ListView list = (ListView) host.find(host.top(), "result_list");
        List<String> titles = new ArrayList<>();
        // Each row view is built by the adapter with no recycled view, so the titles come from the
        // adapter's data and not from what is laid out on screen.
        for (int i = 0; i < list.getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private String text(String view) {
        return ((TextView) host.find(host.top(), view)).getText().toString();
    }

    @Test
    public void addressSearchListsStreetsAndCentresTheMapOnTheChosenAddress() {
        host.play("tap:menuButton");
        host.play("type:search_input=Hämeenkatu");
        // Four houses of one street match, and the subtitle shows their city; a different prefix
        // then finds a single street in another city.
        assertEquals(List.of("Hämeenkatu 1", "Hämeenkatu 2", "Hämeenkatu 5", "Hämeenkatu 31"), rows());
        assertEquals("TAMPERE", text("subtitle"));

        host.play("type:search_input=Aurak");
        assertEquals(List.of("Aurakatu"), rows());
        assertEquals("TURKU", text("subtitle"));
        // the street opens its houses; a house closes the search on it
        host.play("tap:Aurakatu");
        // Tapping a street puts the street and its city, separated by two spaces, into the search
        // field and lists the street's houses. Tapping a house closes the dialog and centres the
        // map on the house's plane coordinates.
        assertEquals("Aurakatu  Turku", text("search_input"));
        assertEquals(List.of("Aurakatu 1", "Aurakatu 8"), rows());
        host.play("tap:Aurakatu 8");
        assertNull(host.topDialog());
        assertEquals(739860.0, activity.mapPosition.x, 0.5);
        assertEquals(6711470.0, activity.mapPosition.y, 0.5);

        host.play("tap:menuButton");
        host.play("type:search_input=Xyzzy");
        // A query with no match leaves an empty list.
        assertEquals(List.of(), rows());
    }

    @Test
    public void routeToASearchResultShowsItsDistanceAndTimeOrThatItFailed() {
        // abroad, off the map's grid: the engine finds no route
        host.fix(52.52, 13.40);
        // With the own position abroad, holding a result and choosing Route here closes the
        // dialog, and the route row reports the failure.
        host.play("tap:menuButton");
        host.play("type:search_input=Aurakatu");
        host.play("hold:Aurakatu 8");
        host.play("tap:Route here");
        assertNull(host.topDialog());
        assertEquals("No route found", text("row_subtitle"));

        // in Tampere: a straight leg of the stand-in engine to Turku at its road speed
        host.fix(61.498, 23.76);
        host.play("tap:menuButton");
        host.play("type:search_input=Aurakatu");
        host.play("hold:Aurakatu 8");
        host.play("tap:Route here");
        // The route row names the target. Its subtitle rounds 141.5 km to 142 km, and the time,
        // 141.5 / 60 = 2.358 hours, to 2 h 22 min, ending with a trailing space.
        assertEquals("Aurakatu 8, Turku", text("row_title"));
        // 141.5 km at 60 km/h
        assertEquals("142 km 2 h 22 min ", text("row_subtitle"));
        // points is a flat array of x, y pairs. The first x is the default location's x, and the
        // second-to-last value, the last point's x, is the address's 739860; the route type is
        // Fastest.
        float[] drawn = activity.routePlanner.data.points;
        assertEquals(BaseMapActivity.defaultLocation.x, drawn[0], 1);
        assertEquals(739860, drawn[drawn.length - 2], 1);
        assertEquals(BaseMapActivity.RouteType.Fastest, activity.routePlanner.data.routeType);
    }

    @Test
    public void ownPlacesAreListedSelectedRenamedCollectedDeletedAndExported() throws Exception {
        GpxModel map = activity.getMap();
        Date now = new Date();
        // Three point places are saved straight into the model with their own colours, so the
        // dialog lists them without any UI step.
        map.saveGeometryWithPoi("Lake camp", 61.5, 23.8, GpxModel.GeometryType.Point, now, now, 0, "", 0xFF0000FF, 0xFF0000FF, "", false);
        map.saveGeometryWithPoi("Harbour", 60.45, 22.27, GpxModel.GeometryType.Point, now, now, 0, "", 0xFFE40000, 0xFFE40000, "", false);
        map.saveGeometryWithPoi("Lakeside", 61.6, 23.9, GpxModel.GeometryType.Point, now, now, 0, "", 0xFF00A000, 0xFF00A000, "", false);

        host.play("tap:layersButton");
        // The list is sorted by name, and the filter ignores case, since "lake" finds both names
        // that start with "Lake".
        assertEquals(List.of("Harbour", "Lake camp", "Lakeside"), rows());
        host.play("type:search_box=lake");
        assertEquals(List.of("Lake camp", "Lakeside"), rows());
        // a tap selects the place to be drawn on the map
        host.play("tap:Lake camp");
        // A tap selects the place, and getPois(true) returns only selected places.
        assertEquals(1, map.getPois(true).size());
        assertEquals("Lake camp", map.getPois(true).get(0).name);

        // rename and recolour: the fifth swatch is yellow
        host.play("hold:Lakeside");
        host.play("tap:Rename");
        host.play("type:name_field=Lakeshore");
        // The colour picker is tapped at 60 percent of its width and half its height. The saved
        // colour is read back from the geometry of the renamed place, which is third in the list.
        host.play("tap:color_picker@0.6,0.5");
        host.play("tap:Save");
        // Clearing the filter restores the full list, now showing the new name.
        host.play("type:search_box=");
        assertEquals(List.of("Harbour", "Lake camp", "Lakeshore"), rows());
        assertEquals(0xFFFFD700, map.getGeometry(map.getPois(false).get(2).id).color);

        // a collection of the selection, another place added to it, then dissolved
        host.play("tap:options_button");
        // The collection is made from the current selection, Lake camp, and Harbour is added to
        // it; collections are listed after the places.
        host.play("tap:Create collection");
        host.play("type:EditText=Trip");
        host.play("tap:Create");
        host.play("hold:Harbour");
        host.play("tap:Add to collection");
        host.play("tap:Trip");
        assertEquals(List.of("Harbour", "Lake camp", "Lakeshore", "Trip"), rows());
        host.play("hold:Trip");
        host.play("tap:Rename");
        // Rename on the collection opens it, listing its members with a Back button. Dissolving it
        // returns to all places with Close and leaves no collection in the model.
        assertEquals(List.of("Harbour", "Lake camp"), rows());
        assertEquals("Back", text("action_button"));
        host.play("tap:options_button");
        host.play("tap:Dissolve collection");
        assertEquals(List.of("Harbour", "Lake camp", "Lakeshore"), rows());
        assertEquals("Close", text("action_button"));
        assertTrue(map.getCollections(false).isEmpty());

        // delete the selected place after the confirmation
        host.play("tap:options_button");
        // The selection is cleared first so that only Harbour is deleted, as the confirmation's
        // count of 1 shows; button1 confirms.
        host.play("tap:Clear selection");
        host.play("tap:Harbour");
        host.play("tap:options_button");
        host.play("tap:Delete selected");
        assertEquals("Delete 1 selected items?", text("message"));
        host.play("tap:button1");
        assertEquals(List.of("Lake camp", "Lakeshore"), rows());
        assertEquals(2, map.getPois(false).size());

        // export the selection: the share chooser carries the GPX file
        host.play("tap:Lake camp");
        host.play("tap:options_button");
        host.play("tap:Export selected");
        // The export starts a chooser whose EXTRA_INTENT is a send intent. The last path segment
        // of its stream names the GPX file in the external cache, and that file holds only the
        // selected place.
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        Intent send = (Intent) chooser.getExtras().get(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        String gpx = new String(Files.readAllBytes(new File(host.app.getExternalCacheDir(), shared.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx.contains("<name>Lake camp</name>"));
        assertFalse(gpx.contains("Lakeshore"));

        // open on map centres it and closes; the app can end with the dialog open again
        host.play("hold:Lake camp");
        // Open on map closes the dialog and centres the map on the place. The screen is then
        // destroyed with the dialog open again and the host is settled, which must not throw.
        host.play("tap:Open on map");
        assertNull(host.topDialog());
        GeoUtils.PlanePoint camp = GeoUtils.toFinnishCoords(61.5, 23.8);
        assertEquals(camp.x, activity.mapPosition.x, 0.5);
        host.play("tap:layersButton");
        host.controller.pause().stop().destroy();
        host.settle();
    }
}
