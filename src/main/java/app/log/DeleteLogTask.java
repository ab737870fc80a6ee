/*
 * Deletes the file at its path when run; an empty path or missing file is skipped, and a failed
 * delete is ignored.
 */
package app.log;

import android.text.TextUtils;

import java.io.File;

public class DeleteLogTask implements LogTask {

    String filePath;


    public DeleteLogTask(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute() {
        if (!TextUtils.isEmpty(filePath)) {
            File fNeverUse = new File(filePath);
            if (fNeverUse.exists()) {
                fNeverUse.delete();
            }
        }
    }

}
