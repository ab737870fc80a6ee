/*
 * Checks which splash picture LaunchImageDao picks for a moment in time, and which pictures it
 * finds expired and deletes. Times reach the dao as epoch milliseconds written as strings.
 */
package storage;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash pictures store: which picture shows now, and which ones have expired. */
@RunWith(RobolectricTestRunner.class)
public class LaunchImageDaoTest {

    /**
     * Parses a local date and time in the JVM's default time zone into epoch milliseconds, the
     * form the dao's queries take.
     */
    private static long at(String dateTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(dateTime).getTime();
    }

    @Test
    public void pictureShowsOnlyInsideItsDateAndHourWindow() throws Exception {
        LaunchImageDao dao = LaunchImageDao.getInstance(RuntimeEnvironment.getApplication());
        dao.clearTable();
        // The picture shows from 2024-05-01 up to 2024-05-10, between hours 08 and 14, under page
        // id a, stored at /local/a.png.
        dao.insert("/p/a.png", "2024-05-10", "08", "14", "a", "2024-05-01", "", "/local/a.png");
        assertTrue(dao.existsLocalPath("/local/a.png"));
        assertTrue(dao.existsPageId("a"));
        assertFalse(dao.existsPageId(""));

        // 05-03 falls inside the dates and 09:30 inside the hours, so the one stored picture is
        // picked.
        assertEquals("/local/a.png", dao.randomLocalPath(String.valueOf(at("2024-05-03 09:30"))));
        // both end bounds are exclusive: the end hour and the end date show nothing
        assertEquals("", dao.randomLocalPath(String.valueOf(at("2024-05-03 14:30"))));
        assertEquals("", dao.randomLocalPath(String.valueOf(at("2024-05-10 09:30"))));
        // The day before the start date shows nothing, so the start date bounds the window as
        // well.
        assertEquals("", dao.randomLocalPath(String.valueOf(at("2024-04-30 09:30"))));
    }

    @Test
    public void expiredPicturesAreListedThenDeleted() throws Exception {
        LaunchImageDao dao = LaunchImageDao.getInstance(RuntimeEnvironment.getApplication());
        dao.clearTable();
        // Hours 00 to 24 cover the whole day, so only the dates decide expiry here.
        dao.insert("/p/old.png", "2024-05-10", "00", "24", "old", "2024-05-01", "", "/local/old.png");
        dao.insert("/p/new.png", "2024-06-10", "00", "24", "new", "2024-05-01", "", "/local/new.png");
        // The old picture's end date is this very day, and the end date is exclusive, so it is
        // expired at noon; the new one runs a month longer.
        String now = String.valueOf(at("2024-05-10 12:00"));

        List<String> expired = dao.queryExpiredPaths(now);
        assertEquals(1, expired.size());
        assertEquals("/local/old.png", expired.get(0));
        // Deletion takes the same moment as the query, so it removes exactly the one path just
        // listed.
        dao.deleteExpired(now);
        assertFalse(dao.existsLocalPath("/local/old.png"));
        assertTrue(dao.existsLocalPath("/local/new.png"));
    }
}
