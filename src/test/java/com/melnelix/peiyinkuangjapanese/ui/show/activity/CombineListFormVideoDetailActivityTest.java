package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** job 14: a clip's open co-dub is joined: the partner's role stays theirs, my role's lines are recorded and submitted */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CombineListFormVideoDetailActivityTest {

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void joinCoDubAndSubmit() throws Exception {
        VideoDetailActivity page = DubActivityTest.openClipPage();
        Ui.until(() -> page.findViewById(R.id.tv_to_check_combine) != null);
        page.findViewById(R.id.tv_to_check_combine).performClick();
        CombineListFormVideoDetailActivity list = Ui.next(CombineListFormVideoDetailActivity.class);
        View[] name = new View[1];
        Ui.until(() -> (name[0] = Ui.find(list.getWindow().getDecorView(), "花子")) != null);
        View row = name[0];
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_to_dub).performClick();
        DubActivity dub = Ui.next(DubActivity.class);
        ListView lines = dub.findViewById(R.id.ctrLsv);
        Ui.until(() -> lines.getChildCount() > 1 && lines.getChildAt(1).findViewById(R.id.iv_talk).isEnabled());
        // 美咲 (lines 1 and 3) is 花子's part; 健太 (lines 2 and 4) is mine
        assertEquals(View.INVISIBLE, lines.getChildAt(0).findViewById(R.id.iv_talk).getVisibility());
        DubActivityTest.record(dub, 1, 529200);
        DubActivityTest.record(dub, 3, 9 * 176400);
        DubActivityTest.preview(dub);
        DubResultActivity result = Ui.next(DubResultActivity.class);
        result.findViewById(R.id.tv_upload_and_share).performClick();
        Ui.next(DubShareActivity.class);
        Map<String, Object> joined = Backend.start().store.find("sponsorJoin", "sponsorId", 301);
        assertTrue(String.valueOf(joined.get("videoFilePath")).endsWith(".mp4"));
    }
}
