/*
 * Reads and writes download records in fm_info through one shared FMDownloadDBHelper, keyed by
 * listen_id. A record carries one of four states: 0 for init, 1 for downloading, 2 for paused, 3
 * for finished. Queries split records into unfinished (0–2) and finished (3), fetch one waiting or
 * one given record, or count them. Write methods are synchronized on the single instance that
 * getInstance returns, while reads are not. Each query closes its cursor before it returns.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;

import java.util.ArrayList;

public class FMDownloadDao {

    /**
     * Must match FMDownloadDBHelper.table, which names the same table.
     */
    private final static String table = "fm_info";
    private static FMDownloadDao fmDownloadDao;
    private FMDownloadDBHelper helper;
    //初始化状态
    private static final int STATE_INIT = 0;
    //下载中
    private static final int STATE_DOWNLOAD = 1;
    //暂停
    private static final int STATE_PAUSE = 2;
    //下载完成
    private static final int STATE_FINISH = 3;

    private FMDownloadDao(Context context) {
        helper = new FMDownloadDBHelper(context);
    }

    /**
     * Created on the first call; that call's Context builds the helper, and the Context passed on
     * later calls is ignored.
     */
    public static FMDownloadDao getInstance(Context context) {
        if (fmDownloadDao == null) {
            fmDownloadDao = new FMDownloadDao(context);
        }
        return fmDownloadDao;
    }

    /**
     * Nothing here stops two rows from sharing a listen_id; queryHasListenId can check for one
     * beforehand.
     */
    public synchronized void insertOne(FMEntity fmEntity) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("listen_id", fmEntity.getListenId());
        cv.put("title", fmEntity.getTitle());
        cv.put("content", fmEntity.getContent());
        cv.put("cover_path", fmEntity.getCover());
        cv.put("voice_path", fmEntity.getVoice());
        // progress and total go into text columns, so FMEntity must supply values that fit those
        // columns.
        cv.put("progress", fmEntity.getProgress());
        cv.put("total", fmEntity.getTotal());
        cv.put("state", fmEntity.getState());
        cv.put("local_voice_path",fmEntity.getLocalVoicePath());
        cv.put("local_cover_path",fmEntity.getLocalCoverPath());
        db.insert(table, null, cv);
    }

    /**
     * 查询数据是有当前ID
     *
     * @param listenID
     * @return true 有，false 无
     */
    public boolean queryHasListenId(int listenID) {
        boolean result = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        // listen_id is an int, so joining it into the SQL text yields a plain number, for example
        // "where listen_id=42".
        Cursor cursor = db.rawQuery("select * from " + table + " where listen_id=" + listenID, null);
        int count = cursor.getCount();
        // Any match counts, so duplicate rows also give true.
        if (count > 0) {
            result = true;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }

    public synchronized void updateProgress(int listenID, long progress, long total) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Stored as decimal text; 1048576 becomes "1048576", and readers get it back as a String.
        cv.put("progress", String.valueOf(progress));
        cv.put("total", String.valueOf(total));
        // Changes every row with this listen_id; if no row matches, nothing happens and no error
        // is raised.
        db.update(table, cv, "listen_id=" + listenID, null);
    }

    public synchronized void updateState(int listenID, int state) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        db.update(table, cv, "listen_id=" + listenID, null);
    }
    
    public synchronized void deleteOneData(int listenID){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes all rows with this listen_id, duplicates included.
        db.delete(table,"listen_id=" + listenID,null);
    }

    /**
     * 获取未完成（初始化、下载中、暂停）的数据
     */
    public ArrayList<FMEntity> getDownloadData() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // No ORDER BY, so rows come back in whatever order SQLite returns.
        Cursor cursor = db.rawQuery("select * from " + table + " where state=" + STATE_INIT + " or state=" + STATE_DOWNLOAD +
                " or state=" + STATE_PAUSE, null);
        ArrayList<FMEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column indexes are looked up again for each row by name, so the names must match the
            // schema in FMDownloadDBHelper.
            int listen_id = cursor.getInt(cursor.getColumnIndex("listen_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String cover_path = cursor.getString(cursor.getColumnIndex("cover_path"));
            String voice_path = cursor.getString(cursor.getColumnIndex("voice_path"));
            String progress = cursor.getString(cursor.getColumnIndex("progress"));
            String total = cursor.getString(cursor.getColumnIndex("total"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String local_voice_path = cursor.getString(cursor.getColumnIndex("local_voice_path"));
            String local_cover_path = cursor.getString(cursor.getColumnIndex("local_cover_path"));
            // Arguments follow FMEntity's constructor order: id, title, content, cover, voice,
            // progress, total, state, local voice, local cover.
            list.add(new FMEntity(listen_id, title, content, cover_path, voice_path,
                    progress, total, state,local_voice_path,local_cover_path));
        }
        cursor.close();
        return list;
    }

    public ArrayList<FMEntity> getFinishData() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + table + " where state=" + STATE_FINISH, null);
        ArrayList<FMEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int listen_id = cursor.getInt(cursor.getColumnIndex("listen_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String cover_path = cursor.getString(cursor.getColumnIndex("cover_path"));
            String voice_path = cursor.getString(cursor.getColumnIndex("voice_path"));
            String progress = cursor.getString(cursor.getColumnIndex("progress"));
            String total = cursor.getString(cursor.getColumnIndex("total"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String local_voice_path = cursor.getString(cursor.getColumnIndex("local_voice_path"));
            String local_cover_path = cursor.getString(cursor.getColumnIndex("local_cover_path"));
            list.add(new FMEntity(listen_id, title, content, cover_path, voice_path,
                    progress, total, state,local_voice_path,local_cover_path));
        }
        cursor.close();
        return list;
    }

    /**
     * 获取一条准备下载（初始化状态）的任务
     */
    public FMEntity getOneInitData() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Without ORDER BY, which waiting row comes back depends on SQLite's row order.
        Cursor cursor = db.rawQuery("select * from " + table + " where state=" + STATE_INIT, null);
        // The body returns on the first row, so this loop acts as a single if, and the cursor is
        // closed before returning.
        while (cursor.moveToNext()) {
            int listen_id = cursor.getInt(cursor.getColumnIndex("listen_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String cover_path = cursor.getString(cursor.getColumnIndex("cover_path"));
            String voice_path = cursor.getString(cursor.getColumnIndex("voice_path"));
            String progress = cursor.getString(cursor.getColumnIndex("progress"));
            String total = cursor.getString(cursor.getColumnIndex("total"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String local_voice_path = cursor.getString(cursor.getColumnIndex("local_voice_path"));
            String local_cover_path = cursor.getString(cursor.getColumnIndex("local_cover_path"));
            FMEntity fmEntity = new FMEntity(listen_id, title, content, cover_path, voice_path,
                    progress, total, state,local_voice_path,local_cover_path);
            cursor.close();
            return fmEntity;
        }
        // Returns null when no row is in state 0, so callers must check for null.
        cursor.close();
        return null;
    }

    /**
     * 获取当前任务ID的信息
     */
    public FMEntity getOneDataById(int listenId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // With duplicate listen_ids, the first row returned wins.
        Cursor cursor = db.rawQuery("select * from " + table + " where listen_id=" + listenId, null);
        while (cursor.moveToNext()) {
            int listen_id = cursor.getInt(cursor.getColumnIndex("listen_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String cover_path = cursor.getString(cursor.getColumnIndex("cover_path"));
            String voice_path = cursor.getString(cursor.getColumnIndex("voice_path"));
            String progress = cursor.getString(cursor.getColumnIndex("progress"));
            String total = cursor.getString(cursor.getColumnIndex("total"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String local_voice_path = cursor.getString(cursor.getColumnIndex("local_voice_path"));
            String local_cover_path = cursor.getString(cursor.getColumnIndex("local_cover_path"));
            FMEntity fmEntity = new FMEntity(listen_id, title, content, cover_path, voice_path,
                    progress, total, state,local_voice_path,local_cover_path);
            cursor.close();
            return fmEntity;
        }
        cursor.close();
        return null;
    }

    /**
     * Every row that is not finished (state 3) becomes paused; finished rows keep their state.
     */
    public synchronized void allTaskChangeToPause() {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", STATE_PAUSE);
        // Example: rows in states 0, 1, 3 and 2 end up in states 2, 2, 3 and 2.
        db.update(table, cv, "state!=?", new String[]{String.valueOf(STATE_FINISH)});
    }

    /**
     * 获取准备下载或下载中的任务数量
     */
    public int getTaskCount() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Paused rows (state 2) are not counted. Example: rows in states 0, 1, 2 and 3 give 2.
        Cursor cursor = db.rawQuery("select * from " + table + " where state=" + STATE_INIT + " or state=" + STATE_DOWNLOAD, null);
        int totalCount = cursor.getCount();
        cursor.close();
        return totalCount;
    }

    /**
     * 获取完成的数量
     */
    public int getFinishTaskCount() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Rows counted here are the same ones getFinishData returns.
        Cursor cursor = db.rawQuery("select * from " + table + " where state=" + STATE_FINISH, null);
        int totalCount = cursor.getCount();
        cursor.close();
        return totalCount;
    }
}
