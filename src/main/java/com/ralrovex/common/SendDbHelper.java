/*
 * Stores outgoing group resources and their data parts in the SQLite database send.db through a
 * single shared helper. A GroupResource row gets an autoincrement id; each GroupDataPart
 * references it, is unique per resource and ordinal, and is deleted along with its resource. New
 * rows start with cleanup 1; findCleanupResource and findCleanupPart fetch one still-flagged row,
 * and markResourceClean and markPartClean set the flag to 0. A resource must be inserted before
 * its parts, using the returned id, because foreign keys are enforced.
 */
package com.ralrovex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

public class SendDbHelper extends SQLiteOpenHelper {

  /**
   * One stored chunk of a resource's data; cleanup is filled only when the part is read back.
   */
  public static class GroupDataPart {
    public long groupResourceId;
    public short ordinal;
    public byte[] data;
    public int cleanup;
  };
  
  /**
   * One resource row; id and cleanup come from the database and are not written by
   * insertGroupResource.
   */
  public static class GroupResource {
    public long id;
    public app.safari.ResourceType type;
    public double lat;
    public double lon;
    public int dataSize;
    public int color;
    public String name;
    public short partsCount;
    public int cleanup;
  }
  
 
  private static SendDbHelper instance = null;

  /**
   * Opening the writable database here runs onConfigure and, on first use, onCreate, so the schema
   * exists before the first query.
   */
  private SendDbHelper(Context context, String fileName) {
    super(context, fileName, null, 1);
    getWritableDatabase();
  }

  /**
   * Deletes the file at the path the context gives for send.db.
   */
  public static void deleteDatabase(Context context) {
    File sendDbFile = context.getDatabasePath("send.db");
    sendDbFile.delete();
  }
  
  /**
   * Synchronized lazy creation; the application context is stored, so the singleton holds no
   * activity.
   */
  public static synchronized SendDbHelper getInstance(Context context) {
    if (instance == null) {
      instance = new SendDbHelper(context.getApplicationContext(), "send.db");
    }

    return instance;
  }

  /**
   * A duplicate resource id and ordinal, or an unknown resource id, breaks a constraint; the
   * SQLException is printed and the part is not stored.
   */
  public void insertGroupDataPart(GroupDataPart part) {
    SQLiteDatabase db = this.getWritableDatabase();
    try {
      SQLiteStatement stmt = db.compileStatement(
          "INSERT INTO GroupDataParts"
              + "(FKgroupResourceId, ordinal, data) VALUES (?,?,?)");
      stmt.bindLong            (1 , part.groupResourceId);
      stmt.bindLong            (2 , part.ordinal        );
      stmt.bindBlob            (3 , part.data           );
      
      stmt.execute();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the table's last autoincrement value from sqlite_sequence, which after this insert is
   * the new row's id; on SQLException it returns 0. The type is stored as its toString text.
   */
  public long insertGroupResource(GroupResource resource) {
    SQLiteDatabase db = this.getWritableDatabase();
    long id = 0;
    try {
      SQLiteStatement stmt = 
          db.compileStatement("INSERT OR REPLACE INTO GroupResource"
              + "(type, lat, lon, groupDataSize, color, name, groupDataPartsCount)"
              + " VALUES (?,?,?,?,?,?,?)");
      stmt.bindString          (1, resource.type.toString());
      stmt.bindDouble          (2, resource.lat           );
      stmt.bindDouble          (3, resource.lon           );
      stmt.bindLong            (4, resource.dataSize      );
      stmt.bindLong            (5, resource.color         );
      stmt.bindString          (6, resource.name          );
      stmt.bindLong            (7, resource.partsCount    );
      
      stmt.execute();
      Cursor csr = db.rawQuery("select seq from sqlite_sequence where name=\"GroupResource\";", null);
      csr.moveToFirst();
      if (!csr.isAfterLast()) {
        id = csr.getLong(0);
      }
      csr.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return id;
  }

	
	/**
	 * Returns one part of the resource that is still flagged for cleanup, or null; with no ORDER
	 * BY, SQLite decides which part comes first.
	 */
	public GroupDataPart findCleanupPart(long groupResourceId) {
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor csr = 
        db.rawQuery("SELECT FKgroupResourceId, ordinal, data, cleanup"
            + " FROM GroupDataParts WHERE cleanup=1 AND FKgroupResourceId=? LIMIT 1",
          new String[] {"" + groupResourceId} );
    csr.moveToFirst();
    GroupDataPart part = null;
    if (!csr.isAfterLast()) {
      part = new GroupDataPart();
      part.groupResourceId = csr.getLong(0);
      part.ordinal         = csr.getShort(1);
      part.data            = csr.getBlob(2);
      part.cleanup         = csr.getInt(3);
    }
    csr.close();
	  return part;
	}

	/**
	 * Reads type back with valueOf, so the stored text must be an enum constant name; returns null
	 * when no resource is flagged.
	 */
	public GroupResource findCleanupResource() {
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor csr = 
        db.rawQuery( "SELECT"
            + " id, type, lat, lon, groupDataSize, groupDataPartsCount, color, name, cleanup "
            + "FROM GroupResource WHERE cleanup=1 LIMIT 1;", null);
    csr.moveToFirst();
    GroupResource resource = null;
    if (!csr.isAfterLast()) {
      resource = new GroupResource();
      resource.id                 = csr.getLong(0);
      resource.type               = app.safari.ResourceType.valueOf(csr.getString(1));
      resource.lat                = csr.getDouble(2);
      resource.lon                = csr.getDouble(3);
      resource.dataSize           = csr.getInt(4);
      resource.partsCount         = csr.getShort(5);
      resource.color              = csr.getInt(6);
      resource.name               = csr.getString(7);
      resource.cleanup            = csr.getInt(8);
      csr.moveToNext();
    }
    csr.close();
    return resource;
	}

	public void markPartClean(long groupResourceId, short ordinal) {
    SQLiteDatabase db = this.getWritableDatabase();
    // Clears the flag of one part, chosen by resource id and ordinal, with both numbers written
    // straight into the SQL text.
    String where = "UPDATE GroupDataParts SET cleanup=0 WHERE FKgroupResourceId=" + groupResourceId + " AND ordinal=" + ordinal + ";";
    db.execSQL(where);
	}

	/**
	 * Uses cellId.value as the GroupResource id.
	 */
	public void markResourceClean(GeoUtils.PointCellId cellId) {
    SQLiteDatabase db = this.getWritableDatabase();
    String where = "UPDATE GroupResource SET cleanup=0 WHERE id=" + cellId.value + ";";
    db.execSQL(where);
	}
	
  /**
   * foreign_keys must be on for each connection for the REFERENCES and ON DELETE CASCADE clauses
   * to take effect. auto_vacuum FULL returns freed pages to the file after deletes.
   */
  @Override
  public void onConfigure(SQLiteDatabase db) {
    db.execSQL("PRAGMA foreign_keys = ON;");
    db.execSQL("PRAGMA auto_vacuum = FULL;");
  }

  /**
   * cleanup defaults to 1, so every inserted row starts flagged.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    final String SEND_TABLE_CREATE =
        "CREATE TABLE GroupResource ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type TEXT NOT NULL, "
            + "lat REAL NOT NULL, "
            + "lon REAL NOT NULL,"
            + "groupDataSize INTEGER, "
            + "groupDataPartsCount INTEGER, "
            + "color INTEGER NOT NULL,"
            + "name TEXT NOT NULL,"
            + "cleanup INTEGER DEFAULT 1"
            + ");";
    db.execSQL(SEND_TABLE_CREATE);

    final String SEND_ROUTE_LAYER_TABLE_CREATE =
        "CREATE TABLE GroupDataParts ("
            + "id INTEGER PRIMARY KEY, "

            + "FKgroupResourceId INTEGER REFERENCES GroupResource(id) ON DELETE CASCADE NOT NULL,"
            + "data BLOB NOT NULL,"
            + "ordinal INTEGER NOT NULL,"
            + "cleanup INTEGER DEFAULT 1,"
            + "UNIQUE(FKgroupResourceId, ordinal)"
            + ");";
    db.execSQL(SEND_ROUTE_LAYER_TABLE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
