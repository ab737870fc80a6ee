package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.view.KeyEvent;
import android.widget.EditText;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;

/** job 8: searching clips by a word lists the matching clip, opens its page, and keeps the word in the history */
@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    private static SearchVideoActivity open() {
        return Robolectric.buildActivity(SearchVideoActivity.class,
                SearchVideoActivity.getJumpIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
    }

    @Test
    public void searchFindsClipAndKeepsHistory() {
        SettingUtil.saveUserInfo(RuntimeEnvironment.getApplication(), Backend.loginTestUser());
        SearchVideoActivity search = open();
        EditText word = search.findViewById(R.id.et_search);
        word.setText("雨の日");
        // the suggestions come while typing; Enter searches
        Ui.until(() -> search.findViewById(R.id.lsv_search).isShown());
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Ui.tap(search.findViewById(R.id.rcv), "雨の日の約束");
        assertEquals("101", Ui.started(VideoDetailActivity.class).getStringExtra("video_id"));

        SearchVideoActivity again = open();
        Ui.until(() -> Ui.find(again.findViewById(R.id.lsv_history), "雨の日") != null);
    }
}
