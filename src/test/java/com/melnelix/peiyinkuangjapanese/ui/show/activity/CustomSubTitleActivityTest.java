package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Seed;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * the lines of a clip are rewritten and saved, named, as the user's own subtitles of the clip; the dub
 * screen's 字幕 menu is for users above level 1 and lists their own subtitles, each with its uses; from Lv9 a line can be
 * reported
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSubTitleActivityTest {

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void editedLinesAreSavedAsOwnSubtitles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        // what the dub screen hands over: the clip's lines and its downloaded video
        File video = new File(app.getCacheDir(), "video101.mp4");
        Files.write(video.toPath(), "placeholder /video/video101.mp4".getBytes());
        List<DubEntity> lines = new ArrayList<>();
        lines.add(new DubEntity(0, 2500, "雨、止まないね。"));
        lines.add(new DubEntity(3000, 5500, "でも、君と一緒なら平気だよ。"));
        CustomSubTitleActivity.start(Robolectric.buildActivity(DubActivity.class).get(), lines, "101", video.getPath());
        CustomSubTitleActivity edit = Robolectric.buildActivity(CustomSubTitleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        RecyclerView rows = edit.findViewById(R.id.rcv);
        Ui.until(() -> rows.getChildCount() > 0);
        // typed as a user does: the cursor after 止, which is replaced by や
        EditText first = rows.getChildAt(0).findViewById(R.id.edt_content);
        first.setSelection(3);
        first.getText().replace(2, 3, "や");
        // a full-width mark typed in place of the last 。 stays: it is no emoji
        EditText second = rows.getChildAt(1).findViewById(R.id.edt_content);
        second.setSelection(second.length());
        second.getText().replace(second.length() - 1, second.length(), "！");
        edit.findViewById(R.id.tv_sub_save).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_input)).setText("我的字幕");
        Ui.tapInDialog("保存");
        Ui.until(edit::isFinishing);

        Map<String, Object> set = Backend.start().store.find("subtitleSet", "subTitleName", "我的字幕");
        assertNotNull(set);
        List<Map<String, Object>> saved = Backend.start().store.where("subtitle", Map.of("infoId", set.get("infoId")));
        assertEquals("雨、やまないね。", saved.get(0).get("subTitleContent"));
        assertEquals("でも、君と一緒なら平気だよ！", saved.get(1).get("subTitleContent"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void subtitleMenuIsAboveLevelOneAndListsOwnSubtitles() {
        DubActivity dub = DubActivityTest.openDubScreen(); // the test user is at level 1
        assertEquals(View.GONE, dub.findViewById(R.id.fl_select_sub).getVisibility());

        Map<String, Object> me = Accounts.newUser("字幕作者");
        List<Map<String, Object>> dubs = Accounts.dubs(me, 300, 20); // Lv9, earned with 300 dubs liked 6000 times
        Map<String, Object> other = Accounts.newUser("别的作者");
        for (Map<String, Object> author : List.of(me, other)) {
            Map<String, Object> set = Backend.start().store.insert("subtitleSet", "infoId", Seed.rec("videoId", 101,
                    "subTitleName", author.get("userName") + "的字幕", "createId", author.get("userId"), "userId", author.get("userId")));
            Backend.start().store.insert("subtitle", "subTitleId", Seed.rec("infoId", set.get("infoId"), "beginTime", 0,
                    "endTime", 2500, "subTitleContent", author.get("userName") + "的台词", "ruleId", "111"));
        }
        dub = DubActivityTest.openDubScreen(Accounts.login(RuntimeEnvironment.getApplication(), me), "全部角色");
        // from Lv9 a line's 更多 offers the subtitle report
        ListView lines = dub.findViewById(R.id.ctrLsv);
        View more = lines.getChildAt(0).findViewById(R.id.iv_more);
        Shown.on(more);
        more.performClick();
        Ui.tapInPopup("字幕纠错");
        Ui.until(() -> popup().getContentView().findViewById(R.id.edt_dec) != null);
        // the report counts the characters left of 300: all of them on open, none once 300 are in, where it stops
        TextView count = popup().getContentView().findViewById(R.id.tv_count);
        assertEquals("300/300", count.getText().toString());
        EditText report = popup().getContentView().findViewById(R.id.edt_dec);
        report.setText("字".repeat(301));
        assertEquals(300, report.length());
        assertEquals("0/300", count.getText().toString());
        popup().dismiss();

        RecyclerView mine = menu(dub);
        List<String> names = new ArrayList<>();
        for (Object set : ((RcvBaseAdapter<?>) mine.getAdapter()).getData()) {
            names.add(String.valueOf(((Map<?, ?>) set).get("subTitleName")));
        }
        // the clip's own subtitles first, then mine: no official set, nobody else's
        assertEquals(List.of("雨の日の約束", "字幕作者的字幕"), names);

        // the clip's own set is flagged; mine, never used, counts 0 uses; chosen, its lines load for dubbing: one use
        Shown.rows(mine, 2);
        Shown.on(mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_flag));
        assertEquals("0次使用", uses(mine));
        mine.findViewHolderForAdapterPosition(1).itemView.performClick();
        Ui.tapInDialog("确定");
        Ui.until(() -> Ui.find(lines, "字幕作者的台词") != null);
        mine = menu(dub);
        assertEquals("1次使用", uses(mine));

        // mine shows its delete icon, whose tap, confirmed, deletes it
        Shown.rows(mine, 2);
        View delete = mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete);
        Shown.on(delete);
        Object myId = me.get("userId");
        delete.performClick();
        Ui.tapInDialog("确定");
        RecyclerView shown = mine;
        Ui.until(() -> Backend.start().store.find("subtitleSet", "createId", myId) == null && shown.getAdapter().getItemCount() == 1);
        dubs.forEach(d -> Backend.start().store.remove("dub", d));
    }

    /** the dub screen's 字幕 menu, opened, with its list */
    private static RecyclerView menu(DubActivity dub) {
        dub.findViewById(R.id.fl_select_sub).performClick();
        RecyclerView sets = popup().getContentView().findViewById(R.id.rcv);
        Ui.until(() -> sets.getAdapter() != null);
        return sets;
    }

    /** the use count that the menu's second row shows */
    private static String uses(RecyclerView sets) {
        return ((TextView) sets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_use_count)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
