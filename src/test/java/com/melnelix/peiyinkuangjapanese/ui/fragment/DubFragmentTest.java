/*
 * Opens IndexActivity with the test user from Backend.loginTestUser saved, scrolls the home feed
 * until a section holding 日剧 is laid out, and checks that tapping the clip card 雨の日の約束 starts
 * VideoDetailActivity with video_id "101".
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the 配音 tab's dub home feed, loaded from the backend, opens a clip page */
@RunWith(RobolectricTestRunner.class)
public class DubFragmentTest {

    @Test
    public void feedShowsSectionsAndOpensClip() {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built so the feed loads for a logged-in user.
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // the section of the dub type 日剧 holds the seeded clip 101: tapping its card opens the clip page
        RecyclerView feed = index.findViewById(R.id.rcv);
        // A one-slot array because the lambda below can only capture effectively final locals.
        View[] section = new View[1];
        // Only laid-out rows are children of the RecyclerView, so each pass checks the attached
        // rows, then scrolls 300 px to bring more in. The last matching row is kept.
        Ui.until(() -> {
            for (int i = 0; i < feed.getChildCount(); i++) {
                if (Ui.find(feed.getChildAt(i), "日剧") != null) {
                    section[0] = feed.getChildAt(i);
                }
            }
            feed.scrollBy(0, 300);
            return section[0] != null;
        });
        Ui.tap(section[0], "雨の日の約束");
        assertEquals("101", Ui.started(VideoDetailActivity.class).getStringExtra("video_id"));
    }
}
