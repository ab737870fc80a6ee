/*
 * Writes one error line through LogManager into a temporary log directory that already holds more
 * files than it keeps, then waits for the write and the pruning to land.
 */
package app.log;

import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The error log: one file per day, pruned to the newest few before each write. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Test
    public void writeGoesToTodaysFileAndOldestFilesArePruned() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        // LOG_PATH is static, so setting it here reaches LogManager.
        GlobalUtil.LOG_PATH = dir.getAbsolutePath() + "/";
        // Names are day counts in milliseconds: day 1 is 86400000 and day 2 is 172800000, so
        // 86400000 is the oldest.
        for (long day = 1; day <= LogManager.MAX_LOG_FILES; day++) {
            new File(dir, String.valueOf(day * 86400000L)).createNewFile();
        }
        new File(dir, "stray.txt").createNewFile();

        LogManager.Log("decode failed");

        File today = new File(LogUtil2.getDailyLogPath());
        // Polls up to 50 times at 100 ms each, about 5 s, until today's file exists and the oldest
        // is gone.
        for (int i = 0; i < 50 && !(today.exists() && !new File(dir, "86400000").exists()); i++) {
            Thread.sleep(100);
        }
        // more than MAX_LOG_FILES entries: the non-numeric name and the earliest day go
        assertFalse(new File(dir, "stray.txt").exists());
        assertFalse(new File(dir, "86400000").exists());
        assertTrue(new File(dir, "172800000").exists());
        String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(" : decode failed"));
    }
}
