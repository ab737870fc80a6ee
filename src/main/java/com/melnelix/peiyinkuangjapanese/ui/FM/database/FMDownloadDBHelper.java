/*
 * Creates and opens the SQLite file fm_download.db at schema version 1. The file holds one table,
 * fm_info, with one row per audio download: its remote and local paths, its progress and total
 * stored as text, and an integer state. onUpgrade is empty, so raising the version leaves the old
 * table untouched.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FMDownloadDBHelper extends SQLiteOpenHelper {

    /**
     * FMDownloadDao keeps its own "fm_info" string instead of reading this field, so the two must
     * stay equal.
     */
    public static final String table = "fm_info";
    private static final String dbName = "fm_download.db";

    public FMDownloadDBHelper(Context context) {
        // onCreate runs only when the database file does not exist yet; later launches reuse the
        // table.
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is not null, so a row with any null field is not stored. The _id
        // autoincrement key is never read by the DAO, which works through listen_id instead.
        String sql = "create table if not exists " + table
                + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "listen_id integer not null,"
                + "title text not null,"
                + "content text not null,"
                + "cover_path text not null,"
                + "voice_path text not null,"
                + "progress text not null,"
                + "total text not null,"
                + "state integer not null," +
                "local_voice_path text not null," +
                "local_cover_path text not null)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
