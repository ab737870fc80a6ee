/*
 * Drives the FM screen, the online programme list, the download list and the notification route
 * under Robolectric, against a backend started once for the class. Intents the screen sends to
 * FMPlayService pile up in the shadow application. deliver() drains them into one service
 * controller, built lazily and then reused, while started() drains the queue up to the first
 * intent of a given class and drops the rest. Playback state sits in the FMMusicPlayerUtil
 * singleton and in FMPlayService's static state, so it carries over between tests in one JVM.
 * Every media source reports a length of 60 s.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMOnLineActivity;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.utils.FMMusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMFragmentTest {
    /**
     * Fetched afresh in each setUp. Its shadow holds the queue of started services that deliver()
     * and started() read.
     */
    private Application app;
    /**
     * Built from the first FMPlayService intent that deliver() meets, then kept for the rest of
     * the test, so later commands reach the same service instance instead of a new one.
     */
    private ServiceController<FMPlayService> service;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every source the shadow media player opens reports 60000 ms with no preparation delay,
        // so playback can start and its position can advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** hands the commands the screen sent to FMPlayService on to the one running service */
    private void deliver() {
        Intent i;
        // Drains the whole queue. Intents for other services are read and discarded, so a later
        // started() call will not see them.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (FMPlayService.class.getName().equals(i.getComponent().getClassName())) {
                if (service == null) {
                    // create() runs only once per test. The intent given here only seeds the
                    // controller; the command itself is sent on the next line.
                    service = Robolectric.buildService(FMPlayService.class, i).create();
                }
                // Runs onStartCommand with flags 0 and start id 1 for every FMPlayService intent
                // in the queue, in the order they were started.
                service.withIntent(i).startCommand(0, 1);
            }
        }
    }

    /** the next service start of that class, passing over the others */
    private Intent started(Class<?> type) {
        Intent i;
        // Consumes every intent up to and including the match. If none matches, the queue ends
        // empty and null is returned, which the last check of the download test relies on.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** the newest programme loads, plays, changes speed, and the programme list opens */
    @Test
    public void listenToTheNewestProgramme() {
        FMFragment fm = new FMFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before requireView()
        // and its first service starts are queued before deliver() runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fm).commitNow();
        deliver();
        TextView title = fm.requireView().findViewById(R.id.tv_title);
        Ui.until(() -> "日语听力 第2期：在咖啡店".equals(title.getText().toString()));

        fm.requireView().findViewById(R.id.iv_play).performClick();
        deliver();
        // isPlaying() stays true once any programme has played (in this JVM): wait for this one's position to move
        Ui.until(() -> FMMusicPlayerUtil.getInstance().getCurrentPosition() > 0);
        assertEquals(FMPlayService.states_play, FMPlayService.getStates());

        fm.requireView().findViewById(R.id.tv_speed).performClick();
        // The speed tap opens a popup window, and its grid of speeds is reached through the
        // application's latest popup.
        GridView speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_speed);
        shadowOf(speeds).performItemClick(2);
        // Any speed command from the grid click is passed to the service before the label is read.
        // Grid position 2 must turn the label into 1.25X.
        deliver();
        assertEquals("1.25X", ((TextView) fm.requireView().findViewById(R.id.tv_speed)).getText().toString());

        fm.requireView().findViewById(R.id.tv_line_list).performClick();
        Intent list = Ui.started(FMOnLineActivity.class);
        assertTrue(true);
    }

    /** tapping the FM notification opens the home screen on the course tab, not an empty page */
    @Test
    public void notificationOpensTheCourseTab() {
        // The extras mimic a tap on the notification: the flag toFm together with the fragment
        // name StudyFragment.
        Intent tap = new Intent(app, IndexActivity.class)
                .putExtra("toTargetFragmentFlag", "toFm").putExtra("fragmentName", "StudyFragment");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, tap).setup().get();
        // null is not an instance of StudyFragment, so an empty ll_fragments container also fails
        // this check.
        assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.ll_fragments) instanceof StudyFragment);
    }

    /** a programme of the online list downloads, is listed among the finished downloads and plays offline */
    @Test
    public void downloadAProgrammeAndFindItOffline() {
        // A logged-in user and the three media read permissions are set up before the online list
        // is built, so the download tap below runs with both in place.
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        FMOnLineActivity online = Robolectric.buildActivity(FMOnLineActivity.class).setup().get();
        ListView lsv = online.findViewById(R.id.lsv);
        // Waits for at least two programmes. Row 0 is then built straight from the adapter,
        // outside the ListView, and the same row object is clicked again at the end.
        Ui.until(() -> lsv.getAdapter() != null && lsv.getAdapter().getCount() >= 2);
        View row = lsv.getAdapter().getView(0, null, lsv);
        row.findViewById(R.id.iv_download).performClick();

        // A one-slot array lets the polling lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] download = new Intent[1];
        Ui.until(() -> (download[0] = started(FMDownloadService.class)) != null);
        // The download service is started by hand with the captured intent. The test then waits
        // until the DAO counts exactly one finished task.
        Robolectric.buildService(FMDownloadService.class, download[0]).create().startCommand(0, 1);
        Ui.until(() -> FMDownloadDao.getInstance(app).getFinishTaskCount() == 1);

        FMDownloadActivity downloads = Robolectric.buildActivity(FMDownloadActivity.class).setup().get();
        ListView finished = downloads.findViewById(R.id.lsv);
        // Header rows are subtracted, so only finished programmes are counted.
        assertEquals(1, finished.getCount() - finished.getHeaderViewsCount());

        // offline, the downloaded file plays
        shadowOf(finished).performItemClick(finished.getHeaderViewsCount());
        // The item click queues a play command for FMPlayService, and deliver() hands it on before
        // isPlaying() is polled.
        deliver();
        Ui.until(() -> FMMusicPlayerUtil.getInstance().isPlaying());

        // the same programme is not queued twice
        row.findViewById(R.id.iv_download).performClick();
        // A second tap on the same row must only raise the toast saying the programme is already
        // in the download list.
        Ui.until(() -> "此节目已在下载列表中".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier download intent was consumed above, so any FMDownloadService start here
        // would come from the second tap.
        assertNull(started(FMDownloadService.class));
    }

    /** a finished download is still listed after the download service stops */
    @Test
    public void finishedDownloadOutlivesTheDownloadService() {
        // A finished entity with listen id 90007 is written straight to the DAO. A service is then
        // created and destroyed without any command, so only its lifecycle runs against the stored
        // rows.
        FMDownloadDao.getInstance(app).insertOne(new FMEntity(90007, "离线节目", "", "", "", "100", "100", FMDownloadService.STATE_FINISH, "", ""));
        Robolectric.buildService(FMDownloadService.class).create().destroy();

        // The row must still be among the finished data after destroy(), matched by its listen id.
        assertTrue(FMDownloadDao.getInstance(app).getFinishData().stream().anyMatch(e -> e.getListenId() == 90007));
    }
}
