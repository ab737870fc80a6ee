/*
 * Opens the local SQLite database holding, per user, an organization's name, welcome text, icon
 * and a dialog-shown flag; OrganizationDao reads and writes its single table through the public
 * table name.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrganizationDBHelper extends SQLiteOpenHelper {
    public OrganizationDBHelper(Context context) {
        super(context, dbName, null, 1);
    }

    private static final String dbName = "organization.db";
    public static final String table = "organization_user_info";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column is text and not null, so callers must pass non-null values; _id is the only
        // numeric column and SQLite assigns it.
        String sql = "create table if not exists " + table + "(_id integer PRIMARY KEY AUTOINCREMENT," +
                "userId text not null," +
                "userName text not null," +
                "orzName text not null," +
                "orzWelcomeText text not null," +
                "orzIcon text not null," +
                "alreadyOpenDialog text not null" + //表示是否已经打开过弹窗，"0" 为未打开
                ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
