/*
 * Reads and writes download records in the download_info table, mapping each row to a Video built
 * from course id, name, url, progress, state, total and directory. One shared instance wraps a
 * single DownloadDbHelper. Rows move between the state strings WAIT, DOWNLOADING and PAUSE:
 * pauseAll and resumeAll rewrite them through update2, and the find, count and has methods select
 * rows by those strings. Methods that write are synchronized on the instance; the query methods
 * are not.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;

import java.util.ArrayList;

import database.DownloadDbHelper;

public class DownloadInfoDao {

    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static DownloadInfoDao instance;
    private final DownloadDbHelper helper;

    /**
     * Private, so instances come only from getInstance.
     */
    private DownloadInfoDao(Context context) {
        helper = new DownloadDbHelper(context);
    }

    /**
     * Only the first call's Context is used to build the helper; later calls return the existing
     * instance whatever Context they pass.
     */
    public static DownloadInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadInfoDao(context);
        }
        return instance;
    }

    /**
     * Reads every row first, then for each row in WAIT or DOWNLOADING sets state to PAUSE,
     * matching by course_id; rows in any other state are untouched. Because the update matches on
     * course_id, every row sharing that id changes, not just the one found.
     */
    public synchronized void pauseAll() {
        ArrayList<Video> list = queryAll();
        for (int i = 0; i < list.size(); i++) {
            if ("WAIT".equals(list.get(i).getState())||"DOWNLOADING".equals(list.get(i).getState())) {
                ContentValues cv = new ContentValues();
                cv.put("state", "PAUSE");
                update2(cv, "course_id=?",new String[]{list.get(i).getId()});
            }
        }
    }

    /**
     * Inverse of pauseAll: PAUSE rows go back to WAIT rather than DOWNLOADING, so they are queued
     * again instead of marked as running.
     */
    public synchronized void resumeAll() {
        ArrayList<Video> list = queryAll();
        for (int i = 0; i < list.size(); i++) {
            if ("PAUSE".equals(list.get(i).getState())) {
                ContentValues cv = new ContentValues();
                cv.put("state", "WAIT");
                update2(cv, "course_id=?",new String[]{list.get(i).getId()});
            }
        }
    }

    /**
     * Passing null for both the where clause and its arguments removes every row of download_info.
     */
    public synchronized void deleteAll() {
        //参数1:表名
        //参数2:条件语句
        //参数3:条件语句参数,为了防止sql注入
        helper.getWritableDatabase().delete("download_info", null, null);
    }

    /**
     * Deletes the rows matched by the caller's where clause, with each ? filled from params in
     * order; a null clause deletes every row.
     */
    public synchronized void delete2(String sql, String[] params) {
        helper.getWritableDatabase().delete("download_info", sql, params);
    }

    /**
     * Returns every row as a Video in the order the cursor yields them, or an empty list when the
     * table is empty. All columns are read as strings, so progress and total come back as text
     * such as "0".
     */
    public ArrayList<Video> queryAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from download_info", null);
        ArrayList<Video> mDownloadInfos = new ArrayList<Video>();
        while (c.moveToNext()) {
            String course_dir = c.getString(c.getColumnIndex("course_dir"));
            String course_id = c.getString(c.getColumnIndex("course_id"));
            String course = c.getString(c.getColumnIndex("course"));
            String course_url = c.getString(c.getColumnIndex("course_url"));
            String progress = c.getString(c.getColumnIndex("progress"));
            String total = c.getString(c.getColumnIndex("total"));
            String state = c.getString(c.getColumnIndex("state"));
            // The constructor takes its values in a different order from the reads above: id,
            // name, url, progress, state, total, directory.
            Video info = new Video(course_id, course, course_url, progress, state,
                    total, course_dir);
            mDownloadInfos.add(info);
        }
        c.close();
        return mDownloadInfos;
    }

    /**
     * Same mapping as queryAll, limited to rows whose course_dir equals the argument; the value is
     * bound to the ? rather than joined into the SQL.
     */
    public ArrayList<Video> queryByDir(String type) throws SQLiteException {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from download_info where course_dir=?",
                new String[]{type});
        ArrayList<Video> mDownloadInfos = new ArrayList<Video>();
        while (c.moveToNext()) {
            String course_dir = c.getString(c.getColumnIndex("course_dir"));
            String course_id = c.getString(c.getColumnIndex("course_id"));
            String course = c.getString(c.getColumnIndex("course"));
            String course_url = c.getString(c.getColumnIndex("course_url"));
            String progress = c.getString(c.getColumnIndex("progress"));
            String total = c.getString(c.getColumnIndex("total"));
            String state = c.getString(c.getColumnIndex("state"));
            Video info = new Video(course_id, course, course_url, progress, state,
                    total, course_dir);
            mDownloadInfos.add(info);
        }
        c.close();
        return mDownloadInfos;
    }


    /**
     * Returns the first DOWNLOADING row, or null when there is none. With several such rows, the
     * query has no ORDER BY, so which one comes first is left to SQLite.
     */
    public Video findDownloading() {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from download_info where state=?",
                new String[]{"DOWNLOADING"});
        if (c.moveToFirst()) {
            String course_dir = c.getString(c.getColumnIndex("course_dir"));
            String course_id = c.getString(c.getColumnIndex("course_id"));
            String course = c.getString(c.getColumnIndex("course"));
            String course_url = c.getString(c.getColumnIndex("course_url"));
            String progress = c.getString(c.getColumnIndex("progress"));
            String total = c.getString(c.getColumnIndex("total"));
            String state = c.getString(c.getColumnIndex("state"));
            Video mDownloadInfo = new Video(course_id, course, course_url, progress,
                    state, total, course_dir);
            // The cursor is closed on both the found and the not-found path before returning.
            c.close();
            return mDownloadInfo;
        }
        c.close();
        return null;
    }

    /**
     * Returns whichever row the unordered query yields first, or null when the table is empty.
     */
    public Video findFirst() {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from download_info",
                null);
        if (c.moveToFirst()) {
            String course_dir = c.getString(c.getColumnIndex("course_dir"));
            String course_id = c.getString(c.getColumnIndex("course_id"));
            String course = c.getString(c.getColumnIndex("course"));
            String course_url = c.getString(c.getColumnIndex("course_url"));
            String progress = c.getString(c.getColumnIndex("progress"));
            String total = c.getString(c.getColumnIndex("total"));
            String state = c.getString(c.getColumnIndex("state"));
            Video mDownloadInfo = new Video(course_id, course, course_url, progress,
                    state, total, course_dir);
            c.close();
            return mDownloadInfo;
        }
        c.close();
        return null;
    }


    /**
     * Counts by fetching every PAUSE row and taking the cursor's row count, rather than running a
     * COUNT query.
     */
    public int countPaused() {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from download_info where state=?", new String[]{"PAUSE"});
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Number of rows in the table, 0 when it is empty.
     */
    public int countAll() {
        SQLiteDatabase db = helper.getWritableDatabase(); //select语句中使用readableDatabase or writableDatabase均可。当数据库只读或磁盘空间满时会有区别。
        Cursor c = db.rawQuery("select * from download_info", null);
        int total = c.getCount();
        c.close();
        return total;
    }

    /**
     * Counts rows in DOWNLOADING or WAIT; e.g. one row of each plus a PAUSE row gives 2.
     */
    public int countActive() {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from download_info where state=? or state=?",
                new String[]{"DOWNLOADING", "WAIT"});
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns the first row in WAIT or DOWNLOADING, or null. Listing WAIT first in the parameters
     * does not make WAIT rows come first, because OR does not order the results.
     */
    public Video findActive() {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from download_info where state=? or state=?", new String[]{"WAIT", "DOWNLOADING"});
        if (c.moveToFirst()) {
            String course_dir = c.getString(c.getColumnIndex("course_dir"));
            String course_id = c.getString(c.getColumnIndex("course_id"));
            String course = c.getString(c.getColumnIndex("course"));
            String course_url = c.getString(c.getColumnIndex("course_url"));
            String progress = c.getString(c.getColumnIndex("progress"));
            String total = c.getString(c.getColumnIndex("total"));
            String state = c.getString(c.getColumnIndex("state"));
            Video mDownloadInfo = new Video(course_id, course, course_url, progress,
                    state, total, course_dir);
            c.close();
            return mDownloadInfo;
        }
        c.close();
        return null;
    }

    /**
     * Adds one row with progress and total both set to "0". No check for an existing course_id is
     * made here; existsCourse can be called first to avoid duplicates. SQLiteDatabase.insert
     * returns -1 on failure instead of throwing, and that result is dropped.
     */
    public synchronized void insert(String course_dir, String course_id, String course, String course_url, String state) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("course_dir", course_dir);
        values.put("course_id", course_id);
        values.put("course", course);
        values.put("course_url", course_url);
        values.put("state", state);
        values.put("progress", "0");
        values.put("total", "0");
        db.insert("download_info", null, values);
    }

    /**
     * Same result as queryAll, except that a row whose read throws IllegalStateException is logged
     * and skipped, so the remaining rows are still returned.
     */
    public ArrayList<Video> queryAllSafely() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from download_info", null);
        ArrayList<Video> mDownloadInfos = new ArrayList<Video>();
        while (c.moveToNext()) {
            try {
                String course_id = c.getString(c.getColumnIndex("course_id"));
                String course = c.getString(c.getColumnIndex("course"));
                String course_url = c.getString(c.getColumnIndex("course_url"));
                String progress = c.getString(c.getColumnIndex("progress"));
                String state = c.getString(c.getColumnIndex("state"));
                String total = c.getString(c.getColumnIndex("total"));
                String course_dir = c.getString(c.getColumnIndex("course_dir"));
                Video info = new Video(course_id, course, course_url, progress, state,
                        total, course_dir);
                mDownloadInfos.add(info);
            } catch (IllegalStateException e) {
                //读取失败的行直接跳过
                e.printStackTrace();
            }
        }
        c.close();
        return mDownloadInfos;
    }

    /**
     * 数据库中是否还有数据
     *
     * @return 返回true则还有数据, 返回false则没有数据了.
     */
    public boolean hasRecords() {
        // Fetches every row only to test whether the count is above zero.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from download_info", null);
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * True when at least one row is in WAIT.
     */
    public boolean hasWaiting() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from download_info where state=?", new String[]{"WAIT"});
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }


    /**
     * True if any row has this course_id. An SQLiteException while opening the database or
     * querying is logged and reported as not found.
     */
    public boolean existsCourse(String course_id) {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery("select * from download_info where course_id=?",
                    new String[]{course_id});
            if (c.moveToNext()) {
                c.close();
                return true;
            }
            c.close();
            return false;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every state change in this class goes through here. The where clause and arguments pick the
     * rows, and the affected-row count is not passed back to callers.
     */
    public synchronized void update2(ContentValues values, String whereClause, String[] whereArgs) {
    	 //第一个参数: 表名
    	 //第二个参数: ContentValues对象
    	 //第三个参数: where字句
    	 //第四个参数: where字句的参数
    	 //返回值: 影响行数
        helper.getWritableDatabase().update("download_info", values, whereClause, whereArgs);
    }

}
