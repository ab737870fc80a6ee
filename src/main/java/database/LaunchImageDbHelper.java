/*
 * Creates the launch_image.db database at schema version 1 and, on its first open, the
 * launchImg_info table: an autoincrement _id plus eight text columns for a page's id, path, link,
 * begin and end date and time, and local path. The table name is public so callers can use it in
 * their queries.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the launchImg_info table used by storage.LaunchImageDao. Dates are yyyy-MM-dd text and
 * hours HH text.
 */
public class LaunchImageDbHelper extends SQLiteOpenHelper {

    public static final String table = "launchImg_info";
    private static final String dbName = "launch_image.db";

    public LaunchImageDbHelper(Context context) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + table
                + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "page_id text,"
                + "page_path text,"
                + "page_link text,"
                + "begin_date text,"
                + "end_date text,"
                + "begin_time text,"
                + "end_time text,"
                + "local_path text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
