/*
 * Opens dub.db and keeps the drafts table schema in step with the version number. A fresh install
 * creates the table directly. An upgrade from any older version rebuilds the table: it renames the
 * old table, creates the new schema, copies the shared columns across and drops the old copy. A
 * downgrade only logs.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

public class DubDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases the next time they
     * are opened.
     */
    public static final int version = 6;


    public static final String drafts_box_info_table = "drafts_box_info";
    /**
     * A holding name for the old table during migration. It is dropped again at the end of
     * onUpgrade.
     */
    private static final String tem_drafts_box_info_table = "tem_drafts_box_info";
    private static final String dbName = "dub.db";

    public DubDBHelper(Context context) {
        super(context, dbName, null, version);
    }

    /**
     * dub_type is stored as text with default '0', while the DAO binds it from an int through
     * String.valueOf.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        /**
         * 草稿箱数据库字段信息
         */
        db.execSQL("create table if not exists " + drafts_box_info_table +
                "(video_id integer not null," +
                "video_name text not null," +
                "max_dub integer not null," +
                "current_dub integer not null," +
                "cover_path text not null," +
                "audio_path text not null," +
                "combine_info text DEFAULT ''," +
                "dub_type text DEFAULT '0'," +
        		"sub_infoId text DEFAULT '')");

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default downgrade behaviour, which throws.
        // The schema is left as it is.
        LogUtil.i("草稿数据库版本降级了");
    }

    /**
     * The same rebuild runs whatever oldVersion is. In the rebuilt table audio_path defaults to
     * '', whereas onCreate declares it not null with no default.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + drafts_box_info_table + ")", null);
        StringBuffer bufferName = new StringBuffer();
        int count = 0;
        while (cursor.moveToNext()) {
            if (count != 0) {
                bufferName.append(",");
            }
            bufferName.append(cursor.getString(cursor.getColumnIndex("name")));
            count++;

        }
        cursor.close();
        // The same list serves as both the insert column list and the select list, so only columns
        // present in the old table are copied. Newer columns take their defaults.
        String names = bufferName.toString();
        //1.将原表重命名
        db.execSQL("ALTER TABLE " + drafts_box_info_table + " RENAME TO " + tem_drafts_box_info_table);
        //2.新建表
        db.execSQL("create table if not exists " + drafts_box_info_table +
                "(video_id integer not null," +
                "video_name text not null," +
                "max_dub integer not null," +
                "current_dub integer not null," +
                "cover_path text not null," +
                "audio_path text DEFAULT ''," +
                "combine_info text DEFAULT ''," +
                "dub_type text DEFAULT '0'," +
        		"sub_infoId text DEFAULT '')");

        //3.拷贝数据
        db.execSQL("INSERT INTO " + drafts_box_info_table + " (" + names + ") SELECT " + names + " FROM " +
                tem_drafts_box_info_table);
        //4.删除旧表
        db.execSQL("DROP TABLE " + tem_drafts_box_info_table);
    }

}
