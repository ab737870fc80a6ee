/*
 * Appends its non-empty message to the day's log file, stamped with the time the task runs rather
 * than when it was queued.
 */
package app.log;

import android.text.TextUtils;

public class WriteLogTask implements LogTask {

    String message;

    public WriteLogTask(String message) {
        this.message = message;
    }

    @Override
    public void execute() {

        if (!TextUtils.isEmpty(message)) {
            LogUtil2.writeLog(LogUtil2.getDailyLogPath(), LogUtil2.currentTimestamp() + " : " + message);
        }
    }

}
