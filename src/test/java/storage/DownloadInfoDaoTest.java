/*
 * Fills the download table with one row in each of three states and checks how pauseAll and
 * resumeAll move rows between the counters and lookups.
 */
package storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The course download queue: its states and how pausing and resuming move them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInfoDaoTest {

    @Test
    public void pauseAllStopsActiveRowsAndResumeAllQueuesThemAgain() {
        // The dao is fetched as a single instance, so the table is cleared first; the counts then
        // come only from the rows inserted here.
        DownloadInfoDao dao = DownloadInfoDao.getInstance(RuntimeEnvironment.getApplication());
        dao.deleteAll();
        dao.insert("dir", "c1", "one", "/v/1.mp4", "DOWNLOADING");
        dao.insert("dir", "c2", "two", "/v/2.mp4", "WAIT");
        dao.insert("dir", "c3", "three", "/v/3.mp4", "DONE");
        // Active takes in DOWNLOADING and WAIT, not DONE, so 2 of the 3 rows count.
        assertEquals(2, dao.countActive());
        assertEquals("c1", dao.findDownloading().getId());
        assertTrue(dao.existsCourse("c3"));
        assertFalse(dao.existsCourse("c4"));

        dao.pauseAll();
        assertEquals(0, dao.countActive());
        assertEquals(2, dao.countPaused());
        assertNull(dao.findDownloading());

        // paused rows come back as waiting, never straight to downloading
        dao.resumeAll();
        assertEquals(2, dao.countActive());
        assertTrue(dao.hasWaiting());
        assertNull(dao.findDownloading());
        // Pausing and resuming only change states: all 3 rows are still there.
        assertEquals(3, dao.countAll());
    }
}
