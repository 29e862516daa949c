package com.ralrovex.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the feedback queue's unsent reports across restarts, one row per report. The row id is
 * the report's storeId.
 */
public class FeedbackStore extends SQLiteOpenHelper {

    public FeedbackStore(Context context) {
        super(context, "Feedback.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Reports (" +
                "id INTEGER PRIMARY KEY, " +
                "sentTime INTEGER NOT NULL, " +
                "name TEXT, " +
                "description TEXT, " +
                "symbol TEXT, " +
                "x REAL NOT NULL, " +
                "y REAL NOT NULL, " +
                "contactName TEXT, " +
                "contactEmail TEXT, " +
                "contactPhone TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the report and gives it the new row id as storeId.
     */
    public void saveReport(GeoUtils.FeedbackReport report) {
        report.storeId = getWritableDatabase().insert("Reports", null, toValues(report));
    }

    /**
     * The report's fields by column name; FeedbackTask sends the same names.
     */
    static ContentValues toValues(GeoUtils.FeedbackReport report) {
        ContentValues values = new ContentValues();
        values.put("sentTime", report.sentTime.getTime());
        values.put("name", report.name);
        values.put("description", report.description);
        values.put("symbol", report.symbol);
        values.put("x", report.position.x);
        values.put("y", report.position.y);
        values.put("contactName", report.contactName);
        values.put("contactEmail", report.contactEmail);
        values.put("contactPhone", report.contactPhone);
        return values;
    }

    /**
     * Returns the stored reports oldest first.
     */
    public ArrayList<GeoUtils.FeedbackReport> loadReports() {
        ArrayList<GeoUtils.FeedbackReport> reports = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("Reports",
                new String[]{"id", "sentTime", "name", "description", "symbol", "x", "y",
                        "contactName", "contactEmail", "contactPhone"},
                null, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            GeoUtils.FeedbackReport report = new GeoUtils.FeedbackReport();
            report.storeId = cursor.getLong(0);
            report.sentTime = new Date(cursor.getLong(1));
            report.name = cursor.getString(2);
            report.description = cursor.getString(3);
            report.symbol = cursor.getString(4);
            report.position = new GeoUtils.PlanePoint(cursor.getDouble(5), cursor.getDouble(6));
            report.contactName = cursor.getString(7);
            report.contactEmail = cursor.getString(8);
            report.contactPhone = cursor.getString(9);
            reports.add(report);
        }
        cursor.close();
        return reports;
    }

    public void deleteReport(long storeId) {
        getWritableDatabase().delete("Reports", "id = ?", new String[]{String.valueOf(storeId)});
    }
}
