/*
 * A data access object for the drafts table, which DubDBHelper creates in dub.db. One shared
 * instance holds the helper, and each method opens the database through it. Rows are written from
 * caller-built ContentValues. Rows are read back into DraftsBoxEntity objects, and reads and
 * deletes look them up by video id plus dub type. The id lookups strip dots from the id string
 * first, so every read and delete by id uses the same transformed key.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxEntity;

import java.util.ArrayList;

public class DraftsBoxDao {

    /**
     * A lazily built shared instance. Only the context from the first getInstance call is used to
     * build the helper, and later contexts are ignored.
     */
    private static DraftsBoxDao dao;
    private final DubDBHelper helper;
    /**
     * Must match the table name that DubDBHelper creates and migrates.
     */
    private String table = "drafts_box_info";

    private DraftsBoxDao(Context context) {
        helper = new DubDBHelper(context);
    }

    public static DraftsBoxDao getInstance(Context context) {
        if (dao == null) {
            dao = new DraftsBoxDao(context);
        }
        return dao;
    }

    /**
     * 草稿箱数据库没有上限
     */
    public void insertDrafts(ContentValues values) {
        //将数值 存放至数据库
        SQLiteDatabase database = helper.getWritableDatabase();
        // The table has no key, so inserting the same video and type twice stores two rows. The
        // row id or failure result from insert is ignored.
        database.insert(table, null, values);
    }

    /**
     * 删除草稿箱
     */
    public synchronized void deleteAllData() {
        SQLiteDatabase database = helper.getWritableDatabase();
        // A null where clause removes every draft.
        database.delete(table, null, null);
    }

    /**
     * 删除单个草稿
     */
    public synchronized void deleteDrafts(String video_Id, String dubType) {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Dots are removed before matching, so "3.5" is looked up as "35". getHaveVideoId and
        // getDraftsBoxInfo apply the same stripping.
        String id = video_Id.replace(".", "");
        database.delete(table,
                "video_id=? and dub_type=?",
                new String[]{id, dubType});
    }

    /**
     * 更新草稿箱数据库
     */
    public synchronized void updataDraftsInfo(ContentValues values, String where, String[] args) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // The where clause and args pass through unchanged, with no dot stripping, so the caller
        // must supply the id in its stored form.
        database.update(table, values, where, args);
    }

    /**
     * 判断草稿箱是否有该VideoId分类下的配音
     */
    public boolean getHaveVideoId(String video_Id, int dubType) {
        // Starts as true and becomes false only when the query returns zero rows.
        boolean have = true;
        SQLiteDatabase database = helper.getReadableDatabase();
        video_Id = video_Id.replace(".", "");
        Cursor cursor = database.rawQuery("select * from " + table + " where video_id = ? and dub_type = ?",
                new String[]{video_Id, String.valueOf(dubType)});

        if (cursor.getCount() == 0) {
            have = false;
        }
        cursor.close();
        return have;
    }

    /**
     * 获取草稿箱中所有数据
     */
    public ArrayList<DraftsBoxEntity> getAllDraftsBoxInfo() {
        ArrayList<DraftsBoxEntity> list = new ArrayList<>();
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + table, null);
        while (cursor.moveToNext()) {
            try {
                // The id is read back as an int, even though every lookup binds it as a string.
                int video_id = cursor.getInt(cursor.getColumnIndex("video_id"));
                String video_name = cursor.getString(cursor.getColumnIndex("video_name"));
                int max_dub = cursor.getInt(cursor.getColumnIndex("max_dub"));
                int current_dub = cursor.getInt(cursor.getColumnIndex("current_dub"));
                String cover_path = cursor.getString(cursor.getColumnIndex("cover_path"));
                String audio_path = cursor.getString(cursor.getColumnIndex("audio_path"));
                String combine_info = cursor.getString(cursor.getColumnIndex("combine_info"));
                int dubType = cursor.getInt(cursor.getColumnIndex("dub_type"));
                String subInfoId = cursor.getString(cursor.getColumnIndex("sub_infoId"));
                list.add(new DraftsBoxEntity(video_id, video_name, max_dub, current_dub, cover_path,
                        audio_path, combine_info, dubType, subInfoId));
            } catch (IllegalStateException e) {
                // A row whose read throws is logged and skipped, so the list can be shorter than
                // the table.
                e.printStackTrace();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 根据Id获取草稿箱中数据
     */
    public DraftsBoxEntity getDraftsBoxInfo(String video_id, int dubType) {
        SQLiteDatabase database = helper.getReadableDatabase();
        video_id = video_id.replace(".", "");
        Cursor cursor = database.rawQuery("select * from " + table + " where video_id = ? and dub_type = ?",
                new String[]{video_id, String.valueOf(dubType)});
        // Only the first matching row is returned. The cursor is closed on each exit path before
        // returning.
        while (cursor.moveToNext()) {
            try {
                int videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
                String video_name = cursor.getString(cursor.getColumnIndex("video_name"));
                int max_dub = cursor.getInt(cursor.getColumnIndex("max_dub"));
                int current_dub = cursor.getInt(cursor.getColumnIndex("current_dub"));
                String cover_path = cursor.getString(cursor.getColumnIndex("cover_path"));
                String audioPath = cursor.getString(cursor.getColumnIndex("audio_path"));
                String combine_info = cursor.getString(cursor.getColumnIndex("combine_info"));
                int type = cursor.getInt(cursor.getColumnIndex("dub_type"));
                String subInfoId = cursor.getString(cursor.getColumnIndex("sub_infoId"));
                cursor.close();
                return new DraftsBoxEntity(videoId, video_name, max_dub, current_dub, cover_path,
                        audioPath, combine_info, type, subInfoId);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                cursor.close();
                // A read failure returns null, which looks the same to the caller as no draft
                // found.
                return null;
            }
        }
        cursor.close();
        return null;
    }

}
