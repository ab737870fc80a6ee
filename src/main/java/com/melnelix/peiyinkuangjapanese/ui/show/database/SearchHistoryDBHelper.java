/*
 * Opens search_history.db at schema version 3, holding one table of past search terms with their
 * time and search type. onCreate builds the table, and onUpgrade either adds the type column or
 * rebuilds the table, depending on the versions.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDBHelper extends SQLiteOpenHelper {

    private static final String dbName = "search_history.db";
    public static final String search_info_table = "search_video_info";

    public SearchHistoryDBHelper(Context context) {
        // The fixed version 3 decides whether onUpgrade runs on an existing file.
        super(context, dbName, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + search_info_table +
                "(_id integer PRIMARY KEY AUTOINCREMENT," +
                "video_name text not null," +
                "create_time long not null," +
                "search_type integer not null DEFAULT 0" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the column only for an exact step from 1 to 2.
        if (oldVersion == 1 && newVersion == 2) {
            String alterSql = "alter table " + search_info_table + " ADD search_type" +
                    " integer not null DEFAULT 0";
            db.execSQL(alterSql);
        }
        // Any upgrade whose target is 3 drops the table and recreates it, discarding all history.
        // An upgrade from 1 to 3 skips the first branch and runs only this one.
        if (newVersion == 3) {
            db.execSQL("DROP TABLE " + search_info_table);
            db.execSQL("create table if not exists " + search_info_table +
                    "(_id integer PRIMARY KEY AUTOINCREMENT," +
                    "video_name text not null," +
                    "create_time long not null," +
                    "search_type integer not null DEFAULT 0" +
                    ")");
        }
    }

}
