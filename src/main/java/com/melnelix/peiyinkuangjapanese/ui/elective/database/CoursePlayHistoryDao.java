/*
 * Reads and writes playback records keyed by URL through a single shared
 * CoursePlayHistoryDBHelper. Readers return the first matching row: getProgress gives -1, getInfo
 * gives null, and hasPlayhistory gives false when no row exists. A record is created by insertNew
 * and then changed by updateProgress, which only updates and never inserts. Write methods are
 * synchronized on the shared instance, but read methods are not.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DownFile;

public class CoursePlayHistoryDao {
    private CoursePlayHistoryDBHelper helper;
    private static final String table="play_history";
    /**
     * Created lazily on the first getInstance call. The helper keeps the context from that first
     * call.
     */
    private static CoursePlayHistoryDao coursePlayHistoryDao;
    private CoursePlayHistoryDao(Context context){
        helper=new CoursePlayHistoryDBHelper(context);
    }

    /**
     * The context argument only matters on the first call. Later calls return the existing
     * instance unchanged.
     */
    public static CoursePlayHistoryDao getInstance(Context context){
        if(coursePlayHistoryDao==null){
            coursePlayHistoryDao=new CoursePlayHistoryDao(context);
        }
        return coursePlayHistoryDao;
    }
    /**
     * 查询该课程的播放进度
     * @param url
     * @return 无记录时返回 -1
     */
    public  int getProgress(String url){
        SQLiteDatabase database=helper.getReadableDatabase();
        // String.valueOf turns a null url into the text "null", which is then used as the bound
        // argument.
        Cursor cursor=database.rawQuery("select * from "+table+" where url=?",new String[]{String.valueOf(url)});
        if(cursor.moveToNext()){
            int progress=cursor.getInt(cursor.getColumnIndex("progress"));
            cursor.close();
            return progress;
        }else{
            cursor.close();
            return -1;
        }
    }
    /**
     * 查询该课程的存储信息
     * @param url
     * @return
     */
    public  DownFile getInfo(String url){
        SQLiteDatabase database=helper.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from "+table+" where url=?",new String[]{String.valueOf(url)});
        if(cursor.moveToNext()){
            // Only progress and duration are filled in on the returned DownFile.
            DownFile downFile=new DownFile();
            int progress=cursor.getInt(cursor.getColumnIndex("progress"));
            long duration=cursor.getInt(cursor.getColumnIndex("duration"));
            downFile.setProgress(progress);
            downFile.setDuration(duration);
            cursor.close();
            return downFile;
        }else{
            cursor.close();
            return null;
        }
    }
    /**
     * 是否有该课程的播放进度记录
     * @param url
     * @return true 有记录
     */
    public  boolean hasPlayhistory(String url){
        SQLiteDatabase database=helper.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from "+table+" where url=?",new String[]{String.valueOf(url)});
        // Any count above zero counts as a record, whether one row matches or several.
        int count=cursor.getCount();
        cursor.close();
        if(count>0){//有播放记录
           return true;
        }else{//无播放记录
            return false;
        }
    }

    /**
     * 以前未记录过的课程，新建课程播放进度记录
     * @param url
     */
    public synchronized void insertNew(String url){
        // There is no existence check, so a second call for the same url adds another row, and the
        // read methods only see the first one.
        SQLiteDatabase database=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("url",url);
        // duration is not put here, so the column default of 0 applies.
        values.put("progress",0);
        database.insert(table,null,values);
    }

    /**
     * 修改已有的url的进度
     * @param url
     * @param progress
     */
    public synchronized void updateProgress(String url, int progress){
        SQLiteDatabase database=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("url",url);
        values.put("progress",progress);
        // Every row with this url is changed. If no row matches, nothing is written and no row is
        // created.
        database.update(table,values,"url=?",new String[]{String.valueOf(url)});
    }


    /**
     * 修改已有的url的进度和总时长
     * @param url
     * @param progress
     */
    public synchronized void updateProgress(String url, int progress, long duration){
        SQLiteDatabase database=helper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("url",url);
        values.put("progress",progress);
        // Same as the two-argument overload, but duration is also overwritten.
        values.put("duration",duration);
        database.update(table,values,"url=?",new String[]{String.valueOf(url)});
    }

    /**
     * 删除该课程的播放进度记录
     * @param url
     */
    public  synchronized void delete(String url){
        SQLiteDatabase database=helper.getWritableDatabase();
        // Removes every row with this url. Removing a url that has no rows changes nothing.
        database.delete(table,"url=?",new String[]{url});
    }
}
