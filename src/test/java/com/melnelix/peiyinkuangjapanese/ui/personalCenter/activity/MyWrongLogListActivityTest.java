package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyWrongQuestionLogListFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.Seed;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWrongLogListActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    /** job 61: a wrong question from the mistake book opens with its options, and removing it takes it out */
    @Test
    public void reviewAndRemoveAWrongQuestion() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        Map<String, Object> wrong = server.store.insert("errorQuestion", "logId", Seed.rec("createId", user.get("userId"),
                "questionId", 412, "question", "「把握」の読み方は？", "createTime", System.currentTimeMillis(),
                "answers", List.of(Seed.rec("id", 4121, "no", "A", "content", "はあく", "answerIden", 0),
                        Seed.rec("id", 4122, "no", "B", "content", "ばあく", "answerIden", 1))));
        String logId = String.valueOf(wrong.get("logId"));

        MyWrongLogListActivity book = Robolectric.buildActivity(MyWrongLogListActivity.class,
                new Intent(app, MyWrongLogListActivity.class)).setup().visible().get();
        View root = book.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        Fragment questions = null;
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyWrongQuestionLogListFragment) {
                questions = f;
            }
        }
        RecyclerView rcv = Rows.loaded(questions.requireView().findViewById(R.id.rcv));
        List<?> rows = ((BaseQuickAdapter<?, ?>) rcv.getAdapter()).getData();
        int row = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (logId.equals(String.valueOf(((Map<?, ?>) rows.get(i)).get("logId")))) {
                row = i;
            }
        }
        assertTrue("the wrong question is listed", row >= 0);
        Rows.tap(rcv, row);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWrongQuestionDetailActivity.class.getName(), opened.getComponent().getClassName());

        MyWrongQuestionDetailActivity detail = Robolectric.buildActivity(MyWrongQuestionDetailActivity.class, opened)
                .setup().get();
        TextView content = detail.findViewById(R.id.tv_content);
        Rows.waitFor(() -> content.getText().length() > 0);
        assertEquals("「把握」の読み方は？", content.getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rcv_item)).getAdapter().getItemCount());

        detail.findViewById(R.id.rtv_remove).performClick();
        Rows.waitFor(detail::isFinishing);
        assertNull(server.store.find("errorQuestion", "logId", wrong.get("logId")));
    }
}
