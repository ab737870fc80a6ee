package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the download_info table used by storage.DownloadInfoDao. progress and total are
 * filled in later by updates, so only they may be null.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public static final String table = "download_info";
    private static final String dbName = "download.db";

    public DownloadDbHelper(Context context) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + table
                + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "course_dir text not null,"
                + "course_id text not null,"
                + "course text not null,"
                + "course_url text not null,"
                + "progress text,"
                + "total text,"
                + "state text not null)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
