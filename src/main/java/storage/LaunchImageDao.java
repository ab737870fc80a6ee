/*
 * Stores launch-image records in launchImg_info, each with a date window, an hour window, a page
 * id and link, and a local file path. One shared instance wraps a single LaunchImageDbHelper.
 * Callers pass the current time as a string of epoch milliseconds. The code formats it in the
 * device's default time zone as yyyy-MM-dd and HH text and compares that text with the stored
 * columns, so stored dates and hours must use the same zero-padded forms. For example, hour "09"
 * sorts below "10" only because of its leading zero.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import database.LaunchImageDbHelper;

public class LaunchImageDao {
    private static LaunchImageDao instance;
    private LaunchImageDbHelper helper;
    private String tableName = "launchImg_info";

    private LaunchImageDao(Context context) {
        helper = new LaunchImageDbHelper(context);
    }

    public static LaunchImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchImageDao(context);
        }
        return instance;
    }

    /**
     * Deletes every row, then sets this table's entry in sqlite_sequence to 0 so that
     * AUTOINCREMENT ids, if the table uses them, restart from 1.
     */
    public void clearTable() {
        SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
        mSQLiteDatabase.execSQL("delete from " + tableName);
        mSQLiteDatabase.execSQL("update sqlite_sequence SET seq = 0 where name ='" + tableName + "'");

    }

    /**
     * String.valueOf turns a null path into the text "null", so a null argument matches rows
     * storing that text, not SQL NULL.
     */
    public synchronized void deleteByLocalPath(String localPath) {
        SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
        mSQLiteDatabase.execSQL("delete from " + tableName + " where local_path = ?", new Object[]{String.valueOf(localPath)});

    }

    /**
     * nowDateTime must parse as a long, otherwise Long.valueOf throws NumberFormatException. Rows
     * whose end_date is on or before the current date are removed, so a record ending today is
     * already deleted.
     */
    public synchronized void deleteExpired(String nowDateTime) {
        SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(nowDateTime));
        String curDate = dateFormat.format(calendar.getTime());
        mSQLiteDatabase.execSQL("delete from " + tableName + " where end_date<='" + curDate + "'");
    }

    /**
     * Uses the same cutoff as deleteExpired and returns each matching local_path. Calling it
     * before deleteExpired gives the files of the rows that call will remove.
     */
    public List<String> queryExpiredPaths(String nowDateTime) {
        SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(nowDateTime));
        String curDate = dateFormat.format(calendar.getTime());
        Cursor cursor = mSQLiteDatabase.rawQuery("select local_path from " + tableName + " where end_date <= '" + curDate + "'", null, null);
        ArrayList<String> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            results.add(cursor.getString(cursor.getColumnIndex("local_path")));
        }
        cursor.close();
        return results;
    }

    /**
     * A row is active when begin_date <= today < end_date and begin_time <= current hour <
     * end_time, all compared as text. For example, at hour 14 a row with begin_time 08 and
     * end_time 14 is excluded, because end_time is exclusive.
     */
    public String randomLocalPath(String nowDateTime) {
        SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH", Locale.CHINA);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(nowDateTime));
        String curTime = timeFormat.format(calendar.getTime());
        String curDate = dateFormat.format(calendar.getTime());
        Cursor cursor = mSQLiteDatabase.rawQuery("select local_path from " + tableName + " where begin_date <='" + curDate
                + "' and end_date >'" + curDate + "' " + "and begin_time<='" + curTime
                + "' and end_time >'" + curTime + "'", null, null);
        List<String> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            results.add(cursor.getString(cursor.getColumnIndex("local_path")));
        }
        cursor.close();
        int size = results.size();
        // Returns an empty string when nothing is active and the single path when there is one
        // match. With several matches it picks one uniformly using a new Random.
        if (results.isEmpty()) {
            return "";
        } else if (size > 1) {
            Random random = new Random();
            return results.get(random.nextInt(size));
        } else {
            return results.get(0);
        }
    }

    /**
     * Stores all eight fields as given with no duplicate check; existsPageId or existsLocalPath
     * can be called first.
     */
    public synchronized void insert(String pagePath, String endDate, String beginTime, String endTime,
                                    String pageId, String beginDate, String pageLink, String localPath) {

        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("page_path", pagePath);
        cv.put("end_date", endDate);
        cv.put("begin_time", beginTime);
        cv.put("end_time", endTime);
        cv.put("page_id", pageId);
        cv.put("begin_date", beginDate);
        cv.put("page_link", pageLink);
        cv.put("local_path", localPath);

        sqLiteDatabase.insert(tableName, null, cv);

    }

    /**
     * count(*) always yields exactly one row, so moveToFirst and getLong(0) read the number of
     * matches. A null path is matched as the text "null", as in deleteByLocalPath.
     */
    public boolean existsLocalPath(String localPath) {
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from " + tableName + " where local_path = ?", new String[]{String.valueOf(localPath)});

        boolean bol = false;

        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        if (result > 0) {
            bol = true;
        }
        cursor.close();
        return bol;
    }

    /**
     * A null or empty page id returns false without querying; otherwise any matching row gives
     * true.
     */
    public boolean existsPageId(String pageId) {
        if (TextUtils.isEmpty(pageId)) return false;
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select page_id from " + tableName + " where page_id = ?", new String[]{pageId}, null);
        int count = cursor.getCount();

        if (count == 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }
}
