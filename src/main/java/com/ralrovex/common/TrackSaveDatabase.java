/*
 * Stores a recorded track in a SQLite file with two tables: Points, which holds positions with
 * timestamps and accuracies, and State, which has one row holding the recording state code.
 * addPoint appends a SensorReading. getPoints and getPointsAsFloats read all points back in
 * ascending GPS time, the latter as projected x,y float pairs. reset clears points and state
 * together, and readState and saveState convert between the stored integer and RecordingState.
 */
package com.ralrovex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ralrovex.common.MapControlsView.RecordingState;

import java.util.ArrayList;
import java.util.Date;

public class TrackSaveDatabase extends SQLiteOpenHelper {

    /**
     * A plain mutable holder; the constructor sets only position and altitude and fills the
     * remaining fields with zeros and the current time.
     */
    @SuppressWarnings("WeakerAccess")
    public static class TrackPoint {
        public double latitude;
        public double longitude;
        public float altitude;
        public long pointId;
        public float horizontalAccuracy;
        public float verticalAccuracy;
        public long gpsTime;
        public Date localTime;

        public TrackPoint(double latitude, double longitude,  float altitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            
            pointId = 0;
            horizontalAccuracy = 0;
            verticalAccuracy = 0;
            gpsTime = 0;
            // Defaults to the moment of construction; getPoints overwrites it with the stored
            // value.
            localTime = new Date();
        }
    }

    /**
     * Opening the writable database here creates the file and runs onCreate on first use, so the
     * tables and the State row exist before any other method runs.
     */
    public TrackSaveDatabase(Context context) {
        super(context, "TrackPoints.db", null, 1);
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Points (" +
                "id INTEGER PRIMARY KEY, " +
                "lat REAL NOT NULL, " +
                "lon REAL NOT NULL, " +
                "altitude REAL NOT NULL, " +
                "localTime INTEGER NOT NULL, " +
                "gpsTime INTEGER NOT NULL, " +
                "verticalAccuracy REAL NOT NULL, " +
                "horizontalAccuracy REAL NOT NULL" +
                ");");
        db.execSQL("CREATE TABLE State (" +
                "id INTEGER PRIMARY KEY, " +
                "state INTEGER NOT NULL" +
                ");");
        // Seeds the single State row with id 0 and state 0; readState, saveState and reset all
        // address that row by id 0.
        db.execSQL("INSERT INTO State (id,state) VALUES (0,0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Compiles the statement on each call. An SQLException is printed and swallowed, so a failed
     * insert loses that point without telling the caller.
     */
    public void addPoint(SensorReading reading, long localTime) {
        Log.d("TrackSaveDatabase", "addPoint");
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            SQLiteStatement prepared = db.compileStatement(
                    "INSERT INTO Points" +
                            "(lat,lon,altitude,localTime,gpsTime,verticalAccuracy,horizontalAccuracy) " +
                            "VALUES (?,?,?,?,?,?,?)"
            );

            prepared.bindDouble(1, reading.getLatitude());
            prepared.bindDouble(2, reading.getLongitude());
            prepared.bindDouble(3, reading.getAltitude());
            prepared.bindLong(4, localTime);
            // gpsTime comes from reading.getTimestamp() and localTime from the caller, so the two
            // can differ.
            prepared.bindLong(5, reading.getTimestamp());
            // Vertical accuracy is always stored as -1; only horizontal accuracy comes from the
            // reading.
            prepared.bindDouble(6, -1);
            prepared.bindDouble(7, reading.getAccuracy());
            prepared.execute();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<TrackPoint> getPoints() {
        SQLiteDatabase db = this.getReadableDatabase();
        return getPoints(db);
    }

    /**
     * The id column is not selected, so every returned point keeps pointId 0. Rows with equal
     * gpsTime come back in no fixed order.
     */
    public ArrayList<TrackPoint> getPoints(SQLiteDatabase db) {
        Log.d("TrackSaveDatabase", "getPoints");
        ArrayList<TrackPoint> points = new ArrayList<>(100);

        Cursor cursor = db.query(
                "Points",
                new String[]{"lat", "lon", "altitude", "localTime", "gpsTime", "verticalAccuracy", "horizontalAccuracy"},
                null, null, null, null, " gpsTime ASC "
        );

        // On an empty table isAfterLast() is already true, so the loop never runs and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TrackPoint pt = new TrackPoint(0,0,0);
            pt.latitude = cursor.getDouble(0);
            pt.longitude = cursor.getDouble(1);
            pt.altitude = cursor.getFloat(2);
            pt.localTime = new Date(cursor.getLong(3));
            pt.gpsTime = cursor.getLong(4);
            pt.verticalAccuracy=  cursor.getFloat(5);
            pt.horizontalAccuracy=  cursor.getFloat(6);

            points.add(pt);
            cursor.moveToNext();
        }
        cursor.close();

        return points;
    }

    public float[] getPointsAsFloats() {
        return getPointsAsFloats(this.getReadableDatabase());
    }

    /**
     * Counts rows first to size the array at two floats per point, then reads lat and lon in
     * gpsTime order. Example: three rows give length 6, with the third point at indices 4 and 5.
     */
    private float[] getPointsAsFloats(SQLiteDatabase db) {
        Log.d("TrackSaveDatabase", "getPointsAsFloat");
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Points", new String[]{});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        float[] ret = new float[2 * count];

        cursor = db.query(
                "Points",
                new String[]{"lat", "lon"},
                null, null, null, null, " gpsTime ASC "
        );

        cursor.moveToFirst();
        int ix = 0;
        double xy[] = new double[2];
        while (!cursor.isAfterLast()) {

            xy[0] = cursor.getDouble(0);
            xy[1] = cursor.getDouble(1);
            // The two slots of xy are read back after this call and narrowed to float, so ret
            // holds the projected pair rather than raw degrees.
            GeoUtils.projectFinnishInPlace(xy, 0);
            ret[2 * ix] = (float) xy[0];
            ret[2 * ix + 1] = (float) xy[1];
            ix++;
            cursor.moveToNext();
        }
        cursor.close();

        return ret;
    }

    /**
     * Runs as two separate statements without a transaction, clearing all points and returning the
     * state to code 0.
     */
    public void reset() {
        Log.d("TrackSaveDatabase", "reset()");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM Points;");
        db.execSQL("UPDATE State SET state = 0 WHERE id = 0;");
    }

    public RecordingState readState() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT state FROM State WHERE id=0;", new String[]{});
        // If the State row is missing the code stays 0, the same value the row is seeded with.
        int stateCode = 0;
        if (cursor.moveToFirst()) {
            stateCode = cursor.getInt(0);
        }
        cursor.close();
        Log.d("TrackSaveDatabase", "readState:" + stateCode);
        return RecordingState.fromCode(stateCode);
    }

    /**
     * Stores recordingState.getCode() in row 0. An SQLException is printed and swallowed, leaving
     * the previous state in place.
     */
    public void saveState(RecordingState recordingState) {
        Log.d("TrackSaveDatabase", "saveState:" + recordingState);
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            SQLiteStatement prepared = db.compileStatement(
                    "UPDATE State SET state = ? " +
                            "WHERE id = 0;"
            );

            prepared.bindLong(1, recordingState.getCode());
            prepared.execute();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
