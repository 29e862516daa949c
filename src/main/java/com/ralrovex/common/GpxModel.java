/*
 * Stores user map geometries (points, routes, tracks, polygons) in an SQLite database and groups
 * them into a POI list and into named collections. Each GEOMETRY row holds one item's summary
 * position, style, times and distance. The item's coordinate, altitude and time-offset arrays are
 * written as big-endian byte blobs into POINTS_BLOB; the LatLonData, AltitudeData and TimeDiffData
 * wrappers build those blobs. POI and COLLECTION_GEOMS rows reference geometries. After a
 * successful delete through deleteCollection, removeGeometryFromCollection or deletePoi,
 * geometries referenced by neither table are purged, and their blobs follow through ON DELETE
 * CASCADE. Most public wrappers open a transaction on the writable database, call an overload
 * taking an SQLiteDatabase and commit only when it reports success, so those overloads can also be
 * chained inside a caller's own transaction.
 */
package com.ralrovex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class GpxModel extends SQLiteOpenHelper {
    /**
     * Schema version given to SQLiteOpenHelper; a database opened with an older number goes
     * through onUpgrade, which is how version 1 files gain the unique POI index.
     */
    private static final int DBVERSION = 2;
    /**
     * Fixed-size store of per-point time offsets, 8 bytes per point; the LongBuffer view writes
     * straight into the byte array that is later saved as the timeDiff blob, so 50 points need 400
     * bytes.
     */
    public static class TimeDiffData {
        public final byte[] bytes;
        public final LongBuffer buffer;
        public TimeDiffData(int capacity) {
            bytes = new byte[capacity * 8];
            buffer = ByteBuffer.wrap(bytes).asLongBuffer();
        }
    }

    /**
     * Fixed-size store of altitudes as 4-byte floats sharing one byte array with its FloatBuffer
     * view; 100 points give a 400-byte altitude blob.
     */
    public static class AltitudeData {
        public final byte[] bytes;
        public final FloatBuffer buffer;
        public AltitudeData(int capacity) {
            bytes = new byte[capacity * 4];
            buffer = ByteBuffer.wrap(bytes).asFloatBuffer();
        }
    }

    /**
     * Coordinates kept as latitude/longitude double pairs, 16 bytes per point; the backing array
     * becomes the latlon blob, from which insertPointsBlob derives pointCount as bytes.length /
     * 16.
     */
    public static class LatLonData {
        public final byte[] bytes;
        public final DoubleBuffer buffer;
        public LatLonData(int capacity) {
            bytes = new byte[capacity * 8 *2];
            buffer = ByteBuffer.wrap(bytes).asDoubleBuffer();
        }
        /**
         * Writes one pair at the buffer's current position; more calls than the capacity allows
         * make the DoubleBuffer throw BufferOverflowException.
         */
        public void add(double lat, double lon) {
            buffer.put(lat);
            buffer.put(lon);
        }

        /**
         * Walks the full buffer capacity rather than the write position: with room for 3 pairs,
         * capacity 6 gives i = 0 and 1, measuring segments 0–1 and 1–2. Each point is converted
         * with GeoUtils.toFinnishCoords before GeoUtils.distanceBetween, and a single pair returns
         * 0.0.
         */
        public double length() {
            double sum = 0.0;
            for (int i = 0 ; i < buffer.capacity() / 2 -1 ; i++) {
                GeoUtils.PlanePoint p1 = GeoUtils.toFinnishCoords(buffer.get(i * 2), buffer.get(i * 2 +1 ));
                GeoUtils.PlanePoint p2 = GeoUtils.toFinnishCoords(buffer.get((i + 1) * 2), buffer.get((i + 1) * 2 +1));
                sum += GeoUtils.distanceBetween(p1.x, p1.y, p2.x, p2.y);
            }
            return sum;
        }
    }

    /**
     * getCode is the integer stored in GEOMETRY.type and fromCode turns it back, so existing codes
     * must keep their numbers for stored rows to read correctly.
     */
    public enum GeometryType {
        Point(0),
        Route(1),
        Track(2),
        Polygon(3),
        Line(4),
        Unit(5),
        LoraDevice(6),
        ;

        private final int code;

        GeometryType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Maps a PoiType to the matching GeometryType.
         * @param poi PoiType
         * @return corresponding GeometryType-enum if mapping is valid. null otherwise.
         */
        public static GeometryType fromOtherType(PoiDatabaseHelper.PoiType poi) {
            switch (poi) {
                case Point:
                    return Point;
                case Area:
                    return Polygon;
                case Route:
                    return Route;
                case Track:
                    return Track;
                case Unit:
                    return Unit;
            }
            return null;
        }
        /**
         * An unknown code returns null, and readGeometry and getPois store that null as the
         * geometry's type without checking.
         */
        public static GeometryType fromCode(int code) {
            switch (code) {
                case 0: return Point;
                case 1: return Route;
                case 2: return Track;
                case 3: return Polygon;
                case 4: return Line;
                case 5: return Unit;
                case 6: return LoraDevice;
            }
            return null;
        }
    }
    /**
     * Origin of a collection, saved as its code in COLLECTION.type; fromCode returns null for any
     * code outside 0–3.
     */
    public enum CollectionType {
        System(0),
        User(1),
        External(2),
        OmaRiista(3),
        ;
        private final int code;
        CollectionType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        public static CollectionType fromCode(int code) {
            switch (code) {
                case 0: return System;
                case 1: return User;
                case 2: return External;
                case 3: return OmaRiista;
            }
            return null;
        }
    }

    /**
     * Role of a POINTS_BLOB row, saved in POINTS_BLOB.type; insertGeometryWithBlobBytes always
     * writes Outer.
     */
    public enum RingType {
        Inner(0),
        Outer(1),
        ;
        private final int code;
        RingType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        public static RingType fromCode(int code) {
            switch (code) {
                case 0: return Inner;
                case 1: return Outer;
            }
            return null;
        }
    }

    /**
     * One COLLECTION row as filled by getCollections; selected is the raw column value, and the
     * filtered query treats 1 as selected.
     */
    public static class CollectionInfo {
        public long id;
        public String description;
        public CollectionType type;
        public int selected;
        public String externalId;
        public String externalData;
        public long externalTimestamp;
    }

    /**
     * One GEOMETRY row, plus POI data when it came from getPois. readGeometry sets poiId to -1 and
     * selected and createdAt to 0. startTime and endTime are rebuilt from stored epoch
     * milliseconds.
     */
    public static class Geometry {
        public long id;
        public long poiId;
        public String name;
        public String description;
        public String symbol;
        public double lat;
        public double lon;
        public GeometryType type;
        public int color;
        public int colorBorder;
        public float distance;
        public Date startTime;
        public Date endTime;
        public long createdAt;
        public int selected;
    }

    /**
     * One POINTS_BLOB row. The buffers are views over the byte arrays read from that row, and
     * altitudes and timeDiffs stay null when the row holds NULL for them.
     */
    public static class PointsBlob {
        public long id;
        public long geometryId;
        public int pointCount;
        public RingType type;
        public int orderNum;
        public byte[] latlonBytes;
        public byte[] altitudeBytes;
        public byte[] timeDiffBytes;
        public DoubleBuffer latlon;
        public FloatBuffer altitudes;
        public LongBuffer timeDiffs;
    }

    /**
     * Calling getWritableDatabase here opens or creates the file at once, so onConfigure, onCreate
     * and onUpgrade run at construction rather than on the first query.
     */
    public GpxModel(Context context) {
        super(context,"UserPoiV2.db", null,DBVERSION);
        getWritableDatabase();
    }

    /**
     * Picks the COLLECTION or POI table and sets selected on the row with this id; the result is
     * true only when a row matched, so an unknown id yields false.
     */
    private boolean updateSelected(long id, int selected, boolean isCollection, SQLiteDatabase db) {
        final String TABLE = isCollection ? "COLLECTION" : "POI";
        SQLiteStatement sql = db.compileStatement("UPDATE "+TABLE+" SET selected = ? WHERE id = ?");
        sql.bindLong(1, selected);
        sql.bindLong(2,id);

        return sql.executeUpdateDelete() > 0;
    }

    /**
     * Links each geometry to the collection with rising orderNumber and returns false if any link
     * row is missing afterwards. INSERT OR IGNORE plus UNIQUE(collectionId, geometryId) makes an
     * already linked geometry keep its old position and still count as success, but its number is
     * consumed: with max 4 and geometries A (new), B (present), C (new), A gets 5 and C gets 7.
     */
    private boolean insertCollectionGeoms(long collection, Collection<Geometry> geoms, SQLiteDatabase db) {

        // New geometries follow the last one. On an empty collection MAX gives NULL, so numbering
        // starts at 0.
        Cursor max = db.rawQuery("SELECT MAX(orderNumber) FROM COLLECTION_GEOMS WHERE collectionId="+collection, null);
        max.moveToFirst();
        int num = !max.isAfterLast() && !max.isNull(0) ? max.getInt(0) + 1 : 0;
        max.close();

        boolean taskSuccesful = true;
        for (Geometry geom : geoms) {
            SQLiteStatement sqlInsert = db.compileStatement("INSERT OR IGNORE INTO COLLECTION_GEOMS(collectionId, geometryId, orderNumber) VALUES (?,?,?)");
            sqlInsert.bindLong(1,collection);
            sqlInsert.bindLong(2, geom.id);
            sqlInsert.bindLong(3,num);
            num++;
            sqlInsert.executeInsert();
            // Even if query fails or returns no rows, let's keep going
            Cursor changeTaskSql = db.rawQuery("SELECT id FROM COLLECTION_GEOMS WHERE collectionId="+collection+" AND geometryId="+geom.id, null);
            changeTaskSql.moveToFirst();

            // The lookup, not executeInsert's result, decides success, because an ignored
            // duplicate makes executeInsert return -1 even though the link exists.
            boolean colGeomFound = !changeTaskSql.isAfterLast();
            changeTaskSql.close();


            if (!colGeomFound) {
                taskSuccesful = false;
            }
        }
        return taskSuccesful;
    } // insertCollectionGeoms

    /**
     * Removes every GEOMETRY row that no POI row and no COLLECTION_GEOMS row references. With
     * foreign keys on, their POINTS_BLOB rows go too by cascade.
     */
    private void deleteOrphanGeometries(SQLiteDatabase db) {
        final String SQL_DELETE_ORPHANS = "DELETE FROM GEOMETRY"+ " "+
                "WHERE NOT EXISTS ( "+
                "SELECT NULL FROM POI AS T1 WHERE T1.geometryId = GEOMETRY.id "+
                "UNION ALL "+
                "SELECT NULL FROM COLLECTION_GEOMS AS T2 WHERE T2.geometryId = GEOMETRY.id"+
                ")";

        db.execSQL(SQL_DELETE_ORPHANS);
    }

    /**
     * Reads columns 0–11 in the order symbol, name, id, type, lat, lon, colorBorder, color,
     * description, startTime, endTime, distance, so any query passed here must select exactly that
     * order.
     */
    private Geometry readGeometry(Cursor c) {
        Geometry g = new Geometry();
        g.symbol = c.getString(0);
        g.name = c.getString(1);
        g.id = c.getLong(2);
        g.type = GeometryType.fromCode(c.getInt(3));
        g.lat = c.getDouble(4);
        g.lon = c.getDouble(5);
        g.colorBorder = c.getInt(6);
        g.color = c.getInt(7);
        g.description = c.getString(8);
        g.startTime = new Date(c.getLong(9));
        g.endTime = new Date(c.getLong(10));
        g.distance = c.getFloat(11);
        g.poiId = -1; // Not in POI list
        g.selected = 0; // No POI
        g.createdAt = 0;
        return g;
    }

    public boolean updateGeometryStyle(long geometry, String name, int color, int colorBorder) {
        return updateGeometryStyle(geometry, name, color, colorBorder, getReadableDatabase());
    }

    /**
     * The update leaves symbol, description, position and point blobs unchanged; the result is
     * true only when a geometry with this id exists.
     */
    public boolean updateGeometryStyle(long geometry, String name, int color, int colorBorder, SQLiteDatabase db) {
        final String QUERY = "UPDATE GEOMETRY SET name = ?, color = ?, colorBorder = ? WHERE id = ?";
        SQLiteStatement s = db.compileStatement(QUERY);
        s.bindString(1,name);
        s.bindLong(2, color);
        s.bindLong(3, colorBorder);
        s.bindLong(4,geometry);
        return s.executeUpdateDelete() > 0;
    }

    /**
     * Times are saved as epoch milliseconds from Date.getTime and the type as its code. name,
     * description and symbol go into NOT NULL columns. Returns the new row id, or -1 as reported
     * by executeInsert.
     */
    public long insertGeometry(String name, String description, double lat, double lon, GeometryType type, Date start, Date end, double distance, String symbol, int color, int borderColor, SQLiteDatabase db) {
        final String QUERY = "INSERT INTO GEOMETRY(name,description,lat,lon,startTime,endTime,distance,symbol,color,colorBorder,type) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement sql = db.compileStatement(QUERY);
        sql.bindString(1, name);
        sql.bindString(2, description);
        sql.bindDouble(3, lat);
        sql.bindDouble(4, lon);
        sql.bindLong(5, start.getTime());
        sql.bindLong(6, end.getTime());
        sql.bindDouble(7, distance);
        sql.bindString(8, symbol);
        sql.bindLong(9, color);
        sql.bindLong(10, borderColor);
        sql.bindLong(11, type.getCode());
        return sql.executeInsert();
    }

    /**
     * pointCount comes from the coordinate blob at 16 bytes per pair, so a 320-byte blob records
     * 20 points. Null altitude or time blobs are stored as SQL NULL. The result is false only when
     * executeInsert returns -1 or less.
     */
    boolean insertPointsBlob(long geomId, int orderNum, byte[] coords, byte[] eleCoords, byte[] timestampCoords, RingType type, SQLiteDatabase db) {
        boolean taskSuccesful = true;
        final String QUERY = "INSERT INTO POINTS_BLOB ( geometryId, type, pointCount, orderNum, latlon, altitude, timeDiff) VALUES (?,?,?,?,?,?,?)";
        SQLiteStatement sql = db.compileStatement(QUERY);
        sql.bindLong(1, geomId);
        sql.bindLong(2, type.getCode());
        sql.bindLong(3,coords.length / 16);
        sql.bindLong(4,orderNum);
        sql.bindBlob(5, coords);

        if (eleCoords == null) {
            sql.bindNull(6);
        } else {
            sql.bindBlob(6, eleCoords);
        }

        if (timestampCoords == null) {
            sql.bindNull(7);
        } else {
            sql.bindBlob(7, timestampCoords);
        }
        long result = sql.executeInsert();
        if (-1 >= result) {
            taskSuccesful = false;
        }
        return taskSuccesful;
    }

    /**
     * Creates the geometry and then its POI row. Returns -1 when the POI step fails; otherwise it
     * returns the geometry id, which is itself -1 when the geometry insert fails. Nothing is
     * undone here, so callers run it inside a transaction that discards a geometry left without
     * its POI.
     */
    public long insertGeometryWithPoi(String name, double lat, double lon, GeometryType type, Date start, Date end, double distance, String symbol, int color, int borderColor, String description, boolean selected, SQLiteDatabase db) {
        long geomId = insertGeometry(name, description, lat, lon, type, start, end, distance, symbol, color, borderColor, db);
        if (geomId > -1) {
            if (-1 == insertPoi(geomId,selected,db)) {
                return -1;
            }
        }
        return geomId;
    }

    /**
     * Runs insertGeometryWithPoi in its own transaction and commits only for a non-negative id. On
     * any exception it returns -1, and endTransaction in finally still rolls back the uncommitted
     * work.
     */
    public long saveGeometryWithPoi(String name, double lat, double lon, GeometryType type, Date start, Date end, float distance, String symbol, int color, int borderColor, String description, boolean selected) {
        SQLiteDatabase db = getWritableDatabase();
        long taskId = -1;
        try {
            db.beginTransaction();
            taskId = insertGeometryWithPoi(name, lat, lon, type, start, end, distance, symbol, color, borderColor, description,selected, db);
            if (taskId > -1) {
                db.setTransactionSuccessful();
            }

        } catch (Exception e ) {
            return -1;
        } finally {
            db.endTransaction();
        }
        return taskId;
    }

    /**
     * Same transaction pattern as saveGeometryWithPoi: geometry, POI and blob are committed
     * together or not at all.
     */
    public long saveGeometryWithBlobs(String name, double lat, double lon, GeometryType type, Date start, Date end, double distance, String symbol, int color, int borderColor, LatLonData latlon, AltitudeData elevation, TimeDiffData timestamp, String description, boolean selected) {
        SQLiteDatabase db = getWritableDatabase();
        long taskId = -1;
        try {
            db.beginTransaction();
            taskId = insertGeometryWithBlobs(name, lat, lon, type, start, end, distance, symbol, color, borderColor, latlon, elevation, timestamp, description, selected, db);
            if (taskId > -1) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e ) {
            return -1;
        } finally {
            db.endTransaction();
        }
        return taskId;
    }

    /**
     * Hands over the wrappers' backing byte arrays, so data written through their buffers is what
     * gets stored; an absent wrapper becomes null.
     */
    public long insertGeometryWithBlobs(String name, double lat, double lon, GeometryType type, Date start, Date end, double distance, String symbol, int color, int borderColor, LatLonData latlon, AltitudeData elevation, TimeDiffData timestamp, String description, boolean selected, SQLiteDatabase db) {
        return insertGeometryWithBlobBytes(name,lat,lon,type,start,end,distance,symbol,color,borderColor,latlon != null ? latlon.bytes : null, elevation != null ? elevation.bytes : null, timestamp != null ? timestamp.bytes : null,description,selected,db);
    }

    /**
     * Stores the geometry with its POI and then one Outer blob with orderNum 0. A -1 from either
     * step is returned so the enclosing transaction is not committed.
     */
    public long insertGeometryWithBlobBytes(String name, double lat, double lon, GeometryType type, Date start, Date end, double distance, String symbol, int color, int borderColor, byte[] latlon, byte[] elevation, byte[] timestamp, String description, boolean selected, SQLiteDatabase db ) {
        long geometry = insertGeometryWithPoi(name, lat, lon, type, start, end, distance, symbol, color, borderColor, description,selected, db);
        if (geometry > -1) {
            if (!insertPointsBlob(geometry,0,latlon,elevation,timestamp,RingType.Outer,db)) {
                return -1;
            }
        }
        return geometry;
    }

    /**
     * Needs at least two points, otherwise returns -1. Each point's x is stored as latitude and y
     * as longitude, and the default distance comes from PoiDatabaseHelper.routeLength.
     */
    public long addRoute(String name, Date date, AbstractList<PoiDatabaseHelper.PoiPoint> points, int color, String description) {
        if (points.size() > 1) {
            GeometryType type = GeometryType.Route;
            PoiDatabaseHelper.PoiPoint first = points.get(0);
            double distance = PoiDatabaseHelper.routeLength(points);
            LatLonData latLon = new GpxModel.LatLonData(points.size());
            for (int i = 0;i < points.size(); i++) {
                latLon.add(points.get(i).x, points.get(i).y);

            }
            // The last pair sits at capacity-2 and capacity-1: four points give capacity 8, so
            // indices 6 and 7.
            double firstLatitude = latLon.buffer.get(0);
            double firstLongitude = latLon.buffer.get(1);
            double lastLatitude = latLon.buffer.get(latLon.buffer.capacity() - 2);
            double lastLongitude = latLon.buffer.get(latLon.buffer.capacity() - 1);
            // A closed list of three or more points that GeoUtils.isValidRing accepts is saved as
            // a Polygon instead of a Route; for example, points A, B, C, A qualify.
            if (points.size() > 2 && firstLatitude == lastLatitude && firstLongitude == lastLongitude
                    && GeoUtils.isValidRing(latLon.buffer)) {
                type = GeometryType.Polygon;
                // Reverse the ring when its signed area is negative; the area is stored as distance.
                double signedArea = GeoUtils.signedAreaDouble(latLon.buffer);
                if (signedArea < 0.0) {
                    GeoUtils.reverseDoubleRing(latLon.buffer);
                }
                // For a signed area of -250.0 the ring is reversed in place and 250.0 is saved as
                // the distance.
                distance = Math.abs(signedArea);
            }
            // The first point becomes the summary position and the single date serves as both
            // start and end; no altitude or time blobs are stored.
            return addGeometryWithBlobs(name,first.x, first.y, type, date,date,distance,"",color,color,latLon,null,null,description);
        }
        return -1;
    }

    /**
     * Needs at least one point, otherwise returns -1; start and end times come from the first and
     * last points.
     */
    public long addTrack(String name, AbstractList<TrackSaveDatabase.TrackPoint> points, int color, String description) {
        if (points.size() > 0) {
            double lat = points.get(0).latitude;
            double lon = points.get(0).longitude;
            Date start = points.get(0).localTime;
            Date end = points.get(points.size()-1).localTime;
            LatLonData latLon = new GpxModel.LatLonData(points.size());
            AltitudeData altitude = new GpxModel.AltitudeData(points.size());
            TimeDiffData timeDiff = new GpxModel.TimeDiffData(points.size());
            // Offsets are relative to the previous point, so the first is always 0: times 1000,
            // 4000 and 4500 give 0, 3000 and 500.
            long prevTime = points.get(0).localTime.getTime();
            float length = 0.0f;
            for (int i = 0;i < points.size(); i++) {
                latLon.add(points.get(i).latitude, points.get(i).longitude);
                altitude.buffer.put(points.get(i).altitude);
                timeDiff.buffer.put(points.get(i).localTime.getTime() - prevTime);
                prevTime = points.get(i).localTime.getTime();
                // Each point is paired with the next one, so n points give n-1 segments, summed in
                // a float after GeoUtils.toFinnishCoords conversion; a single point leaves the
                // length at 0.
                if (i < points.size()-1) {
                    GeoUtils.PlanePoint curPoint = GeoUtils.toFinnishCoords(points.get(i).latitude, points.get(i).longitude);
                    GeoUtils.PlanePoint nextPoint = GeoUtils.toFinnishCoords(points.get(i+1).latitude, points.get(i+1).longitude);
                    length = (float) ((double) length + GeoUtils.distanceBetween(curPoint.x, curPoint.y, nextPoint.x, nextPoint.y));
                }
            }
            return addGeometryWithBlobs(name,lat, lon, GeometryType.Track, start, end,length,"",color,color,latLon,altitude,timeDiff,description);
        }
        return -1;
    }

    /**
     * Wraps the two-table update in one transaction. The inner method always returns true, so only
     * an exception prevents the commit, and in that case the stack trace is printed and false
     * returned.
     */
    public boolean setAllSelected(int selected) {
        SQLiteDatabase db = getWritableDatabase();
        boolean rv = false;
        try {
            db.beginTransaction();
            rv = setAllSelected(selected, db);
            if (rv) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return rv;
    }

    /**
     * Updates every COLLECTION row and then every POI row, with no WHERE clause; it returns true
     * whatever the row counts.
     */
    public boolean setAllSelected(int selected, SQLiteDatabase db) {
        final String QUERY_COLLECTIONS = "UPDATE COLLECTION SET selected = ?";
        SQLiteStatement s = db.compileStatement(QUERY_COLLECTIONS);
        s.bindLong(1,selected);
        s.executeUpdateDelete();

        final String QUERY_POIS = "UPDATE POI SET selected = ?";
        s = db.compileStatement(QUERY_POIS);
        s.bindLong(1,selected);
        s.executeUpdateDelete();

        return true;
    }

    /**
     * Runs without an explicit transaction; true only when the collection id exists.
     */
    public boolean setCollectionSelected(long id, int selected) {
        return updateSelected(id, selected, true, getWritableDatabase());
    }

    /**
     * Takes a POI row id, not a geometry id; true only when that POI exists.
     */
    public boolean setPoiSelected(long id, int selected) {
        return updateSelected(id, selected, false, getWritableDatabase());
    }

    /**
     * There is no catch here, so an exception propagates after endTransaction rolls back. On false
     * the whole batch is rolled back, including links that did insert.
     */
    public boolean addGeometriesToCollection(long collectionId, Collection<Geometry> geoms) {
        boolean taskSuccesful = true;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            taskSuccesful = insertCollectionGeoms(collectionId, geoms, db);
            if (taskSuccesful) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return taskSuccesful;
    }

    /**
     * New collections start unselected, and null external fields become SQL NULL. When linking the
     * geometries fails, the id is replaced with -1, so a wrapping transaction must roll back the
     * collection row already inserted. Null or empty geoms gives an empty collection.
     */
    public long insertCollection(String name, CollectionType type, String externalId, String externalData, long externalTimestamp, Collection<Geometry> geoms, SQLiteDatabase db) {
        final String QUERY = "INSERT INTO COLLECTION(description,type,selected,externalId,externalData,externalTimestamp) VALUES (?,?,?,?,?,?)";
        SQLiteStatement sqlInsertTask = db.compileStatement(QUERY);
        sqlInsertTask.bindString(1,name);
        sqlInsertTask.bindLong(2, type.getCode());
        sqlInsertTask.bindLong(3,0);
        if (externalId == null) {
            sqlInsertTask.bindNull(4);
        } else {
            sqlInsertTask.bindString(4, externalId);
        }
        if (externalData == null) {
            sqlInsertTask.bindNull(5);
        } else {
            sqlInsertTask.bindString(5, externalData);
        }
        sqlInsertTask.bindLong(6, externalTimestamp);
        long taskId = sqlInsertTask.executeInsert();
        if (-1 < taskId && geoms != null && geoms.size() > 0) {
            if (!insertCollectionGeoms(taskId, geoms, db)) {
                taskId = -1;
            }
        }
        return taskId;
    }

    /**
     * Creates a User collection with no external data in its own transaction, discarding the
     * collection row too if any geometry link fails.
     */
    public long addCollection(String name, Collection<Geometry> geoms) {
        SQLiteDatabase db = getWritableDatabase();
        long taskId = -1;
        try {
            db.beginTransaction();
            taskId = insertCollection(name,CollectionType.User, null, null, 0,geoms,db);
            if (taskId > -1) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return taskId;
    }

    /**
     * Returns the POI row id; for a geometry that already has a POI, that is the existing row's
     * id.
     */
    public long addPoi(long geomId, boolean selected) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = -1;
        try {
            db.beginTransaction();
            rowId = insertPoi(geomId,selected,db);
            if (rowId > -1) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            return -1;
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Because of INSERT OR IGNORE and UNIQUE(geometryId), a geometry has at most one POI row. A
     * repeat call leaves the existing createdAt and selected untouched and returns that row's id,
     * found by the query below; -1 only when no row exists for the geometry.
     */
    public long insertPoi(long geomId, boolean selected, SQLiteDatabase db) {
        // Insert new POI
        SQLiteStatement addViewSql = db.compileStatement("INSERT OR IGNORE INTO POI(geometryId, createdAt, selected) VALUES (?,?,?)");
        addViewSql.bindLong(1,geomId);
        addViewSql.bindLong(2,System.currentTimeMillis());
        addViewSql.bindLong(3, (selected) ? 1 : 0);

        addViewSql.executeInsert();

        // Even if query fails or returns no rows, let's keep going
        Cursor q = db.rawQuery("SELECT id FROM POI WHERE "+" geometryId="+geomId, null);
        q.moveToFirst();

        long id = !q.isAfterLast() ? q.getLong(0) : -1;
        q.close();

        return id;
    }

    public boolean deleteCollection(long collectionId) {
        return deleteCollection(collectionId, getReadableDatabase());
    }

    /**
     * Deleting the collection cascades to its COLLECTION_GEOMS rows through the foreign key, and
     * then geometries left without references are purged. An unknown id returns false and skips
     * the purge.
     */
    public boolean deleteCollection(long collectionId, SQLiteDatabase db ) {
        boolean rv = db.delete("COLLECTION", "id="+collectionId, null) > 0;
        if (rv) {
            deleteOrphanGeometries(db);
        }
        return rv;
    }

    /**
     * A false result or an exception leaves the transaction uncommitted, so the link removal and
     * any purge are rolled back together.
     */
    public boolean removeGeometryFromCollection(long collectionId, long geometryId) {
        SQLiteDatabase db = getWritableDatabase();
        boolean rv = false;
        try {
            db.beginTransaction();
            rv = removeGeometryFromCollection(collectionId,geometryId,db);
            if (rv) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return rv;
    }

    /**
     * Removes one link; the geometry itself survives only while a POI or another collection still
     * references it.
     */
    public boolean removeGeometryFromCollection(long collectionId, long geometryId, SQLiteDatabase db) {
        boolean rv =  db.delete("COLLECTION_GEOMS", "collectionId="+collectionId+" AND geometryId="+geometryId, null) > 0;
        if (rv) {
            deleteOrphanGeometries(db);
        }
        return rv;
    }

    public boolean deletePoi(long geomId) {
        SQLiteDatabase db = getWritableDatabase();
        boolean rv = false;
        try {
            db.beginTransaction();
            rv = deletePoi(geomId,db);
            if (rv) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return rv;
    }

    /**
     * Deletes the POI row whose id equals the argument, then purges geometries that no longer have
     * a POI or collection link.
     */
    public boolean deletePoi(long brokenGeomId, SQLiteDatabase db) {
        boolean rv = db.delete("POI", "id="+brokenGeomId, null) > 0;
        // Delete geometries that are no longer referenced
        if (rv) {
            deleteOrphanGeometries(db);
        }
        return rv;
    }

    ArrayList<CollectionInfo> getCollections(boolean selected) {
        return getCollections(selected, getReadableDatabase());
    }

    /**
     * With selected true only rows whose selected column is 1 come back; no ORDER BY is given, and
     * the capacity of 100 is only an initial size.
     */
    ArrayList<CollectionInfo> getCollections(boolean selected, SQLiteDatabase db) {
        ArrayList<CollectionInfo> rv = new ArrayList<>(100);
        final String TASK_QUERY = "SELECT id, type, description, selected, externalId, externalTimestamp, externalData FROM COLLECTION" + (selected? " WHERE selected = 1 " : "");
        Cursor c = db.rawQuery(TASK_QUERY, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            CollectionInfo collection = new CollectionInfo();
            collection.id = c.getLong(0);
            collection.type = CollectionType.fromCode(c.getInt(1));
            collection.description = c.getString(2);
            collection.selected = c.getInt(3);
            collection.externalId = c.getString(4);
            collection.externalTimestamp = c.getLong(5); // External timestamp
            collection.externalData = c.getString(6);
            rv.add(collection);
            c.moveToNext();
        }
        c.close();
        return rv;
    }

    /**
     * Foreign keys must be switched on for each connection for the ON DELETE CASCADE clauses to
     * act; auto_vacuum FULL lets the file shrink after deletes.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON;");

        db.execSQL("PRAGMA auto_vacuum = FULL;");
    }

    /**
     * Builds all five tables in one transaction; if any statement throws, the catch leaves it
     * unmarked and endTransaction rolls back every table. COLLECTION_GEOMS cascades only from
     * COLLECTION, so with foreign keys on, deleting a geometry still linked to a collection is
     * refused, which is why deleteOrphanGeometries checks both referencing tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            final String SQL_CREATE_GEOMETRY = "CREATE TABLE GEOMETRY ("+
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "name TEXT NOT NULL, "+
                    "description TEXT NOT NULL, "+
                    "symbol TEXT NOT NULL, "+
                    "type INTEGER NOT NULL, "+
                    "lat REAL NOT NULL, "+
                    "lon REAL NOT NULL, "+
                    "distance REAL NOT NULL, "+
                    "endTime INTEGER NOT NULL, "+
                    "startTime INTEGER NOT NULL, "+
                    "colorBorder INTEGER NOT NULL, "+
                    "color INTEGER NOT NULL"+
                    ");";
            db.execSQL(SQL_CREATE_GEOMETRY);

            final String SQL_CREATE_COLLECTION = "CREATE TABLE COLLECTION ("+
                 "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                 "description TEXT NOT NULL, "+
                 "type INTEGER NOT NULL, "+
                 "selected INTEGER NOT NULL, "+
                 "externalId TEXT, "+
                 "externalData TEXT, "+
                 "externalTimestamp INTEGER"+
                 ");";
            db.execSQL(SQL_CREATE_COLLECTION);


            final String SQL_CREATE_POI = "CREATE TABLE POI ("+
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "geometryId INTEGER NOT NULL, "+
                    "createdAt INTEGER NOT NULL, "+
                    "selected INTEGER NOT NULL, "+
                    "FOREIGN KEY(geometryId) REFERENCES GEOMETRY(id) ON DELETE CASCADE, "+
                    "UNIQUE(geometryId)"+
                    ");";
            db.execSQL(SQL_CREATE_POI);

            final String SQL_CREATE_COLLECTION_GEOMS = "CREATE TABLE COLLECTION_GEOMS ("+
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "collectionId INTEGER NOT NULL, "+
                    "geometryId INTEGER NOT NULL, "+
                    "orderNumber INTEGER,"+
                    "FOREIGN KEY(geometryId) REFERENCES GEOMETRY(id),"+
                    "FOREIGN KEY(collectionId) REFERENCES COLLECTION(id) ON DELETE CASCADE,"+
                    "UNIQUE(collectionId, geometryId)"+
                    ");";
            db.execSQL(SQL_CREATE_COLLECTION_GEOMS);

            final String SQL_CREATE_POINTS_BLOB = "CREATE TABLE POINTS_BLOB ("+
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "geometryId INTEGER NOT NULL, "+
                    "pointCount INTEGER NOT NULL, "+
                    "type INTEGER NOT NULL, "+
                    "orderNum INTEGER NOT NULL, "+
                    "latlon BLOB NOT NULL, "+
                    "altitude BLOB, "+
                    "timeDiff BLOB,"+
                    "FOREIGN KEY(geometryId) REFERENCES GEOMETRY(id) ON DELETE CASCADE"+
                    ");";
            db.execSQL(SQL_CREATE_POINTS_BLOB);

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 1 databases gain a unique index on POI(geometryId). If creating it throws, for
     * example because duplicate rows exist, the trace is printed and the open goes on without the
     * index.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 2) {
        try {
            String SQL_CREATE_FIX = "CREATE UNIQUE INDEX poi_uniq_index ON POI(geometryId)";
            db.execSQL(SQL_CREATE_FIX);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    }

    ArrayList<Geometry> getPois(boolean selected) {
        return getPois(selected, getReadableDatabase());
    }

    /**
     * The inner join lists only geometries that have a POI row. Columns 0–11 follow readGeometry's
     * order, and 12–14 add createdAt, selected and the POI id.
     */
    ArrayList<Geometry> getPois(boolean selected, SQLiteDatabase db)
    {
        ArrayList<Geometry> rv = new ArrayList<>(100);
        final String POI_QUERY = "SELECT G.symbol, G.name, G.id, G.type, G.lat, G.lon, G.colorBorder, G.color, G.description, G.startTime, G.endTime, G.distance, P.createdAt, P.selected, P.id FROM POI P INNER JOIN GEOMETRY G ON (P.geometryId = G.id) " + (selected ? " WHERE P.selected = 1 " : "");
        Cursor c = db.rawQuery(POI_QUERY, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            Geometry geom = new Geometry();
            geom.symbol = c.getString(0);
            geom.name = c.getString(1);
            geom.id = c.getLong(2);
            geom.type = GeometryType.fromCode(c.getInt(3));
            geom.lat = c.getDouble(4);
            geom.lon = c.getDouble(5);
            geom.colorBorder = c.getInt(6);
            geom.color = c.getInt(7);
            geom.description = c.getString(8);
            geom.startTime = new Date(c.getLong(9));
            geom.endTime = new Date(c.getLong(10));
            geom.distance = c.getFloat(11);
            geom.createdAt = c.getLong(12); // POI creation time
            geom.selected = c.getInt(13);
            geom.poiId = c.getLong(14);
            rv.add(geom);
            c.moveToNext();
        }
        c.close();
        return rv;
    }

    ArrayList<Geometry> getGeometriesInCollection(long collectionId) {
        return getGeometriesInCollection(collectionId, getReadableDatabase());
    }

    /**
     * Rows come back in the orderNumber sequence that insertCollectionGeoms assigned; an unknown
     * collection id gives an empty list.
     */
    ArrayList<Geometry> getGeometriesInCollection(long collectionId, SQLiteDatabase db)
    {
        ArrayList<Geometry> rv = new ArrayList<>(100);
        final String TASK_QUERY = "SELECT G.symbol, G.name, G.id, G.type, G.lat, G.lon, G.colorBorder, G.color, G.description, G.startTime, G.endTime, G.distance FROM COLLECTION_GEOMS P INNER JOIN GEOMETRY G ON (P.geometryId = G.id) WHERE P.collectionId ="+collectionId+ " ORDER BY P.orderNumber";
        Cursor c = db.rawQuery(TASK_QUERY, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            rv.add(readGeometry(c));
            c.moveToNext();
        }
        c.close();
        return rv;
    }

    // True when the GEOMETRY table holds no rows
    public boolean hasNoGeometries() {
        Cursor q = getReadableDatabase().rawQuery("SELECT id FROM GEOMETRY LIMIT 1", null);
        q.moveToFirst();
        boolean empty = q.isAfterLast();
        q.close();
        return empty;
    }

    public ArrayList<PointsBlob> getPoints(long geometryId) {
        return getPoints(geometryId, getReadableDatabase());
    }

    /**
     * Blobs are ordered by orderNum; a geometry without blobs gives an empty list.
     */
    ArrayList<PointsBlob> getPoints(long geometryId, SQLiteDatabase db)
    {
        ArrayList<PointsBlob> rv = new ArrayList<>(100);
        final String TASK_QUERY = "SELECT id, type, geometryId, pointCount, orderNum, latlon, altitude, timeDiff FROM POINTS_BLOB WHERE geometryId="+geometryId+" ORDER BY orderNum";
        Cursor c = db.rawQuery(TASK_QUERY, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            PointsBlob geom = new PointsBlob();
            geom.id = c.getLong(0);
            geom.type = RingType.fromCode(c.getInt(1));
            geom.geometryId = c.getLong(2);
            geom.pointCount = c.getInt(3);
            geom.orderNum = c.getInt(4);

            // latlon is NOT NULL in the schema, so only the altitude and timeDiff blobs are
            // checked for null. Each buffer is a big-endian view over the row's own byte array.
            byte[] latlonCoords = c.getBlob(5);
            DoubleBuffer latlon = ByteBuffer.wrap(latlonCoords).asDoubleBuffer();

            byte[] elevCoords = c.getBlob(6);
            FloatBuffer elevations = null;
            if (elevCoords != null) {
                elevations = ByteBuffer.wrap(elevCoords).asFloatBuffer();
            }

            byte[] timeDiffCoords = c.getBlob(7);
            LongBuffer timestamps = null;
            if (timeDiffCoords != null) {
                timestamps = ByteBuffer.wrap(timeDiffCoords).asLongBuffer();
            }


            geom.latlonBytes = latlonCoords;
            geom.altitudeBytes = elevCoords;
            geom.timeDiffBytes = timeDiffCoords;
            geom.latlon = latlon;
            geom.altitudes = elevations;
            geom.timeDiffs = timestamps;
            rv.add(geom);
            c.moveToNext();
        }
        c.close();
        return rv;
    }

    /**
     * Returns null when no geometry has this id; the POI fields hold readGeometry's defaults.
     */
    Geometry getGeometry(long geometryId) {
        final String TASK_QUERY = "SELECT symbol, name, id, type, lat, lon, colorBorder, color, description, startTime, endTime, distance FROM GEOMETRY WHERE id="+geometryId;
        Cursor c = getReadableDatabase().rawQuery(TASK_QUERY, null);
        c.moveToFirst();

        Geometry geometry = !c.isAfterLast() ? readGeometry(c) : null;
        c.close();
        return geometry;
    }

    public boolean setCollectionDescription(long collectionId, String description) {
        return setCollectionDescription(collectionId,description, getReadableDatabase());
    }
    
    /**
     * Changes only the description text; true only when the collection id exists.
     */
    public boolean setCollectionDescription(long collectionId, String description, SQLiteDatabase db) {
        final String TASK_QUERY = "UPDATE COLLECTION SET description = ? WHERE id = ?";
        SQLiteStatement sql = db.compileStatement(TASK_QUERY);
        sql.bindString(1,description);
        sql.bindLong(2,collectionId);

        return sql.executeUpdateDelete() > 0;
    }

    /**
     * Saves a geometry without point blobs as an unselected POI in its own transaction.
     */
    public long addGeometry(String name, double lat, double lon, GeometryType type, Date start, Date end, float distance, String symbol, int color, int borderColor, String description) {   
        return saveGeometryWithPoi(name,lat,lon,type,start,end,distance,symbol,color,borderColor,description,false);
    }

    /**
     * Saves a geometry and its blobs as an unselected POI; addRoute and addTrack both end here.
     */
    public long addGeometryWithBlobs(String name, double lat, double lon, GeometryType type, Date start, Date end, double distance, String symbol, int color, int borderColor, LatLonData latlon, AltitudeData elevation, TimeDiffData timestamp, String description) {
        return saveGeometryWithBlobs(name, lat, lon, type, start, end, distance, symbol, color, borderColor, latlon, elevation, timestamp, description, false);
    }
}
