/*
 * Runs one dub from the dub screen to publication: all four lines recorded, the preview started,
 * the result uploaded after the dialog's 确定, and the share screen opened. Success is read from
 * clip 101's dubCount in the store, which must rise by one.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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

/** a dub with every line recorded is previewed, mixed, uploaded and published, then offered for sharing */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class DubResultActivityTest {

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordedDubIsPublished() throws Exception {
        DubActivity dub = DubActivityTest.openDubScreen();
        Map<String, Object> clip = Backend.start().store.find("video", "videoId", 101);
        int dubs = (int) clip.get("dubCount");
        // Line n is expected at n × 3 s, that is n × 529200 bytes at 176400 bytes a second: 0,
        // 529200, 1058400 and 1587600.
        for (int line = 0; line < 4; line++) {
            DubActivityTest.record(dub, line, line * 529200L);
        }
        DubActivityTest.preview(dub);
        DubResultActivity result = Ui.next(DubResultActivity.class);
        result.findViewById(R.id.tv_upload_and_share).performClick();
        Ui.tapInDialog("确定");
        Ui.next(DubShareActivity.class);
        assertEquals(dubs + 1, clip.get("dubCount"));
    }
}
