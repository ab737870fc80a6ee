/*
 * Checks the level page of a fresh user, reached through the 我的 tab: the level name, the dub count
 * against the next level's target, three privileges of which only the first is unlocked, what an
 * unlocked and a locked privilege do, and the link to the how-to-level-up page. The user is then
 * given enough dubs and likes to reach Lv2, and the page is opened again to see the new level. A
 * second test writes a rules picture as wide as the screen into the backend's files and checks
 * that the how-to page sizes it to the screen width and can draw it.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Media;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelPrivilegesActivityTest {

    /** my level's name, my counts against the next level, the privileges (only Lv1's unlocked), an unlocked one opened and a locked one not, and how to level up */
    @Test
    public void showsLevelAndOpensOnlyUnlockedPrivileges() {
        Application app = RuntimeEnvironment.getApplication();
        // A new user has no dubs, so the page must show Lv1 and a dub count of 0.
        Map<String, Object> user = Accounts.newUser("等级用户");
        Accounts.login(app, user);
        LevelPrivilegesActivity level = openLevel();
        RecyclerView privileges = level.findViewById(R.id.rcv);

        assertEquals("Lv1 配音新人", ((TextView) level.findViewById(R.id.tv_level_name)).getText().toString());
        assertEquals("配音作品：0", ((TextView) level.findViewById(R.id.tv_level_dub_count)).getText().toString());
        assertEquals("10", ((TextView) level.findViewById(R.id.tv_dub_count_next_level)).getText().toString());
        // Three privileges: row 0 unlocked at Lv1, row 1 unlocked from Lv2, row 2 locked.
        assertEquals(3, privileges.getAdapter().getItemCount());
        View group = Rows.bound(privileges, 0).itemView;
        assertEquals("创建群组", ((TextView) group.findViewById(R.id.tv_privileges_name)).getText().toString());
        assertEquals(View.GONE, group.findViewById(R.id.iv_privileges_lock).getVisibility());
        assertEquals(View.VISIBLE, Rows.bound(privileges, 2).itemView.findViewById(R.id.iv_privileges_lock).getVisibility());

        group.performClick();
        // The next activity may be started after the click returns, so the test waits for one
        // before checking its class.
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Ui.started(GroupCreateActivity.class);
        level.findViewById(R.id.ll_level_ruse).performClick();
        Ui.started(HowToUpLevelActivity.class);
        // a locked privilege says what it gives and opens nothing
        Rows.bound(privileges, 2).itemView.performClick();
        // A locked privilege only shows a toast saying what it gives; no activity is started.
        assertEquals("申请成为优质创作者", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // 12 dubs with 36 likes reach Lv2 (10 dubs, 20 likes): its name, the next level's target, 配音推荐 unlocked
        Accounts.dubs(user, 12, 3);
        // A new page is opened through the 我的 tab so the level is fetched again after the new
        // dubs.
        LevelPrivilegesActivity up = openLevel();
        RecyclerView upPrivileges = up.findViewById(R.id.rcv);
        assertEquals("Lv2 配音学徒", ((TextView) up.findViewById(R.id.tv_level_name)).getText().toString());
        assertEquals("50", ((TextView) up.findViewById(R.id.tv_dub_count_next_level)).getText().toString());
        assertEquals(View.GONE, Rows.bound(upPrivileges, 1).itemView.findViewById(R.id.iv_privileges_lock).getVisibility());
    }

    /** the level rules picture, as wide as the screen, is shown and drawn */
    @Test
    public void levelRulesAsWideAsTheScreenAreDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Written at the path under the server's files that the how-to page loads, twice as tall
        // as it is wide.
        File rules = new File(Backend.start().files, "images/levelIcon/level_rule.png");
        rules.getParentFile().mkdirs();
        Files.write(rules.toPath(), Media.png(width, width * 2, 0xFF3366CC));
        try {
            HowToUpLevelActivity how = Robolectric.buildActivity(HowToUpLevelActivity.class,
                    HowToUpLevelActivity.getJumpIntent(app)).setup().get();
            ImageView picture = how.findViewById(R.id.iv);
            // The page sets the picture's width to the screen width once it has loaded; drawing it
            // into a bitmap of the same size must then not fail.
            Ui.until(() -> picture.getLayoutParams().width == width);
            picture.draw(new Canvas(Bitmap.createBitmap(width, width * 2, Bitmap.Config.ARGB_8888)));
        } finally {
            // Deleted in finally so the picture is gone even when the wait or the draw fails.
            rules.delete();
        }
    }

    /** 我的 tab, once its answer is in, then 等级特权 with its privileges */
    private static LevelPrivilegesActivity openLevel() {
        IndexActivity me = Accounts.meTab();
        TextView points = me.findViewById(R.id.tv_integral_count);
        // A points count of "100" shows the 我的 tab has received its answer, and with it the level
        // name, so tapping 等级特权 now opens the page with current data.
        Ui.until(() -> "100".equals(points.getText().toString())); // the 我的 tab has its answer, the level's name with it
        Ui.tap(me, "等级特权");
        LevelPrivilegesActivity level = Ui.next(LevelPrivilegesActivity.class);
        RecyclerView privileges = level.findViewById(R.id.rcv);
        // The privilege list is checked only once its adapter is set.
        Ui.until(() -> privileges.getAdapter() != null);
        return level;
    }
}
