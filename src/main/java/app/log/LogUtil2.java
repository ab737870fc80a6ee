/*
 * Helpers for the write task: the day's log path, timestamps, error text, and UTF-8 appends where
 * a new file opens with an init header and each entry ends with two spaces and a newline.
 */
package app.log;

import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogUtil2 {

    /**
     * 获取当天日志文件 的 文件路径
     */
    public static String getDailyLogPath() {
        // Shifts the current time by the zone offset in effect now (daylight saving included),
        // floors it to a day boundary, then shifts back to get local midnight. Example: 100,000,000 ms
        // with a 3,600,000 ms offset becomes 103,600,000, floors to 86,400,000 and gives 82,800,000.
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now);
        long timestampByDay = (now + offset) / DateUtil.MILLIS_IN_DAY * DateUtil.MILLIS_IN_DAY - offset;
        return GlobalUtil.LOG_PATH + timestampByDay;
    }

    /**
     * Null arguments become placeholder text; e.g. (null, "7", "timeout") gives "videoName is
     * null(7);ErrorMessage:timeout".
     */
    public static String buildErrorMessage(String videoName, String videoId, String errMsg) {
        if (videoName == null) {
            videoName = "videoName is null";
        }
        if (videoId == null) {
            videoId = "videoid is null";
        }
        if (errMsg == null) {
            errMsg = "null";
        }
        return videoName + "(" + videoId + ");" + "ErrorMessage:" + errMsg;
    }

    public static String currentTimestamp() {
        Date date = new Date();
        // SS pads milliseconds to at least two digits, so 7 ms prints "07" and 123 ms prints
        // "123"; a new formatter is built on each call.
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss SS");
        return format.format(date);
    }

    /**
     * 写日志
     *
     * @param content
     */
    public static void writeLog(String path, String content) {
        File file = new File(path);
        // Only the immediate parent is created with mkdir; if that fails, the entry is dropped
        // without notice.
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdir()) {
                return;
            }
        }
        OutputStreamWriter out = null;
        try {
            // The existence check must run before the stream opens, because opening in append mode
            // creates the file; a new file gets the init header first.
            if (!file.exists()) {
                content = currentTimestamp() + " : WorkInitLog Success  " + "\n" + content + "  " + "\n";
            } else {
                content = content + "  " + "\n";
            }
            out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            out.write(content);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when a write throws.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
