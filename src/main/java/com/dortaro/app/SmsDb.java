package com.dortaro.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsDb extends SQLiteOpenHelper {

    public SmsDb(Context context) {
        super(context, "sms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
                + " body TEXT NOT NULL UNIQUE, ts INTEGER, source TEXT, synced INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** -1 when the same receipt text is already stored. */
    public long insert(String address, String body, long timeMillis, String source) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("ts", timeMillis);
        v.put("source", source);
        return getWritableDatabase().insertWithOnConflict("sms", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Columns _id, address, body, ts, source, state ("Queued" or "Synced"), newest first. */
    public Cursor messages(boolean queuedOnly) {
        return getReadableDatabase().rawQuery("SELECT _id, address, body, ts, source,"
                + " CASE synced WHEN 1 THEN 'Synced' ELSE 'Queued' END AS state FROM sms"
                + (queuedOnly ? " WHERE synced = 0" : "") + " ORDER BY ts DESC", null);
    }

    public void markSynced(long id) {
        ContentValues v = new ContentValues();
        v.put("synced", 1);
        getWritableDatabase().update("sms", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int totalCount() {
        return count(null);
    }

    public int queuedCount() {
        return count("synced = 0");
    }

    public int syncedCount() {
        return count("synced = 1");
    }

    private int count(String where) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "sms", where);
    }
}
