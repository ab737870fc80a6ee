/*
 * For each non-empty message, queues deletion of stale log files and then an append to the day's
 * log, all on one shared task queue. Files are named by day-start milliseconds, so their age is
 * compared numerically.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.io.File;
import java.util.ArrayList;

public enum LogManager {

    INSTANCE;

    public static final int MAX_LOG_FILES = 5;//最多只保留5天的日志文件

    /**
     * Deletes go in before the write and tasks run in order, so pruning happens before the append.
     */
    public static void Log(String msg) {
        Log.i("LogSingleton", "errmsg:" + msg);
        if (!TextUtils.isEmpty(msg)) {
            File dir = new File(GlobalUtil.LOG_PATH);
            if (dir.exists() && dir.isDirectory()) {
                String[] files = dir.list();
                ArrayList<String> other = selectLogFiles(files);
                if (null != other) {
                    for (String child : other) {
                        // getInstance returns one shared queue for the deletes and the write.
                        INSTANCE.getInstance().enqueue(new DeleteLogTask(GlobalUtil.LOG_PATH + child));
                    }
                }
            }
            INSTANCE.getInstance().enqueue(new WriteLogTask(msg));
        }
    }


    /**
     * 查找最旧的日志文件
     *
     * @param files
     * @return
     */
    private static ArrayList<String> selectLogFiles(String[] files) {
        // Above five entries, returns each non-numeric name plus the smallest number, so one dated
        // file goes per call; e.g. 1000..6000 and "notes" give [notes, 1000]. If the smallest
        // number is not positive, or none parse, it returns null.
        if (null == files || files.length <= MAX_LOG_FILES) {
            return null;
        }
        ArrayList<String> remove = new ArrayList<>();
        long earliest = Long.MAX_VALUE; // unixtime stamp
        for (String file : files) {
            if (!TextUtils.isEmpty(file)) {
                try {
                    long time = Long.parseLong(file); // unixtime stamp
                    if (time < earliest) {
                        earliest = time;
                    }
                } catch (NumberFormatException e) {
                    remove.add(file);
                }
            }

        }
        if (earliest > 0L && earliest < Long.MAX_VALUE) {
            remove.add(earliest + "");
            return remove;
        }
        return null;
    }


    /**
     * The single enum instance owns this, so all callers share one queue.
     */
    private final TaskQueue queue = new TaskQueue();

    public TaskQueue getInstance() {
        return queue;
    }


}
