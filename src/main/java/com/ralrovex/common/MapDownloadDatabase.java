/*
 * Keeps a SQLite record of map areas and their downloads in two tables: MAPS, with one row per
 * area number, and DOWNLOADEDMAPS, with one row per area and version pair. Insert methods use
 * INSERT OR REPLACE against those unique keys, so writing an existing key replaces its row. A
 * download is inserted as Started and later moved to another status with updateStatus.
 * deleteFilesForArea reads the downloads newest version first and removes files and rows behind
 * the newest complete one. Rows are mapped back to AreaCatalog.AreaRecord objects by column
 * position, so each SELECT must list columns in the order its reader expects.
 */
package com.ralrovex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;

public class MapDownloadDatabase extends SQLiteOpenHelper
{

	public static enum DownloadStatus
	{
		Uninitialised(-1),
		Complete(0),
		Started(1);

		private final int code;

		private DownloadStatus(int code)
		{
			this.code = code;
		}

		/**
		 * Returns null for any code other than 0, 1 or -1, so a row with an unknown status gives a
		 * record whose status is null.
		 */
		public static DownloadStatus fromCode(int code)
		{
			switch (code) {
			case 0:
				return DownloadStatus.Complete;
			case 1:
				return DownloadStatus.Started;
			case -1:
				return DownloadStatus.Uninitialised;
			}
			return null;
		}

		public int getCode() { return code; }
	}

	public static class DownloadRecord {

		public final long id;
		public final String filename;
		public final AreaCatalog.Area mapInfo;
		public final DownloadStatus status;
		public final long timestamp;

		public DownloadRecord(long id, String filename,
				AreaCatalog.Area mapInfo, DownloadStatus status, long timestamp) {
			super();
			this.id = id;
			this.filename = filename;
			this.mapInfo = mapInfo;
			this.status = status;
			this.timestamp = timestamp;
		}

		/**
		 * Appends a separator only when it is missing, so "maps/12" becomes "maps/12/" and
		 * "maps/12/" stays as it is.
		 */
		public String getFolderPath()
		{
			String path = filename;
			if (!path.endsWith(File.separator))
				path += File.separator;
			return path;
		}
	}

	private final static int SCHEMA_VERSION = 1;
	private final static String DB_NAME = "mapdownload.db";



	public MapDownloadDatabase(Context context) {
		super(context, DB_NAME, null, SCHEMA_VERSION);
		// Opens the database at once, so onCreate runs during construction rather than on the
		// first query.
		getWritableDatabase();
	}

	@Override
	public void onConfigure(SQLiteDatabase db)
	{
		// Runs on every open, before onCreate; auto_vacuum only takes effect when it is set before
		// any table exists.
		db.execSQL("PRAGMA foreign_keys = ON;");
		db.execSQL("PRAGMA auto_vacuum = FULL;");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// UNIQUE(areaNumber) lets insertMapInfo overwrite the area's row on each call.
			db.execSQL("CREATE TABLE MAPS (id INTEGER PRIMARY KEY AUTOINCREMENT, baseFilename TEXT NOT NULL, versionInfo TEXT NOT NULL, md5 TEXT, areaNumber INTEGER NOT NULL, versionNumber INTEGER NOT NULL, "
					+	"fileSize INTEGER NOT NULL, timestamp INTEGER NOT NULL, UNIQUE(areaNumber));");
			db.execSQL("CREATE TABLE DOWNLOADEDMAPS (id INTEGER PRIMARY KEY AUTOINCREMENT, baseFilename TEXT NOT NULL, versionInfo TEXT NOT NULL, md5 TEXT, areaNumber INTEGER NOT NULL, versionNumber INTEGER NOT NULL, "
					+	"fileSize INTEGER NOT NULL, filename TEXT NOT NULL, status INTEGER NOT NULL, downloadTimestamp INTEGER NOT NULL, UNIQUE(areaNumber, versionNumber));");
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

	public boolean deleteDownloaded(int areaNumber, int versionNumber) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement stm = db.compileStatement("DELETE FROM DOWNLOADEDMAPS WHERE areaNumber=? AND versionNumber=?");
		stm.bindLong(1, areaNumber);
		stm.bindLong(2, versionNumber);
		// True when at least one row matched the pair.
		return stm.executeUpdateDelete() > 0;
	}

	// Keeps the newest complete download of the area and deletes the older ones.
	public void deleteFilesForArea(int areaNumber)
	{
		// Rows come ordered by version, highest first. Rows before the first Complete one, newer
		// but unfinished, are left alone, and every row after it is deleted whatever its status.
		// For versions 5 Started, 4 Complete and 3 Complete, versions 5 and 4 stay and version 3
		// is removed.
		ArrayList<DownloadRecord> maps = getDownloadedMaps(areaNumber);
		boolean skip = false;
		for (int i = 0; i < maps.size(); i++) {
			DownloadRecord l = maps.get(i);
			if (!skip && l.status == DownloadStatus.Complete) {
				skip = true;
				continue;
			}
			if (skip) {
				// The path is the record's folder followed by the area's getDate value.
				File f = new File(l.getFolderPath() + l.mapInfo.getDate());
				try {
					f.delete();
				} catch (Exception ex){
					ex.printStackTrace();
				}
				// The row is dropped only when the file is gone, so a failed delete leaves the row
				// for a later call.
				if (!f.exists())
					deleteDownloaded(l.mapInfo.getHeight(), l.mapInfo.getVersion());
			}
		}
	}

	public ArrayList<DownloadRecord> getDownloadedMaps(int areaNumber) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DownloadRecord> result = new ArrayList<DownloadRecord>(20);
		// The column order here is the order in which readDownloadRecord reads by index.
		Cursor c = db.rawQuery("SELECT id,filename,status,downloadTimestamp,baseFilename,versionInfo,md5,areaNumber,versionNumber,fileSize FROM DOWNLOADEDMAPS WHERE areaNumber="+areaNumber 
				+ " ORDER BY versionNumber DESC", null);
		// On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
		// is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			result.add(readDownloadRecord(c));
			c.moveToNext();
		}
		c.close();
		return result;
	}

	public AreaCatalog.Area getMapInfo(int areaNumber)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT baseFilename,versionInfo,md5,areaNumber,versionNumber,fileSize,timestamp FROM MAPS WHERE areaNumber="+areaNumber, null);
		c.moveToFirst();
		// Stays null when no MAPS row exists for the area.
		AreaCatalog.Area a = null;
		if (!c.isAfterLast())
			a = readMapInfo(c);
		c.close();
		return a;
	}

	DownloadRecord readDownloadRecord(Cursor c) {
		long id = c.getLong(0);
		String filename = c.getString(1);
		DownloadStatus status = DownloadStatus.fromCode(c.getInt(2));
		long ts = c.getLong(3);
		AreaCatalog.AreaRecord areaRecord = new AreaCatalog.AreaRecord();
		areaRecord.area = c.getString(4); //baseFilename
		areaRecord.date = c.getString(5); //versionInfo
		areaRecord.checksum = c.getString(6); //md5
		areaRecord.areaId = c.getInt(7); //areaNumber
		areaRecord.dateCode = c.getInt(8); //versionNumber
		areaRecord.size = c.getLong(9); //filesize
		return new DownloadRecord(id, filename, areaRecord, status, ts);
	}

	/**
	 * Expects the column order of getMapInfo's query. The timestamp at index 6 goes into extent,
	 * and a NULL md5 leaves checksum at its default.
	 */
	AreaCatalog.Area readMapInfo(Cursor c) {
		AreaCatalog.AreaRecord rec = new AreaCatalog.AreaRecord();
		rec.area = c.getString(0);
		rec.date = c.getString(1);
		if (!c.isNull(2))
			rec.checksum = c.getString(2);
		rec.areaId = c.getInt(3);
		rec.dateCode = c.getInt(4);
		rec.size = c.getLong(5);
		rec.extent = c.getLong(6);
		return rec;
	}

	/**
	 * Reloading the same area and version replaces the old row, giving it a new id and status
	 * Started. A null checksum is stored as NULL, as in insertMapInfo.
	 */
	public long insertDownload(AreaCatalog.Area mapInfo, String filename)
	{
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement stm = db.compileStatement("INSERT OR REPLACE INTO DOWNLOADEDMAPS(filename,status,downloadTimestamp,baseFilename,versionInfo,md5,areaNumber,versionNumber,fileSize) VALUES (?,?,?,?,?,?,?,?,?)");
		stm.bindString(1, filename);
		stm.bindLong(2,  DownloadStatus.Started.getCode());
		stm.bindLong(3, System.currentTimeMillis());
		stm.bindString(4, mapInfo.getCode());
		stm.bindString(5, mapInfo.getGroup());

		if (mapInfo.getChecksum()==null)
			stm.bindNull(6);
		else
			stm.bindString(6, mapInfo.getChecksum());
		stm.bindLong(7, mapInfo.getHeight());
		stm.bindLong(8, mapInfo.getVersion());
		stm.bindLong(9, mapInfo.getOffset());
		// Returns the new row id, or -1 when the insert fails.
		return stm.executeInsert();
	}

	public boolean updateStatus(int areaNumber, int versionNumber, DownloadStatus status) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement stm = db.compileStatement("UPDATE DOWNLOADEDMAPS SET status=? WHERE areaNumber=? AND versionNumber=?");
		stm.bindLong(1, status.getCode());
		stm.bindLong(2, areaNumber);
		stm.bindLong(3, versionNumber);
		// False when no download row has this area and version.
		return stm.executeUpdateDelete() > 0;
	}

	public boolean insertMapInfo(AreaCatalog.Area mapInfo) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement stm = db.compileStatement("INSERT OR REPLACE INTO MAPS(baseFilename,versionInfo,md5,areaNumber,versionNumber,fileSize,timestamp) VALUES (?,?,?,?,?,?,?)");
		stm.bindString(1,  mapInfo.getCode());
		stm.bindString(2, mapInfo.getGroup());

		if (mapInfo.getChecksum()==null)

			stm.bindNull(3);
		else
			stm.bindString(3, mapInfo.getChecksum());
		stm.bindLong(4, mapInfo.getHeight());
		stm.bindLong(5, mapInfo.getVersion());
		stm.bindLong(6, mapInfo.getOffset());
		// Set to the time of this call, so it is refreshed whenever the area's row is replaced.
		stm.bindLong(7, System.currentTimeMillis());
		long resId = stm.executeInsert();
		return resId != -1;
	}
}
