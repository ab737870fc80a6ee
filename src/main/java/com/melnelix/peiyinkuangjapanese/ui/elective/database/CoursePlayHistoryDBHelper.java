/*
 * Keeps one SQLite table of per-URL playback records (progress and duration) in its own database
 * file. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
 * lower than version. The upgrade reads the old column names, renames the old table, creates the
 * current schema, copies the shared columns and drops the renamed table, so existing rows survive
 * a schema change.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 课程播放进度记录的版本更新后，必须做版本更新兼容设置
 */
public class CoursePlayHistoryDBHelper extends SQLiteOpenHelper {
    private static final String dbName="course_play_history.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that already have the
     * file.
     */
    private static final int version =2;
    public static final String table="play_history";
    public static final String tem_table="temp_play_history";
    public CoursePlayHistoryDBHelper(Context context){
        super(context,dbName,null,version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // duration defaults to 0, so a row inserted with only url and progress, as
        // CoursePlayHistoryDao.insertNew does, reads back a duration of 0.
        String sql="create table if not exists "+table+"("
                +"_id integer PRIMARY KEY AUTOINCREMENT,"
                +"url text not null,"
                +"progress integer not null,"
                +"duration long default 0"
                +")";
        db.execSQL(sql);
    }

    /**
     * oldVersion and newVersion are not read, so every upgrade takes the same rebuild path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //保存旧表的字段
        String field = null;

        // Collects the old table's column names as a comma list, for example "_id,url,progress",
        // which is later used on both sides of the INSERT ... SELECT.
        StringBuilder columns = new StringBuilder();
        // 通过 rawQuery 查询旧表信息
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + "play_history" + ")", null);

        int index = 0;
        while (cursor.moveToNext()) {
            // A comma goes before every name except the first, so the list has no leading or
            // trailing comma.
            if (index != 0) {
                // 遍历查询到的信息拼接入 StringBuilder
                columns.append(",");
            }
            columns.append(cursor.getString(cursor.getColumnIndex("name")));
            index++;
        }
        // The cursor is closed before the ALTER TABLE statements run.
        cursor.close();
        field = columns.toString();

        //新建表并复制数据到新表

        // a) 把表重命名为temp
        db.execSQL("ALTER TABLE " + table + " RENAME TO " + tem_table);

        // b) 创建以前命名的新表
        String sql= "create table if not exists "+table+"("
                +"_id integer PRIMARY KEY AUTOINCREMENT,"
                +"url text not null,"
                +"progress integer not null,"
                +"duration long default 0"
                +")";
        // The copy names only the old columns, so a column added in the new schema and missing
        // from the old one takes its default value. Rows keep their old _id values.
        db.execSQL(sql);

        // c) 把旧表数据复制到新表上
        db.execSQL("INSERT INTO " + table + " ("
                + field
                + ") SELECT "
                + field
                + " FROM "
                + tem_table);

        // d) 删除temp_表
        db.execSQL("DROP TABLE " + tem_table);
    }
}
