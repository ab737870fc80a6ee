package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.mydownload.service.DownloaderService;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyCourseDetailVideoListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.CourseCommentFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyCourseDetailFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.Api;
import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import storage.DownloadInfoDao;

import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCourseActivityTest {
    /**
     * Static, so it is shared across tests; user and app are set again before each test.
     */
    private static StandInServer server;
    private Application app;
    private Map<String, Object> user;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        // Clears rows that earlier tests left; the refusal tests below show that a single row in
        // this table blocks another download.
        DownloadInfoDao.getInstance(app).deleteAll();
    }

    /**
     * Returns the first fragment of the type, or null; unlike the first file's helper it does not
     * require a view.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView list(View root) {
        return Rows.loaded(root.findViewById(R.id.rcv));
    }

    /**
     * Gives 0 while the list has no adapter, so the waits can poll before the list is set up.
     */
    private static int rows(View root) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(R.id.rcv)).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    /**
     * my course list opens a course whose lesson plays online; a favourite and a comment reach the server, and
     * a second favourite is answered as done already, the count kept
     */
    @Test
    public void openMyCourseWatchFavourAndComment() {
        wifi(true);
        MyCourseDetailActivity course = openCourse();
        View detail = fragment(course, MyCourseDetailFragment.class).requireView();
        // Row 3 is the last of the four rows, and row 0 is the header. With Wi-Fi on, its play
        // button is expected to start MediaPlayerActivity.
        list(detail).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.playImageView).performClick();
        Intent watch = Ui.started(MediaPlayerActivity.class);

        // Course 501's favour count before the first tap, so later values are relative, e.g. 7
        // becomes "8".
        int favour = server.store.count("courseFavour", 501);
        list(detail);
        detail.findViewById(R.id.ll_add_like).performClick();
        TextView count = detail.findViewById(R.id.tv_follow_count);
        // Waits for the label to read one more than the starting count.
        Ui.until(() -> String.valueOf(favour + 1).equals(count.getText().toString()));
        assertEquals(favour + 1, server.store.count("courseFavour", 501));
        List<Api.Answer> answers = new CopyOnWriteArrayList<>();
        // Collects only the answers to addFavour requests, so the second tap's answer can be read
        // directly.
        BiConsumer<Api.Request, Api.Answer> favours = (r, a) -> {
            if (r.path.endsWith("course/addFavour")) {
                answers.add(a);
            }
        };
        server.api().handlers().listeners.add(favours);
        try {
            detail.findViewById(R.id.ll_add_like).performClick();
            Ui.until(() -> !answers.isEmpty());
            // The second tap is answered with the already-favoured note, and the stored count
            // stays at favour + 1.
            assertEquals("已经点过赞了", answers.get(0).rtnote);
            assertEquals(favour + 1, server.store.count("courseFavour", 501));
        } finally {
            server.api().handlers().listeners.remove(favours);
            // Toggling removes the favour added by the first tap, so course 501's count is back
            // where the other tests sharing the server found it.
            server.store.toggle("courseFavour", user.get("userId"), 501);
        }

        CourseCommentFragment comments = fragment(course, CourseCommentFragment.class);
        // Waits for the comment list's first load so that before is a settled count.
        Ui.until(() -> rows(comments.requireView()) >= 1);
        int before = rows(comments.requireView());
        comments.requireView().findViewById(R.id.tv_to_comment).performClick();
        // Tapping tv_to_comment is expected to show the comment dialog, which is the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("第一讲听懂了");
        dialog.findViewById(R.id.tv_send).performClick();
        // One more row after sending; the store check below shows exactly one saved comment with
        // that text.
        Ui.until(() -> rows(comments.requireView()) == before + 1);
        assertEquals(1, server.store.where("courseComment", Map.of("courseId", 501, "content", "第一讲听懂了")).size());
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, type Wi-Fi, subtype 0, available true and the coarse
        // state, all following on.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** my course list -> the course's page, its lessons listed */
    private MyCourseDetailActivity openCourse() {
        MyCourseActivity mine = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        View courses = mine.myCourseFragment.requireView();
        // The test user has exactly one course in the list.
        Ui.until(() -> rows(courses) == 1);
        list(courses).findViewHolderForAdapterPosition(0).itemView.performClick();
        MyCourseDetailActivity course = Ui.next(MyCourseDetailActivity.class);
        // Four rows are a header plus three lessons, at positions 1 to 3.
        Ui.until(() -> fragment(course, MyCourseDetailFragment.class) != null
                && rows(fragment(course, MyCourseDetailFragment.class).requireView()) == 4);
        return course;
    }

    /** my selected courses offer the title's 删除, which opens the delete bar */
    @Test
    public void mySelectedCoursesOfferDelete() {
        MyCourseActivity mine = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        View courses = mine.myCourseFragment.requireView();
        Ui.until(() -> rows(courses) == 1);
        // Ui.tap is given the title's rl_btn and the text 删除.
        Ui.tap(mine.findViewById(R.id.rl_btn), "删除");
        assertEquals(View.VISIBLE, courses.findViewById(R.id.ll_bottom_button).getVisibility());
    }

    /** on Wi-Fi a lesson downloads through DownloaderService and then opens in the offline list */
    @Test
    public void downloadALessonAndWatchItOffline() {
        wifi(true);
        MyCourseDetailActivity course = openCourse();
        View detail = fragment(course, MyCourseDetailFragment.class).requireView();
        // Row 1 is the first lesson, below the header.
        View lesson = list(detail).findViewHolderForAdapterPosition(1).itemView;
        lesson.findViewById(R.id.iv_progress).performClick();

        // getNextStartedService consumes the recorded intent; Robolectric only records a started
        // service, so it is run by hand on the next line.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1.
        Robolectric.buildService(DownloaderService.class, start).create().startCommand(0, 1);
        // Waits until the service's static downloadTask is null again before the lesson is tapped.
        Ui.until(() -> DownloaderService.downloadTask == null);

        // Tapping the downloaded lesson's row is expected to open FinishDownloadActivity.
        list(detail).findViewHolderForAdapterPosition(1).itemView.performClick();
        FinishDownloadActivity shelf = Ui.next(FinishDownloadActivity.class);
        View root = shelf.getWindow().getDecorView();
        assertTrue(rows(root) >= 1);
    }

    /** the offline list opened without its folder says it could not load and closes */
    @Test
    public void offlineListWithoutAFolderCloses() {
        // Built with no intent, so it has no folder extra.
        FinishDownloadActivity shelf = Robolectric.buildActivity(FinishDownloadActivity.class).setup().get();
        assertTrue(shelf.isFinishing());
        assertEquals(app.getString(R.string.data_load_error), ShadowToast.getTextOfLatestToast());
    }

    /** in the download list, each long-pressed task is the one deleted, the second time as well */
    @Test
    public void deletesTheLongPressedDownloadTasks() {
        DownloadInfoDao dao = DownloadInfoDao.getInstance(app);
        dao.insert("日语入门", "v1", "第一讲", "/Video/1.mp4", "PAUSE");
        dao.insert("日语入门", "v2", "第二讲", "/Video/2.mp4", "PAUSE");
        dao.insert("日语入门", "v3", "第三讲", "/Video/3.mp4", "PAUSE");
        ListView tasks = Robolectric.buildActivity(DownLoadingActivity.class).setup().get().findViewById(R.id.lsv);
        deleteFirstTask(tasks); // 第一讲
        deleteFirstTask(tasks); // 第二讲, now the first row
        List<Video> left = dao.queryAll();
        assertEquals(1, left.size());
        assertEquals("v3", left.get(0).getId());
    }

    /** long-presses the first task row (below the header) and confirms its deletion */
    private static void deleteFirstTask(ListView tasks) {
        // ListView positions count header views, so the header count is the first task's position.
        int position = tasks.getHeaderViewsCount();
        // The listener is called directly, with a null view and the position as the id.
        tasks.getOnItemLongClickListener().onItemLongClick(tasks, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** off Wi-Fi a download waits for the user's yes; while one lesson is in the download table another is refused */
    @Test
    public void downloadAsksOffWifiAndTakesOneAtATime() {
        wifi(false);
        MyCourseDetailActivity course = openCourse();
        View detail = fragment(course, MyCourseDetailFragment.class).requireView();
        list(detail).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_progress).performClick();
        // Off Wi-Fi nothing starts before the dialog is confirmed; peek leaves the queue
        // untouched.
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent queued = shadowOf(app).getNextStartedService();
        assertEquals("INIT", queued.getAction());
        // Running the service puts this lesson in the download table, which is what refuses the
        // next one.
        Robolectric.buildService(DownloaderService.class, queued).create().startCommand(0, 1);

        wifi(true);
        list(detail).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_progress).performClick();
        // Refused even on Wi-Fi, with the greedy toast, and no service intent.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("别太贪心哦，下完一个再下另一个吧~", ShadowToast.getTextOfLatestToast());
        // Waits for the first download to finish so that it does not run into later tests.
        Ui.until(() -> DownloaderService.downloadTask == null);
    }

    /** off Wi-Fi, while a paused lesson is in the download table, another is refused after the user's yes */
    @Test
    public void aSecondDownloadOffWifiIsRefusedToo() {
        wifi(false);
        MyCourseDetailActivity course = openCourse();
        View detail = fragment(course, MyCourseDetailFragment.class).requireView();
        // A paused row makes the table non-empty before any tap.
        DownloadInfoDao.getInstance(app).insert("日语入门", "v1", "第一讲", "/Video/1.mp4", "PAUSE");
        List<Video> lessons = ((MyCourseDetailVideoListAdapter) list(detail).getAdapter()).getData();
        int fresh = 0; // a lesson not downloaded yet (other tests may have downloaded some); row 0 is the header
        // Lesson data index i is shown at adapter row i + 1, hence fresh + 1 below; the loop
        // assumes at least one lesson is still INIT.
        while (!"INIT".equals(lessons.get(fresh).getState())) {
            fresh++;
        }
        list(detail).findViewHolderForAdapterPosition(fresh + 1).itemView.findViewById(R.id.iv_progress).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The confirm leads only to the refusal toast; no service is started.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("别太贪心哦，下完一个再下另一个吧~", ShadowToast.getTextOfLatestToast());
    }
}
