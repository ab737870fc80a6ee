/*
 * Keeps a short recent-search history through one shared instance over SearchHistoryDBHelper.
 * Inserting a term first removes any earlier copy of it, writes it with the current time, and then
 * deletes the oldest names until at most ten rows remain. Single quotes are doubled before storing
 * and undoubled when reading. Every method catches exceptions and logs them instead of throwing.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.ArrayList;

public class SearchHistoryDao {

    /**
     * Built from the context of the first getInstance call only.
     */
    private static SearchHistoryDao dao;
    private SearchHistoryDBHelper helper;
    private String videoTable = "search_video_info";

    private SearchHistoryDao(Context context) {
        helper = new SearchHistoryDBHelper(context);
    }

    /**
     * @description 单例模式
     */
    public static SearchHistoryDao getInstance(Context context) {

        if (dao == null) {
            dao = new SearchHistoryDao(context);
        }
        return dao;
    }

    /**
     * @description 查询所有最近搜索的数据
     * @return ArrayList<String>
     */
    public ArrayList<String> getVideoNameData() {
        // Returned even if the query fails, so an error yields an empty or partial list.
        ArrayList<String> list = new ArrayList<>();
        try {
            // 拿到的是搜索关键词
            SQLiteDatabase database = helper.getReadableDatabase();
            // Newest searches come first because rows are ordered by create_time descending.
            Cursor cursor = database.rawQuery("select * from " + videoTable + " ORDER BY create_time DESC", null);
            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                String video_name = cursor.getString(cursor.getColumnIndex("video_name"));
                // Undoes the quote doubling applied on insert, so a stored "it''s" is shown as
                // "it's".
                list.add(video_name.replaceAll("''", "'"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("历史记录数据库操作出错");
        }
        return list;
    }

    /**
     * @description 插入最近搜索的视频
     */
    public synchronized void insertVideoName(String video_name, int searchType) {
        try {
            // Doubling happens before the delete and the insert, so both match the stored, doubled
            // form.
            video_name = video_name.replaceAll("'","''");
            SQLiteDatabase database = helper.getWritableDatabase();
            // Removing earlier rows with the same name keeps one entry per term and moves a
            // repeated search to the newest position.
            deleteVideoName(video_name);
            // 将数值 存放至数据库
            ContentValues values = new ContentValues();
            values.put("video_name", video_name);
            values.put("search_type", searchType);
            // 时间
            long current = System.currentTimeMillis();
            values.put("create_time", current);
            // 插入表中
            database.insert(videoTable, null, values);

            // 控制搜索历史最多记录十条
            Cursor cursor = database.rawQuery("select * from " + videoTable + " ORDER BY create_time asc", null);
            // With 12 rows, list is 2, so the two oldest names are deleted. deleteVideoName
            // removes every row with the given name.
            int count = cursor.getCount();
            if(count > 10){
                int list = count - 10;
                int i = 0;
                while (cursor.moveToNext()){
                    String delect_video_name = cursor.getString(cursor.getColumnIndex("video_name"));
                    this.deleteVideoName(delect_video_name);
                    i ++;
                    if(i >= list){
                        break;
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("历史记录数据库操作出错");
        }
    }

    /**
     * @description 删除最近搜索的所有数据
     */
    public synchronized void deleteAllVideoName() {
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            // A null where clause clears the whole history.
            database.delete(videoTable, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("历史记录数据库操作出错");
        }
    }

    /**
     * @description 删除最近搜索的某一条数据
     */
    public synchronized void deleteVideoName(String video_name) {
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            // Matches the stored text exactly, so the name must already be in its quote-doubled
            // form.
            database.delete(videoTable, "video_name=?", new String[]{video_name});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("历史记录数据库操作出错");
        }
    }

}
