/*
 * Reads and writes per-user organization rows in the table that OrganizationDBHelper creates.
 * insertOne stores a row with the dialog flag set to "0" and does not check for an existing row,
 * so hasUserInfo is the way to test first. isAlreadOpen reports the flag and
 * updataAlreadyOpenDialog sets it to "1". Lookups bind userId as a parameter and read only the
 * first matching row.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class OrganizationDao {
    /**
     * Shared instance, created lazily by getInstance; the constructor is public, so separate
     * instances can still be made.
     */
    private static OrganizationDao organizationDao;
    private static final String table = OrganizationDBHelper.table;
    private final OrganizationDBHelper helper;

    public OrganizationDao(Context context) {
        helper = new OrganizationDBHelper(context);
    }

    public static OrganizationDao getInstance(Context context) {
        // Only the context passed on the first call is used; later calls return the same instance
        // and ignore their argument.
        if (organizationDao == null) {
            organizationDao = new OrganizationDao(context);
        }
        return organizationDao;
    }

    //获取机构名称、欢迎语和图标
    public Map<String, String> getOrganizationInfo(String userId) {
        String sql = "select * from " + table + " where userId=?";
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, new String[]{String.valueOf(userId)});
        Map<String, String> map = new HashMap<>();
        // Only the first matching row is read; when no row matches, the method returns null rather
        // than an empty map, so callers must check for null.
        if (cursor.moveToNext()) {
            String orzName = cursor.getString(cursor.getColumnIndex("orzName"));
            String orzWelcomeText = cursor.getString(cursor.getColumnIndex("orzWelcomeText"));
            String orzIcon = cursor.getString(cursor.getColumnIndex("orzIcon"));
            map.put("orzName", orzName);
            map.put("orzWelcomeText", orzWelcomeText);
            map.put("orzIcon", orzIcon);
            cursor.close();
            return map;
        }
        cursor.close();
        return null;
    }

    //判断这个用户是不是已经有了
    public boolean hasUserInfo(String userId) {
        String sql = "select * from " + table + " where userId=?";
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, new String[]{String.valueOf(userId)});
        // Any number of matching rows counts as present, so duplicate rows also give true.
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    public synchronized void insertOne(String userId, String userName,
                                       String orzName, String orzWelcomeText, String orzIcon) {
        SQLiteDatabase wsd = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", userId);
        contentValues.put("userName", userName);
        contentValues.put("orzName", orzName);
        contentValues.put("orzWelcomeText", orzWelcomeText);
        contentValues.put("orzIcon", orzIcon);
        // New rows always start with "0", meaning the dialog has not been shown yet.
        contentValues.put("alreadyOpenDialog", "0");
        wsd.insert(table, null, contentValues);
    }

    public boolean isAlreadOpen(String UserId) {
        String sql = "select alreadyOpenDialog from " + table + " where userId=?";
        SQLiteDatabase wsd = helper.getReadableDatabase();
        Cursor cursor = wsd.rawQuery(sql, new String[]{String.valueOf(UserId)});
        if (cursor.moveToNext()) {
            String alreadyOpen = cursor.getString(cursor.getColumnIndex("alreadyOpenDialog"));
            // Any stored value other than "0" counts as shown; a user with no row falls through to
            // false, the same as not shown.
            if ("0".equals(alreadyOpen)) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    public synchronized void updataAlreadyOpenDialog(String UserId) {
        SQLiteDatabase wsd = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("alreadyOpenDialog", "1");
        // Updates every row for this user; if none exists nothing changes and isAlreadOpen keeps
        // returning false.
        wsd.update(table, contentValues, "userId=?", new String[]{String.valueOf(UserId)});
    }


}
