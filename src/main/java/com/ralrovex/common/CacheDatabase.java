/*
 * Keeps a local SQLite cache of map resources, their chunked binary point data and user details,
 * behind one process-wide helper obtained through getInstance. saveResource writes the resource
 * rows. Their data arrives separately as numbered parts through insertDataPart, and a foreign key
 * with cascading delete ties each part to its resource's groupDataId. findIncompleteResource and
 * findMissingPartOrdinal show which part is still absent, getCompleteResources lists resources
 * whose parts are all stored, and readGroupData decodes those parts into a float array. A cleanup
 * column drives pruning: clearCleanupFlags sets every resource to 0, markResourceForCleanup raises
 * chosen ones to 1, and deleteCleanedResources drops the rows left at 0.
 */
package com.ralrovex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class CacheDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and reused for the life of the process; reads and writes go
     * through this one helper.
     */
    private static CacheDatabase instance = null;

    /**
     * Built from the application context so the cached helper does not hold the caller's own
     * context; the context passed on later calls is ignored.
     */
    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabase(context.getApplicationContext(), DATABASE_NAME);
        }
        return instance;
    }

    /**
     * One GroupResource row as filled by the query methods, with one field per selected column;
     * cleanup holds the stored 0, 1 or 2.
     */
    public static class ResourceRecord
    {
        public long id;

        public app.safari.ResourceType type;
        public GeoUtils.PointCellId geoId;

        public int cleanup;

        public double lat;
        public double lon;

        private GeoUtils.PlanePoint geoCache = null;

        public long groupDataId;
        public int groupDataSize;
        public long groupDataTime;

        public short groupDataPartsCount;

        // Search attributes
        public int userId;
        public short companyId;
        public short groupId;
        public long time;

        public int color;
        public String name;

    }

    /**
     * One UserInfo row; userId is wrapped in a SegmentCellId built from the raw long key.
     */
    public static class UserRecord
    {
        public final GeoUtils.SegmentCellId userId;
        public long updateTime;
        public String nickName;
        public String telnum;
        public String fullName;

        public UserRecord(long userId)
        {
            this.userId = new GeoUtils.SegmentCellId(userId);
            // Empty strings rather than null, matching the NOT NULL text columns of UserInfo.
            nickName = "";
            telnum = "";
            fullName = "";
            updateTime = 0;
        }
    }

    public static void deleteDatabaseFile(Context context)
    {
        // Removes the main database file at the path Context reports for cache.db.
        context.getDatabasePath(DATABASE_NAME).delete();
    }

    private CacheDatabase(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        // Opening the writable database here creates the file and runs onCreate and onConfigure
        // inside getInstance, before any query.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // UNIQUE(type, geoId) is the conflict key that INSERT OR REPLACE in saveResource uses to
        // overwrite a resource, and the UNIQUE groupDataId is what the parts table references.
        database.execSQL(
                "CREATE TABLE GroupResource (" +
                        "id INTEGER PRIMARY KEY, " +
                        "type TEXT NOT NULL, " +
                        "geoId INTEGER NOT NULL, " +
                        "lat REAL NOT NULL, " +
                        "lon REAL NOT NULL," +
                        "groupDataId INTEGER UNIQUE, " +
                        "groupDataSize INTEGER, " +
                        "groupDataTime INTEGER, " +
                        "groupDataPartsCount INTEGER, " +
                        "userId INTEGER NOT NULL, " +
                        "companyId INTEGER NOT NULL, " +
                        "groupId INTEGER NOT NULL, " +
                        "time INTEGER NOT NULL," +
                        "color INTEGER NOT NULL," +
                        "name TEXT NOT NULL," +
                        // 0: delete, 1: delete optional, 2: keep
                        "cleanup INTEGER DEFAULT 2," +
                        "UNIQUE(type, geoId)" +
                        ");");

        // With foreign keys on, deleting a resource row removes its parts through the cascade, and
        // a part whose FKgroupDataId matches no resource cannot be inserted; UNIQUE(FKgroupDataId,
        // ordinal) allows one part per position.
        database.execSQL(
                "CREATE TABLE GroupDataParts (" +
                        "id INTEGER PRIMARY KEY, " +
                        "FKgroupDataId INTEGER REFERENCES GroupResource(groupDataId) ON DELETE CASCADE NOT NULL," +
                        "data BLOB NOT NULL," +
                        "ordinal INTEGER NOT NULL," +
                        "cleanup INTEGER DEFAULT 1," +
                        "UNIQUE(FKgroupDataId, ordinal)" +
                        ");");

        // UserInfo table
        database.execSQL(
                "CREATE TABLE UserInfo (" +
                        "userId INTEGER PRIMARY KEY, " +
                        "nickName TEXT NOT NULL," +
                        "fullName TEXT NOT NULL," +
                        "telnum TEXT NOT NULL," +
                        "updateTime INTEGER NOT NULL," +
                        "cleanup INTEGER DEFAULT 1" +
                        ");");
    }

    /**
     * Removes every resource still at cleanup 0, and their parts go with them by cascade.
     */
    public void deleteCleanedResources() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM GroupResource WHERE cleanup=0;");
    }

    public void clearCleanupFlags() {
        SQLiteDatabase db = getWritableDatabase();
        // Sets every resource to 0, so deleteCleanedResources would drop all of them unless
        // markResourceForCleanup raises some to 1 first.
        db.execSQL("UPDATE GroupResource SET cleanup=0;");
    }

    public void markResourceForCleanup(GeoUtils.PointCellId geoId)
    {
        // geoId alone is not unique, so every resource type stored at this cell is marked.
        getWritableDatabase().execSQL("UPDATE GroupResource SET cleanup=1 WHERE geoId=" + geoId.value + ";");
    }

    public void deleteResourceByGeoId(final GeoUtils.PointCellId geoId) {
        // Deletes rows of every type at this cell; their parts are removed by the cascade.
        getWritableDatabase().execSQL("DELETE FROM GroupResource WHERE geoId=" + geoId.value + ";");
    }

    public void deleteResourceByGroupDataId(long groupDataId) {
        // The UNIQUE constraint means at most one row matches; its parts go by cascade.
        getWritableDatabase().execSQL("DELETE FROM GroupResource WHERE groupDataId=" + groupDataId + ";");
    }

    /**
     * Upserts one resource keyed on (type, geoId). The replacement row gets a new id, and its
     * cleanup column, not bound here, falls back to the default 2.
     */
    public void saveResource(app.safari.GroupResourceMessage r) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement statement =
                    db.compileStatement(
                            "INSERT OR REPLACE INTO GroupResource(" +
                                    "type, " +
                                    "geoId, " +
                                    "lat, " +
                                    "lon, " +
                                    "groupDataId, " +
                                    "groupDataSize, " +
                                    "groupDataTime, " +
                                    "userId, " +
                                    "companyId, " +
                                    "groupId, " +
                                    "time, " +
                                    "color, " +
                                    "name, " +
                                    "groupDataPartsCount" +
                                    ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            int i = 1;
            statement.bindString(i++, r.resourceType.toString());
            statement.bindLong(i++, r.resourceKey.value);
            statement.bindDouble(i++, r.location.getSafeLatitude());
            statement.bindDouble(i++, r.location.getLongitude());
            // A zero or negative id is stored as NULL, and SQLite treats NULLs as distinct under
            // UNIQUE, so many resources without data can coexist.
            if (r.groupDataId > 0)
                statement.bindLong(i++, r.groupDataId);
            else
                statement.bindNull(i++);
            statement.bindLong(i++, r.dataSize);
            statement.bindLong(i++, r.lastUpdate);
            // The group key fills three columns: key goes to userId, row to companyId and column
            // to groupId.
            statement.bindLong(i++, r.groupKey.key);
            statement.bindLong(i++, r.groupKey.row);
            statement.bindLong(i++, r.groupKey.column);
            // lastUpdate fills both groupDataTime and time.
            statement.bindLong(i++, r.lastUpdate);
            statement.bindLong(i++, r.color);
            statement.bindString(i++, r.name);
            statement.bindLong(i++, r.partsCount);

            // With foreign keys on, the delete done by REPLACE would cascade to the stored parts
            // even when the data id stays. Parts whose data id has gone are deleted afterwards.
            db.execSQL("PRAGMA foreign_keys = OFF;");
            try {
                statement.execute();
            } finally {
                db.execSQL("PRAGMA foreign_keys = ON;");
            }
            // The IS NOT NULL filter is required: a NULL in a NOT IN list makes every comparison
            // unknown, and then no part would be deleted.
            db.execSQL("DELETE FROM GroupDataParts WHERE FKgroupDataId NOT IN (SELECT groupDataId FROM GroupResource WHERE groupDataId IS NOT NULL);");
        }
        catch (SQLException e)
        {
            // Failures are only printed; the caller gets no return value or exception to tell that
            // nothing was saved.
            e.printStackTrace();
        }
    }

    /**
     * Upserts a user row keyed on userId; the cleanup column is not bound, so a replaced row
     * returns to its default 1.
     */
    public void saveUserInfo(app.safari.UserData r) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            SQLiteStatement statement =
                    db.compileStatement(
                            "INSERT OR REPLACE INTO UserInfo(" +
                                    "userId, " +
                                    "nickName, " +
                                    "fullName, " +
                                    "telnum, " +
                                    "updateTime" +
                                    ") VALUES (?,?,?,?,?)");

            int i = 1;
            // In column order: username becomes nickName, description becomes fullName, and name
            // becomes telnum.
            statement.bindLong(i++, r.status.userId);
            statement.bindString(i++, r.username);
            statement.bindString(i++, r.description);
            statement.bindString(i++, r.name);
            statement.bindLong(i++, r.status.lastUpdate);

            statement.execute();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public UserRecord getUserInfo(long userId) {
        // Returns null when no row has this userId, otherwise the single matching row.
        Cursor c = getReadableDatabase().query("UserInfo", new String[] {
                        "userId",
                        "nickName",
                        "fullName",
                        "telnum",
                        "updateTime",
                }, " userId=? ", new String[] {"" + userId}, null, null, null, null);
        UserRecord r = null;
        c.moveToFirst();
        if (!c.isAfterLast())
        {
            r = new UserRecord(c.getLong(0));
            r.nickName = c.getString(1);
            r.fullName = c.getString(2);
            r.telnum = c.getString(3);
            r.updateTime = c.getLong(4);
        }
        c.close();
        return r;
    }

    public ResourceRecord queryResourceByGeoId(SQLiteDatabase db, GeoUtils.PointCellId geoId)
    {
        // Runs on the handle passed in rather than opening its own; when several types share the
        // cell, only the first row the cursor returns is used.
        Cursor c = db.query("GroupResource", new String[] {
                "id",
                "type",
                "geoId",
                "lat",
                "lon",
                "groupDataId",
                "groupDataSize",
                "groupDataTime",
                "userId",
                "companyId",
                "groupId",
                "time",
                "color",
                "name",
                "cleanup",
                "groupDataPartsCount",
        }, " geoId=? ", new String[] {"" + geoId.value}, null, null, null);
        ResourceRecord r = null;
        c.moveToFirst();
        if (!c.isAfterLast())
        {
            r = new ResourceRecord();
            r.id = c.getLong(0);
            // The type column holds the text written by toString in saveResource and is read back
            // with valueOf on that text.
            r.type = app.safari.ResourceType.valueOf(c.getString(1));
            r.geoId = new GeoUtils.PointCellId(c.getLong(2));
            r.lat = c.getDouble(3);
            r.lon = c.getDouble(4);
            r.groupDataId = c.getLong(5);
            r.groupDataSize = c.getInt(6);
            r.groupDataTime = c.getLong(7);
            r.userId = c.getInt(8);
            r.companyId = c.getShort(9);
            r.groupId = c.getShort(10);
            r.time = c.getLong(11);
            r.color = c.getInt(12);
            r.name = c.getString(13);
            r.cleanup = c.getInt(14);
            r.groupDataPartsCount = c.getShort(15);
        }
        c.close();
        return r;
    }

    public ResourceRecord getResourceByGeoId(GeoUtils.PointCellId geoId)
    {
        return queryResourceByGeoId(getReadableDatabase(), geoId);
    }

    public ResourceRecord getResourceByGroupDataId(long groupDataId)
    {
        // The UNIQUE constraint on groupDataId yields at most one row; the method returns null
        // when none matches.
        Cursor c = getReadableDatabase().query("GroupResource", new String[] {
                "id",
                "type",
                "geoId",
                "lat",
                "lon",
                "groupDataId",
                "groupDataSize",
                "groupDataTime",
                "userId",
                "companyId",
                "groupId",
                "time",
                "color",
                "name",
                "cleanup",
                "groupDataPartsCount",
        }, " groupDataId=? ", new String[] {"" + groupDataId}, null, null, null);
        ResourceRecord r = null;
        c.moveToFirst();
        if (!c.isAfterLast())
        {
            r = new ResourceRecord();
            r.id = c.getLong(0);
            r.type = app.safari.ResourceType.valueOf(c.getString(1));
            r.geoId = new GeoUtils.PointCellId(c.getLong(2));
            r.lat = c.getDouble(3);
            r.lon = c.getDouble(4);
            r.groupDataId = c.getLong(5);
            r.groupDataSize = c.getInt(6);
            r.groupDataTime = c.getLong(7);
            r.userId = c.getInt(8);
            r.companyId = c.getShort(9);
            r.groupId = c.getShort(10);
            r.time = c.getLong(11);
            r.color = c.getInt(12);
            r.name = c.getString(13);
            r.cleanup = c.getInt(14);
            r.groupDataPartsCount = c.getShort(15);
        }
        c.close();
        return r;
    }

    public ResourceRecord findIncompleteResource()
    {
        SQLiteDatabase db = getReadableDatabase();
        ResourceRecord r = null;

        // Picks one row whose expected part count exceeds its stored parts, for example partsCount
        // 3 with ordinals 0 and 1 stored. A row with a NULL groupDataId matches no part, so it
        // qualifies whenever its count is above 0.
        Cursor c = db.rawQuery(
                "SELECT " +
                        "id, " +
                        "type, " +
                        "geoId, " +
                        "lat, " +
                        "lon, " +
                        "groupDataId, " +
                        "groupDataSize, " +
                        "groupDataTime, " +
                        "userId, " +
                        "companyId, " +
                        "groupId, " +
                        "time, " +
                        "color, " +
                        "name, " +
                        "cleanup, " +
                        "groupDataPartsCount " +
                        "FROM GroupResource " +
                        "WHERE groupDataPartsCount > ( SELECT count(*) FROM GroupDataParts WHERE GroupDataParts.FKgroupDataId=GroupResource.groupDataId ) " +
                        "LIMIT 1;", null);

        c.moveToFirst();
        if (!c.isAfterLast())
        {
            r = new ResourceRecord();
            r.id = c.getLong(0);
            r.type = app.safari.ResourceType.valueOf(c.getString(1));
            r.geoId = new GeoUtils.PointCellId(c.getLong(2));
            r.lat = c.getDouble(3);
            r.lon = c.getDouble(4);
            r.groupDataId = c.getLong(5);
            r.groupDataSize = c.getInt(6);
            r.groupDataTime = c.getLong(7);
            r.userId = c.getInt(8);
            r.companyId = c.getShort(9);
            r.groupId = c.getShort(10);
            r.time = c.getLong(11);
            r.color = c.getInt(12);
            r.name = c.getString(13);
            r.cleanup = c.getInt(14);
            r.groupDataPartsCount = c.getShort(15);
        }
        c.close();

        return r;
    }

    public ArrayList<ResourceRecord> getCompleteResources(short companyId, short groupId)
    {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<ResourceRecord> records = new ArrayList<ResourceRecord>();

        // Equality with the stored part count defines completeness, so a resource with partsCount
        // 0 and no parts is listed too; the result list is empty when nothing matches.
        Cursor c = db.rawQuery(
                "SELECT " +
                        "id, " +
                        "type, " +
                        "geoId, " +
                        "lat, " +
                        "lon, " +
                        "groupDataId, " +
                        "groupDataSize, " +
                        "groupDataTime, " +
                        "userId, " +
                        "companyId, " +
                        "groupId, " +
                        "time, " +
                        "color, " +
                        "name, " +
                        "cleanup, " +
                        "groupDataPartsCount " +
                        "FROM GroupResource " +
                        "WHERE companyId=? AND groupId=? AND groupDataPartsCount = ( SELECT count(*) FROM GroupDataParts WHERE GroupDataParts.FKgroupDataId=GroupResource.groupDataId );",
                        new String[] {"" + companyId, "" + groupId} );

        c.moveToFirst();

        while (!c.isAfterLast())
        {
            ResourceRecord r = new ResourceRecord();
            r.id = c.getLong(0);
            r.type = app.safari.ResourceType.valueOf(c.getString(1));
            r.geoId = new GeoUtils.PointCellId(c.getLong(2));
            r.lat = c.getDouble(3);
            r.lon = c.getDouble(4);
            r.groupDataId = c.getLong(5);
            r.groupDataSize = c.getInt(6);
            r.groupDataTime = c.getLong(7);
            r.userId = c.getInt(8);
            r.companyId = c.getShort(9);
            r.groupId = c.getShort(10);
            r.time = c.getLong(11);
            r.color = c.getInt(12);
            r.name = c.getString(13);
            r.cleanup = c.getInt(14);
            r.groupDataPartsCount = c.getShort(15);

            records.add(r);

            c.moveToNext();
        }
        c.close();

        return records;
    }

    /**
     * Returns false when the insert throws, for example on a second part with the same ordinal or
     * on a data id that no resource has.
     */
    public boolean insertDataPart(app.safari.GroupDataPartMessage r) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            boolean success = true;

            try {
                SQLiteStatement statement =
                        db.compileStatement(
                                "INSERT INTO GroupDataParts(" +
                                        "FKgroupDataId, " +
                                        "ordinal, " +
                                        "data" +
                                        ") VALUES (?,?,?)");
                int i = 1;
                // The message's groupId is stored as the part's FKgroupDataId.
                statement.bindLong(i++, r.groupId);
                statement.bindLong(i++, r.ordinal);
                statement.bindBlob(i++, r.data);
                statement.execute();
            } catch (SQLException e) {
                success = false;
                e.printStackTrace();
            }

            return success;
        }
        finally {
        }
    }

    public short getPartsCount(long groupData)
    {
        // Returns 0 when no resource carries this data id.
        Cursor c = getReadableDatabase().rawQuery("SELECT groupDataPartsCount FROM GroupResource WHERE groupDataId=?;", new String[] {"" + groupData});
        c.moveToFirst();
        short count = 0;
        if (!c.isAfterLast())
            count = c.getShort(0);
        c.close();
        return count;
    }

    public int getGroupDataSize(long groupData)
    {
        // The stored value is a count of points, which readGroupData uses to size its array; 0
        // when no row matches.
        Cursor c = getReadableDatabase().rawQuery("SELECT groupDataSize FROM GroupResource WHERE groupDataId=?;", new String[] {"" + groupData});
        c.moveToFirst();
        int numberOfLines = 0;
        if (!c.isAfterLast())
        {
            numberOfLines = c.getInt(0);
        }
        c.close();
        return numberOfLines;
    }

    public short findMissingPartOrdinal(long groupDataId, short ordinalCount)
    {
        // Walks the stored ordinals upward from 0 and stops at the first gap. With ordinals 0, 1
        // and 3 it returns 2; with 0 to 2 and a count of 5 it returns 3.
        Cursor c = getReadableDatabase().rawQuery("SELECT ordinal FROM GroupDataParts WHERE FKgroupDataId=? ORDER BY ordinal ASC;", new String[] {"" + groupDataId});
        c.moveToFirst();
        short expectedOrdinal = 0;
        while (!c.isAfterLast() && c.getShort(0) == expectedOrdinal)
        {
            expectedOrdinal++;
            c.moveToNext();
        }
        c.close();
        // When every ordinal from 0 to ordinalCount - 1 is present, for example 0 to 2 with a
        // count of 3, -1 means nothing is missing.
        if (expectedOrdinal == ordinalCount)
            expectedOrdinal = -1;
        return expectedOrdinal;
    }

    public float[] readGroupData(long groupDataId)
    {
        int numberOfPoints = getGroupDataSize(groupDataId);

        // Two floats per point, so a size of 3 gives 6 slots; slots that no part fills stay 0.
        float[] lines = new float[numberOfPoints * 2];

        Cursor c = null;
        try {
            // Parts are read in ordinal order so the points decode back into sequence. Parts of 16
            // and 8 bytes give three points written at indexes 0, 2 and 4.
            c = getReadableDatabase().rawQuery("SELECT data FROM GroupDataParts WHERE FKgroupDataId=? ORDER BY ordinal ASC;", new String[]{"" + groupDataId});
            c.moveToFirst();
            int idx = 0;
            while (!c.isAfterLast()) {
                byte[] blob = c.getBlob(0);
                // Each encoded point takes 8 bytes and yields two floats
                for (int i = 0; i < blob.length; i += 8)
                {
                    GeoUtils.decodeIntoFloats(blob, i, lines, idx);
                    idx += 2;
                }
                c.moveToNext();
            }
        }
        catch (Exception e)
        {
            // Any exception during reading or decoding is printed, and the array is returned
            // holding whatever was written up to that point.
            e.printStackTrace();
        }
        finally {
            if (c != null)
                c.close();
        }

        return lines;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Foreign keys must be enabled for ON DELETE CASCADE to take effect
        db.execSQL("PRAGMA foreign_keys = ON;");
        // auto_vacuum only takes effect on a database that has no tables yet. onConfigure runs
        // before onCreate, so a newly created cache gets it.
        db.execSQL("PRAGMA auto_vacuum = FULL;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * onUpgrade runs only when this number rises above the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cache.db";
}
