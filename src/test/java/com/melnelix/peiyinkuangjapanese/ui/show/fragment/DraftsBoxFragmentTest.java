package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivityTest;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * a dub left half done is kept in the drafts box, listed under 我的 → 草稿箱, and resumes with its recorded line;
 * a co-dub's draft resumes with its roles too
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class DraftsBoxFragmentTest {

    /** the app's folders and drafts table outlive a test in this JVM: start as a fresh install, and leave no draft to the next dub test */
    @Before
    @After
    public void freshInstall() {
        FileUtil.deleteDirs(GlobalUtil.APP_PATH);
        DraftsBoxDao.getInstance(RuntimeEnvironment.getApplication()).deleteAllData();
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void draftIsKeptListedAndResumed() throws Exception {
        DubActivity dub = DubActivityTest.openDubScreen();
        DubActivityTest.record(dub, 1, 529200);
        dub.onBackPressed();
        Ui.tapInDialog("添加到草稿箱");
        assertTrue(dub.isFinishing());
        // the draft's row is written once its cover has downloaded
        Ui.until(() -> DraftsBoxDao.getInstance(RuntimeEnvironment.getApplication()).getHaveVideoId("101", 0));

        MyDubListActivity mine = Robolectric.buildActivity(MyDubListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDubListActivity.class).putExtra("toPosition", 2)).setup().get();
        Ui.tap(mine, "雨の日の約束");
        DubActivity resumed = Ui.next(DubActivity.class);
        assertEquals(6, resumed.getIntent().getBundleExtra("data").getInt("dubType"));
        ListView lines = resumed.findViewById(R.id.ctrLsv);
        Ui.until(() -> lines.getChildCount() > 2);
        // the recorded line offers its take for playing; the others wait for recording
        assertEquals(View.VISIBLE, lines.getChildAt(1).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, lines.getChildAt(0).findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void coDubDraftIsListedAndResumed() throws Exception {
        // I dub 健太 (lines 2 and 4) and leave 美咲 to someone else
        DubActivity dub = DubActivityTest.openDubScreen(Backend.loginTestUser(), "健太  (女)", "(男)  美咲");
        DubActivityTest.record(dub, 1, 529200);
        dub.onBackPressed();
        Ui.tapInDialog("添加到草稿箱");
        Ui.until(() -> DraftsBoxDao.getInstance(RuntimeEnvironment.getApplication()).getHaveVideoId("101", 1));

        MyDubListActivity mine = Robolectric.buildActivity(MyDubListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDubListActivity.class).putExtra("toPosition", 2)).setup().get();
        Ui.tap(mine, "雨の日の約束");
        DubActivity resumed = Ui.next(DubActivity.class);
        assertEquals(5, resumed.getIntent().getBundleExtra("data").getInt("dubType"));
        ListView lines = resumed.findViewById(R.id.ctrLsv);
        Ui.until(() -> lines.getChildCount() > 2 && lines.getChildAt(1).findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, lines.getChildAt(0).findViewById(R.id.iv_talk).getVisibility());
    }

    @Test
    public void deletingTheLastDraftLeavesTheEmptyNote() throws Exception {
        DubActivity dub = DubActivityTest.openDubScreen();
        DubActivityTest.record(dub, 1, 529200);
        dub.onBackPressed();
        Ui.tapInDialog("添加到草稿箱");
        Ui.until(() -> DraftsBoxDao.getInstance(RuntimeEnvironment.getApplication()).getHaveVideoId("101", 0));

        ActivityController<MyDubListActivity> mine = Robolectric.buildActivity(MyDubListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDubListActivity.class).putExtra("toPosition", 2)).setup();
        View root = mine.get().getWindow().getDecorView();
        View[] row = new View[1];
        Ui.until(() -> (row[0] = Ui.find(root, "雨の日の約束")) != null);
        while (!row[0].isLongClickable()) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performLongClick();
        Ui.tapInDialog("删除");
        // back to the drafts box from another screen: it says it is empty
        mine.pause().resume();
        Ui.until(() -> Ui.find(root, "草稿箱为空~") != null);
    }
}
