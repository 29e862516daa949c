/*
 * Checks that PoiDatabaseHelper carries old user POI files forward. Each test writes a version-4
 * or version-6 UserPoi.db straight through SQLiteDatabase and closes it, and only then opens it
 * through the helper, so the helper finds the older user version and upgrades it. The rows are
 * then read back through getPois and getTrackPoints and compared with what was written. One test
 * goes through the whole activity, launched twice by the Host stub, to show that the upgraded
 * places are imported on the first launch only.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PoiDatabaseHelperTest {

    /** A version-4 file: the start time as text only, no end time yet. */
    private static void version4File(Context context) {
        // The helper opens the file by this same name, so writing here is what makes the upgrade
        // run; mkdirs is needed because the databases folder may not exist yet in a fresh
        // Robolectric app.
        File file = context.getDatabasePath("UserPoi.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE POI (id INTEGER PRIMARY KEY, description TEXT NOT NULL, type STRING NOT NULL, x REAL NOT NULL, y REAL NOT NULL, time TEXT NOT NULL)");
        old.execSQL("CREATE TABLE POINTS (id INTEGER PRIMARY KEY, poiID INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, altitude REAL NOT NULL, timeDiff INTEGER NOT NULL)");
        // The start time is stored as text with milliseconds; the first test expects it to be read
        // back as 12:30 UTC.
        old.execSQL("INSERT INTO POI VALUES (1, 'Cabin', 'Point', 62.5, 25.5, '2019-06-01 12:30:00.000')");
        // The helper compares the user version written here with its own to decide which upgrade
        // steps to run.
        old.setVersion(4);
        old.close();
    }

    @Test
    public void version4FileKeepsItsPlacesDates() {
        Context context = RuntimeEnvironment.getApplication();
        version4File(context);
        PoiDatabaseHelper.Poi cabin = new PoiDatabaseHelper(context).getPois().get(0);
        assertEquals(Instant.parse("2019-06-01T12:30:00Z").toEpochMilli(), cabin.startTime.getTime());
        // the end time column came with version 5, at its default
        assertEquals(Instant.parse("2000-01-01T00:00:00Z").toEpochMilli(), cabin.endTime.getTime());
    }

    @Test
    public void oldPlacesAreImportedOnceSoDeletedOnesStayDeleted() throws Exception {
        version4File(RuntimeEnvironment.getApplication());
        Host host = new Host();
        try {
            RalrovexActivity activity = (RalrovexActivity) host.launch();
            GpxModel.Geometry cabin = activity.getMap().getPois(false).get(0);
            assertEquals("Cabin", cabin.name);
            activity.getMap().deletePoi(cabin.id);
            // Ending the activity and launching it again reruns start-up; if the import ran on
            // every launch, the deleted Cabin would come back from the old file and the list would
            // not be empty.
            host.controller.pause().stop().destroy();
            activity = (RalrovexActivity) host.launch();
            assertTrue(activity.getMap().getPois(false).isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    public void version6FileUpgradesAndItsPoisAreReadable() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("UserPoi.db");
        file.getParentFile().mkdirs();
        // The schema onUpgrade finds in a version-6 file: one POINTS row per point, times both as
        // text and as epoch milliseconds, no pointCount and no color yet.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE POI (id INTEGER PRIMARY KEY, description TEXT NOT NULL, type STRING NOT NULL, x REAL NOT NULL, y REAL NOT NULL, time TEXT NOT NULL, endtime TEXT NOT NULL, distance REAL NOT NULL, endtimeLong INTEGER NOT NULL, timeLong INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE POINTS (id INTEGER PRIMARY KEY, poiID INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, altitude REAL NOT NULL, timeDiff INTEGER NOT NULL)");
        // Coordinates with nine decimals show that the upgrade keeps full double precision
        // (checked to 1e-9); the text times are empty, so the times read back can only come from
        // the numeric columns, timeLong 1000 and endtimeLong 61000.
        old.execSQL("INSERT INTO POI VALUES (1, 'Cabin', 'Point', 62.123456789, 25.987654321, '', '', 0, 0, 1000)");
        old.execSQL("INSERT INTO POI VALUES (2, 'Walk', 'Track', 62.1, 25.9, '', '', 250, 61000, 1000)");
        // Track 2 gets three points, with timeDiff 0, 30000 and 30000; after the upgrade they must
        // come back in this order and give the walk a pointCount of 3.
        old.execSQL("INSERT INTO POINTS VALUES (10, 2, 62.1, 25.9, 100.5, 0)");
        old.execSQL("INSERT INTO POINTS VALUES (11, 2, 62.101, 25.901, 101.5, 30000)");
        old.execSQL("INSERT INTO POINTS VALUES (12, 2, 62.102, 25.902, 102.5, 30000)");
        old.setVersion(6);
        old.close();

        PoiDatabaseHelper helper = new PoiDatabaseHelper(context);

        ArrayList<PoiDatabaseHelper.Poi> pois = helper.getPois();
        assertEquals(2, pois.size());
        PoiDatabaseHelper.Poi cabin = pois.get(0);
        assertEquals(PoiDatabaseHelper.PoiType.Point, cabin.type);
        assertEquals(62.123456789, cabin.x, 1e-9);
        assertEquals(25.987654321, cabin.y, 1e-9);
        // Version 6 had no color column, so this is the value the upgrade gives the carried-over
        // row.
        assertEquals(0xFF0000FF, cabin.color);
        PoiDatabaseHelper.Poi walk = pois.get(1);
        assertEquals(PoiDatabaseHelper.PoiType.Track, walk.type);
        assertEquals(3, walk.pointCount);
        assertEquals(61000, walk.endTime.getTime());

        // The points are read back by the track's id; indexes 1 and 2 match the second and third
        // rows inserted above.
        ArrayList<PoiDatabaseHelper.PoiPoint> points = helper.getTrackPoints(walk.id);
        assertEquals(3, points.size());
        assertEquals(62.101, points.get(1).x, 1e-12);
        assertEquals(25.901, points.get(1).y, 1e-12);
        assertEquals(101.5, points.get(1).altitude, 1e-6);
        assertEquals(30000, points.get(2).timeDiff);

        // the one-row-per-point table is gone once its points stand in POINTSBLOB
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = 'POINTS'", null);
        // moveToFirst is false when sqlite_master has no entry of that name, so the table was
        // dropped.
        assertFalse(c.moveToFirst());
        c.close();
        helper.close();
    }
}
