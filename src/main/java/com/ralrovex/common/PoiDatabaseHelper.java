/*
 * Stores user POIs (points, routes, tracks and similar) in an SQLite database, with one POI row
 * per item and its coordinates packed into byte-array blobs in POINTSBLOB. Readers map POI rows
 * into Poi objects and decode the blobs into PoiPoint lists. Databases created before version 7
 * kept one row per point in a POINTS table. onUpgrade adds the missing columns, rewrites the
 * coordinates and times, counts the points, packs them into blobs and then drops POINTS. The order
 * of those upgrade steps matters because each step reads columns added by earlier ones.
 */
package com.ralrovex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PoiDatabaseHelper extends SQLiteOpenHelper
{

    private static final String DB_NAME = "UserPoi.db";
    /**
     * Raising this number makes onUpgrade run for existing databases with their old version
     * number.
     */
    private static final int DB_VERSION = 8;

    public enum PoiType {
        Point, Route, Track, Unit, Area }

    /**
     * Mirrors one POI row; readPoiSummaries leaves the time, pointCount and color fields unset
     * from the database.
     */
    public static class Poi
    {
        public double x, y;
        public String description;
        public long id;
        public PoiType type;
        public float distance;
        public Date startTime, endTime;
        public long pointCount;
        public int color;
        public int order;

        /**
         * Only the passed fields are set; type is Unit, and times stay null, so this object is
         * never read from the database.
         */
        public static Poi create(String description, long id, int order, double x, double y)
        {
            Poi poi = new Poi();
            poi.x = x;
            poi.y = y;
            poi.description = description;
            poi.id = id;
            poi.order = order;
            poi.type = PoiType.Unit;
            return poi;
        }
    }

    public static class PoiPoint
    {
        public double x, y;
        public float altitude;
        /**
         * Milliseconds since the previous point; addPointDurations adds these to the POI start
         * time.
         */
        public long timeDiff;
        /**
         * Row id in POINTS when read by loadPoints, but the index inside the blob when read by
         * loadTrackPoints.
         */
        public long pointId;
    }

    public PoiDatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening the database here makes onCreate or onUpgrade run inside the constructor rather
        // than on first use.
        getWritableDatabase();
    }

    /**
     * Converts each neighbouring pair with GeoUtils.toFinnishCoords before measuring, so the sum
     * is taken in those plane coordinates; a list with zero or one point gives 0.
     */
    public static float routeLength(AbstractList<PoiPoint> points)
    {
        float dist = 0;
        for(int i = 0; i < points.size() - 1; i++)
        {
            GeoUtils.PlanePoint from = GeoUtils.toFinnishCoords(points.get(i).x, points.get(i).y);
            GeoUtils.PlanePoint to = GeoUtils.toFinnishCoords(points.get(i + 1).x, points.get(i + 1).y);
            dist += GeoUtils.distanceBetween(from.x, from.y, to.x, to.y);
        }
        return dist;
    }

    private ArrayList<PoiPoint> loadTrackPoints(SQLiteDatabase db, long poiId)
    {
        // The POI row supplies the type, which decides whether altitude and time blobs are
        // decoded, and pointCount as the initial list capacity.
        Poi poi = findPoi(db, poiId);
        ArrayList<PoiPoint> points = new ArrayList<>((int) poi.pointCount);
        // convertPointsToBlobs writes one blob row per POI, but every matching row is read and
        // appended in id order.
        Cursor cursor = db.query("POINTSBLOB", new String[] { "x", "y", "altitude", "timeDiff", "id" }, " poiID=? ",
                new String[] { poiId + "" }, null, null, " id ASC ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            byte[] xBlob = cursor.getBlob(0);
            byte[] yBlob = cursor.getBlob(1);
            FloatBuffer altitudeBuffer = null;
            LongBuffer timeDiffBuffer = null;
            // altitude and time blobs are only stored for tracks
            if (PoiType.Track == poi.type)
            {
                byte[] altitudeBlob = cursor.getBlob(2);
                byte[] timeDiffBlob = cursor.getBlob(3);
                altitudeBuffer = ByteBuffer.wrap(altitudeBlob).asFloatBuffer();
                timeDiffBuffer = ByteBuffer.wrap(timeDiffBlob).asLongBuffer();
            }
            // ByteBuffer reads big-endian by default, matching the order convertPointsToBlobs used
            // when writing.
            DoubleBuffer xBuffer = ByteBuffer.wrap(xBlob).asDoubleBuffer();
            DoubleBuffer yBuffer = ByteBuffer.wrap(yBlob).asDoubleBuffer();
            // The point count comes from the x blob, so the y blob and any track blobs must hold
            // at least as many values.
            for(int i = 0; i < xBuffer.capacity(); i++)
            {
                PoiPoint point = new PoiPoint();
                point.x = xBuffer.get(i);
                point.y = yBuffer.get(i);
                if (PoiType.Track == poi.type)
                {
                    point.altitude = altitudeBuffer.get(i);
                    point.timeDiff = timeDiffBuffer.get(i);
                }
                // The index restarts at 0 for each blob row.
                point.pointId = i;
                points.add(point);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return points;
    }

    private ArrayList<PoiPoint> loadPoints(SQLiteDatabase db, long poiId)
    {
        ArrayList<PoiPoint> points = new ArrayList<PoiPoint>(1000);
        // POINTS holds one row per point and exists only in databases older than version 7, until
        // onUpgrade drops it.
        Cursor cursor = db.query("POINTS", new String[] { "x", "y", "altitude", "timeDiff", "id" }, " poiID=? ", new String[] { poiId + "" }, null, null, " id ASC ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            PoiPoint point = new PoiPoint();
            point.x = cursor.getDouble(0);
            point.y = cursor.getDouble(1);
            point.altitude = cursor.getFloat(2);
            point.timeDiff = cursor.getLong(3);
            point.pointId = cursor.getLong(4);
            points.add(point);
            cursor.moveToNext();
        }
        cursor.close();
        return points;
    }

    /**
     * Sums every timeDiff onto a copy of time1; example: a start of 10:00:00.000 with diffs 0,
     * 1000 and 2500 gives 10:00:03.500.
     */
    Date addPointDurations(Date time1, AbstractList<PoiPoint> points)
    {
        Date realTime = new Date(time1.getTime());
        for(int i = 0; i < points.size(); i++)
        {
            realTime = new Date(realTime.getTime() + points.get(i).timeDiff);
        }
        return realTime;
    }

    /**
     * Used during the upgrade to version 5, before pointCount and color exist, which is why it
     * reads through readPoiSummaries.
     */
    void fixPoiCoordinates(SQLiteDatabase db)
    {
        ArrayList<Poi> points = readPoiSummaries(db);
        for (int i = 0; i < points.size(); i++)
        {
            Poi p = points.get(i);

            // POIs whose x or y lies outside 0 to 400 have their coordinates converted with
            // GeoUtils.fromFinnishCoords; others are left alone.
            if (p.x > 400 || p.x < 0 || p.y > 400 || p.y < 0)
            {
                ArrayList<PoiPoint> poiPoints = loadPoints(db, p.id);
                // calculate distance
                float distance = 0;
                // Distance is summed from the stored coordinates before they are converted; zero
                // or one point gives 0.
                for(int j = 0; j < poiPoints.size() - 1; j++)
                {
                    distance += GeoUtils.distanceBetween(poiPoints.get(j).x, poiPoints.get(j).y, poiPoints.get(j + 1).x, poiPoints.get(j + 1).y);
                }
                // readPoiSummaries sets startTime to epoch 0, so endTime here is epoch 0 plus the
                // summed point durations.
                Date endTime = addPointDurations(p.startTime, poiPoints);
                GeoUtils.PlanePoint geo = GeoUtils.fromFinnishCoords(p.x, p.y);

                // A failed POI update is logged, and its points are still converted below.
                try
                {
                    SQLiteStatement statement = db.compileStatement("UPDATE POI SET x = ?, y = ?, distance = ?, endTime = ? WHERE id = ?;");
                    statement.bindDouble(1, geo.x);
                    statement.bindDouble(2, geo.y);
                    statement.bindDouble(3, distance);
                    statement.bindString(4, GeoUtils.formatUtcDate(endTime));
                    statement.bindLong(5, p.id);
                    statement.execute();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Each point is converted and updated on its own, so one failed point does not
                // stop the rest.
                for (int k = 0; k < poiPoints.size(); k++)
                {
                    PoiPoint point = poiPoints.get(k);
                    GeoUtils.PlanePoint geo2 = GeoUtils.fromFinnishCoords(point.x, point.y);

                    try
                    {
                        SQLiteStatement statement = db.compileStatement("UPDATE POINTS SET x = ?, y = ? WHERE id = ? AND poiID = ?;");
                        statement.bindDouble(1, geo2.x);
                        statement.bindDouble(2, geo2.y);
                        statement.bindLong(3, point.pointId);
                        statement.bindLong(4, p.id);
                        statement.execute();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Copies each POI's start and end time from the old text columns time and endtime (UTC, as
     * their default "2000-01-01 00:00:00.000") into the epoch-millisecond columns.
     */
    void fixPoiTimes(SQLiteDatabase db)
    {
        // Parses the text form of the time columns in UTC, with Locale.US keeping the digits
        // independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Cursor cursor = db.query("POI", new String[] { "id", "time", "endtime" }, null, null, null, null, null);
        // The cursor starts before the first row, so moveToNext both advances and tests for the
        // end.
        while (cursor.moveToNext())
        {
            try
            {
                // The column names differ in case from the schema; SQLite matches identifiers
                // without regard to case.
                SQLiteStatement statement = db.compileStatement("UPDATE POI SET endTimeLong = ?, timeLong = ? WHERE id = ?;");
                statement.bindLong(1, format.parse(cursor.getString(2)).getTime());
                statement.bindLong(2, format.parse(cursor.getString(1)).getTime());
                statement.bindLong(3, cursor.getLong(0));
                statement.execute();
            }
            catch (Exception ex)
            {
                // A row that fails to parse keeps both long columns at 0, so readers later fall
                // back to epoch 0 for its start and end.
                ex.printStackTrace();
            }
        }
        cursor.close();
    }

    void convertPointsToBlobs(SQLiteDatabase db)
    {
        // Array sizes below come from pointCount, so updatePointCounts must have filled it before
        // this runs.
        ArrayList<Poi> points = readPois(db);
        for (int i = 0; i < points.size(); i++)
        {
            Poi poi = points.get(i);
            // Point POIs keep no point rows and get no blob row.
            if (PoiType.Point == poi.type)
            {
                continue;
            }

            try
            {
                ArrayList<PoiPoint> pointList = loadPoints(db, poi.id);
                // Example: 3 points give 24-byte x and y arrays. Tracks also get a 12-byte
                // altitude array and a 24-byte timeDiff array.
                byte []xColumn = new byte[(int) poi.pointCount * 8];
                byte []yColumn = new byte[(int) poi.pointCount * 8];
                byte []altitudeColumn = null;
                byte []timeDiffColumn = null;

                // fill data to byte array
                ByteBuffer xBuffer = ByteBuffer.wrap(xColumn);
                ByteBuffer yBuffer = ByteBuffer.wrap(yColumn);
                // If POINTS holds more rows than pointCount, putDouble overflows and the POI is
                // skipped by the catch below; fewer rows leave zero bytes at the end.
                for (int j = 0; j < pointList.size(); j++)
                {
                    xBuffer.putDouble(pointList.get(j).x);
                    yBuffer.putDouble(pointList.get(j).y);
                }

                // Only tracks get altitude and timeDiff blobs, matching what loadTrackPoints
                // decodes.
                if (PoiType.Track == poi.type)
                {
                    altitudeColumn = new byte[(int) poi.pointCount * 4];
                    timeDiffColumn = new byte[(int) poi.pointCount * 8];
                    ByteBuffer altitudeBuffer = ByteBuffer.wrap(altitudeColumn);
                    ByteBuffer timeDiffBuffer = ByteBuffer.wrap(timeDiffColumn);
                    for (int j = 0; j < pointList.size(); j++)
                    {
                        altitudeBuffer.putFloat(pointList.get(j).altitude);
                        timeDiffBuffer.putLong(pointList.get(j).timeDiff);
                    }
                }

                //  add new row
                insertPointsBlob(db, poi.id, xColumn, yColumn, altitudeColumn, timeDiffColumn);
            }
            catch (Exception ex)
            {
                // Any failure skips this POI only; the others are still converted.
                ex.printStackTrace();
            }
        }
    }

    public Poi findPoi(SQLiteDatabase db, long id)
    {
        String whereClause;
        String whereArgs[] = null;
        String orderBy = " description ASC ";
        // id is a long, so placing it straight into the clause gives a plain number.
        whereClause = " id=" + id + " ";

        Cursor cursor = db.query("POI", new String[] { "description", "x", "y", "id", "type", "distance", "endtimeLong", "timeLong", "pointCount", "color" }
            , whereClause, whereArgs, null, null, orderBy);

        cursor.moveToFirst();
        Poi poi = null;
        // Returns null when no row has this id.
        if (!cursor.isAfterLast())
        {
            poi = new Poi();
            poi.description = cursor.getString(0);
            poi.x = cursor.getDouble(1);
            poi.y = cursor.getDouble(2);
            poi.id = cursor.getLong(3);
            // valueOf throws if the stored type is not one of the PoiType names.
            poi.type = PoiType.valueOf(cursor.getString(4));
            poi.distance = cursor.getFloat(5);
            poi.startTime = new Date(cursor.getLong(7));
            poi.endTime = poi.startTime;
            // An endtimeLong of 0 means no end time was stored, so endTime stays equal to
            // startTime.
            if (cursor.getLong(6) > 0) poi.endTime = new Date(cursor.getLong(6));
            poi.pointCount = cursor.getLong(8);
            poi.color = cursor.getInt(9);
        }
        cursor.close();
        return poi;
    }

    public ArrayList<Poi> getPois()
    {
        // Each call opens its own read and returns a new list.
        SQLiteDatabase db = getReadableDatabase();
        return readPois(db);
    }

    /**
     * Maps every POI row the same way findPoi does, ordered by description; it needs the
     * pointCount and color columns.
     */
    public ArrayList<Poi> readPois(SQLiteDatabase db)
    {
        ArrayList<Poi> points = new ArrayList<Poi>(100);

        String whereClause;
        String whereArgs[] = null;
        String orderBy = " description ASC ";
        whereClause = null;

        Cursor cursor = db.query("POI", new String[] { "description", "x", "y", "id", "type", "distance", "endtimeLong", "timeLong", "pointCount", "color" }
                , whereClause, whereArgs, null, null, orderBy);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Poi poi = new Poi();
            poi.description = cursor.getString(0);
            poi.x = cursor.getDouble(1);
            poi.y = cursor.getDouble(2);
            poi.id = cursor.getLong(3);
            poi.type = PoiType.valueOf(cursor.getString(4));
            poi.distance = cursor.getFloat(5);
            poi.startTime = new Date(cursor.getLong(7));
            poi.endTime = poi.startTime;
            if (cursor.getLong(6) > 0) poi.endTime = new Date(cursor.getLong(6));
            poi.pointCount = cursor.getLong(8);
            poi.color = cursor.getInt(9);
            points.add(poi);
            cursor.moveToNext();
        }
        cursor.close();
        return points;
    }

    /**
     * Reads only the columns present from version 5 on, so it works in upgrade steps that run
     * before the later columns are added.
     */
    public ArrayList<Poi> readPoiSummaries(SQLiteDatabase db)
    {
        ArrayList<Poi> points = new ArrayList<Poi>(100);

        String whereClause;
        String whereArgs[] = null;
        String orderBy = " description ASC ";
        whereClause = null;

        Cursor cursor = db.query("POI", new String[] { "description", "x", "y", "id", "type", "distance" }, whereClause, whereArgs, null, null, orderBy);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Poi poi = new Poi();
            poi.description = cursor.getString(0);
            poi.x = cursor.getDouble(1);
            poi.y = cursor.getDouble(2);
            poi.id = cursor.getLong(3);
            poi.type = PoiType.valueOf(cursor.getString(4));
            poi.distance = cursor.getFloat(5);
            // Times are set to epoch 0 rather than read, and pointCount and color stay 0.
            poi.startTime = new Date(0);
            poi.endTime = poi.startTime;
            points.add(poi);
            cursor.moveToNext();
        }
        cursor.close();
        return points;
    }

    public ArrayList<PoiPoint> getTrackPoints(long poiId)
    {
        SQLiteDatabase db = getReadableDatabase();
        return loadTrackPoints(db, poiId);
    }

    /**
     * altitudeColumn decides whether altitude and timeDiff are written; when it is non-null,
     * timeDiffColumn must be too.
     */
    void insertPointsBlob(SQLiteDatabase db, long poiId,
                          byte[] xColumn, byte[] yColumn, byte[] altitudeColumn, byte[] timeDiffColumn)
    {
        String sql = "insert into POINTSBLOB ( poiId, x, y) values (?,?,?)";
        if (altitudeColumn != null)
        {
            sql = "insert into POINTSBLOB ( poiId, x, y, altitude, timeDiff) values (?,?,?,?,?)";
        }

        // The insert runs in its own transaction; an SQLException ends it without marking success,
        // so the row is rolled back, while other exceptions reach the caller.
        db.beginTransaction();
        try
        {
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(1, poiId);
            statement.bindBlob(2, xColumn);
            statement.bindBlob(3, yColumn);
            if (altitudeColumn != null)
            {
                statement.bindBlob(4, altitudeColumn);
                statement.bindBlob(5, timeDiffColumn);
            }

            statement.executeInsert();
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    void updatePointCounts(SQLiteDatabase db)
    {
        ArrayList<Poi> points = readPois(db);
        for (int i = 0; i < points.size(); i++)
        {
            Poi poi = points.get(i);
            // Point POIs are skipped, so their pointCount keeps its default of 0.
            if (PoiType.Point == poi.type)
            {
                continue;
            }

            try
            {
                // get point count
                SQLiteStatement statement = db.compileStatement("select count(*) from POINTS where poiId='" + poi.id + "';");
                // Counts this POI's rows in the legacy POINTS table, which convertPointsToBlobs
                // later uses to size its arrays.
                long count = statement.simpleQueryForLong();

                //  update row
                statement = db.compileStatement("UPDATE POI SET pointCount = ? WHERE id = ?;");
                statement.bindLong(1, count);
                statement.bindLong(2, poi.id);
                statement.execute();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // A new database starts at the current schema: blobs go straight into POINTSBLOB and no
        // POINTS table is made, while the text time columns are still created.
        String newPoi = "CREATE TABLE POI (id INTEGER PRIMARY KEY, description TEXT NOT NULL, type STRING NOT NULL, x REAL NOT NULL, y REAL NOT NULL, distance REAL NOT NULL, endtime TEXT NOT NULL, time TEXT NOT NULL, endtimeLong INTEGER NOT NULL, timeLong INTEGER NOT NULL, pointCount INTEGER NOT NULL, color INTEGER NOT NULL);";
        db.execSQL(newPoi);
        String newPoints = "CREATE TABLE POINTSBLOB (id INTEGER PRIMARY KEY AUTOINCREMENT, poiID INTEGER NOT NULL, x BLOB NOT NULL, y BLOB NOT NULL, altitude BLOB, timeDiff BLOB);";
        db.execSQL(newPoints);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // Each block applies to every database older than its version, so a version 3 database
            // runs all of them in order.
            if (oldVersion < 4)
            {
                String newPoiCol = "ALTER TABLE POI ADD COLUMN time TEXT DEFAULT '2000-01-01 00:00:00.000' NOT NULL;";
                db.execSQL(newPoiCol);
                String newPointCol = "ALTER TABLE POINTS ADD COLUMN altitude REAL DEFAULT 0.0 NOT NULL;";
                db.execSQL(newPointCol);
                String newPointCol2 = "ALTER TABLE POINTS ADD COLUMN timeDiff INTEGER DEFAULT 0 NOT NULL;";
                db.execSQL(newPointCol2);
            }

            if (oldVersion < 5)
            {
                String newPoiCol = "ALTER TABLE POI ADD COLUMN endtime TEXT DEFAULT '2000-01-01 00:00:00.000' NOT NULL;";
                db.execSQL(newPoiCol);
                newPoiCol = "ALTER TABLE POI ADD COLUMN distance REAL DEFAULT 0.0 NOT NULL;";
                db.execSQL(newPoiCol);
                // Runs once distance exists, and before the time columns are converted from text.
                fixPoiCoordinates(db);
            }

            if (oldVersion < 6)
            {
                String newPoiCol = "ALTER TABLE POI ADD COLUMN endtimeLong INTEGER DEFAULT 0 NOT NULL;";
                db.execSQL(newPoiCol);
                newPoiCol = "ALTER TABLE POI ADD COLUMN timeLong INTEGER DEFAULT 0 NOT NULL;";
                db.execSQL(newPoiCol);
            }

            if (oldVersion < 7)
            {
                String newPoints = "CREATE TABLE POINTSBLOB (id INTEGER PRIMARY KEY AUTOINCREMENT, poiID INTEGER NOT NULL, x BLOB NOT NULL, y BLOB NOT NULL, altitude BLOB, timeDiff BLOB);";
                db.execSQL(newPoints);
                String newPoiCol = "ALTER TABLE POI ADD COLUMN pointCount INTEGER DEFAULT 0 NOT NULL;";
                db.execSQL(newPoiCol);
            }
            if (oldVersion < 8)
            {
                String newPoiCol = "ALTER TABLE POI ADD COLUMN color INTEGER DEFAULT 4278190335 NOT NULL;";
                db.execSQL(newPoiCol);
            }

            // The steps below read POIs through readPois, which needs the pointCount and color
            // columns added above.
            if (oldVersion < 6)
            {
                fixPoiTimes(db);
            }

            if (oldVersion < 7)
            {
                updatePointCounts(db);
                // Counts must come before the conversion, and POINTS is dropped only after its
                // rows are packed, since POINTSBLOB is the only point store afterwards.
                convertPointsToBlobs(db);
                // delete old
                String newPoints = "DROP TABLE POINTS;";
                db.execSQL(newPoints);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Rethrowing makes the whole upgrade fail instead of recording the new version over a
            // half-converted database.
            throw ex;
        }
    }
}
