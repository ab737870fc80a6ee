/*
 * Robolectric tests for clip search and for the material centre. The search tests type a word,
 * press Enter, and check the detail intent and the history, both remembered and cleared. The
 * centre tests build the centre, find its album or clip list through the fragment manager, tap
 * rows, and compare the started intents with ids read from the server store. Other centre tests
 * open it with type and labelId extras and check the filter label and the filtered list. The list
 * helper returns the rcv view inside the first fragment of the class asked for.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.AlbumMaterialCenterFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.VideoMaterialCenterFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * searching clips by a word lists the matching clip, opens its page, and keeps the word in the history; the
 * material centre lists the albums (of the label picked) and the clips
 */
@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    /**
     * Every search test builds a fresh activity, so the history seen later must come from storage,
     * not from the previous page.
     */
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
        // The result row is tapped by its clip name; the started detail intent must carry video_id
        // 101.
        Ui.tap(search.findViewById(R.id.rcv), "雨の日の約束");
        assertEquals("101", Ui.started(VideoDetailActivity.class).getStringExtra("video_id"));

        // A second page lists the word in its history, so the earlier search was saved.
        SearchVideoActivity again = open();
        Ui.until(() -> Ui.find(again.findViewById(R.id.lsv_history), "雨の日") != null);
    }

    /** a cleared history stays empty when the box is emptied again */
    @Test
    public void clearedHistoryStaysEmpty() {
        SettingUtil.saveUserInfo(RuntimeEnvironment.getApplication(), Backend.loginTestUser());
        SearchVideoActivity search = open();
        EditText word = search.findViewById(R.id.et_search);
        word.setText("雨の日");
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Emptying the box brings the history list back, which now holds the word.
        word.setText("");
        View history = search.findViewById(R.id.lsv_history);
        Ui.until(() -> Ui.find(history, "雨の日") != null);
        Ui.tap(history, "清除搜索历史");
        // Typing and then emptying again makes the page rebuild the history. Waiting for the clear
        // row proves the list was redrawn before checking that the word is gone.
        word.setText("雨");
        word.setText("");
        Ui.until(() -> Ui.find(history, "清除搜索历史") != null);
        Ui.onScreen(history); // laid out
        assertNull(Ui.find(history, "雨の日"));
    }

    @Test
    public void materialCentreListsAlbumsAndClips() {
        // No extras are given, so the centre opens on its default, the album list.
        BaseVideoSearchActivity centre = Robolectric.buildActivity(BaseVideoSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseVideoSearchActivity.class)).setup().get();
        RecyclerView albums = Rows.loaded(list(centre, AlbumMaterialCenterFragment.class));
        Ui.tap(albums, "初级配音合集");
        SpecialVideoActivity album = Ui.next(SpecialVideoActivity.class);
        // The album page gets the set's id as a string in SPECIAL_ID.
        assertEquals(String.valueOf(Backend.start().store.find("videoSet", "setName", "初级配音合集").get("setId")),
                album.getIntent().getStringExtra("SPECIAL_ID"));
        // the album's page: its header and its four clips, not a clip of no album
        RecyclerView clips = album.findViewById(R.id.rcv_album);
        // One item is the header alone, so waiting for more than one waits for the clips. Five is
        // then the header plus four clips.
        Ui.until(() -> clips.getAdapter().getItemCount() > 1);
        assertEquals(5, clips.getAdapter().getItemCount());
        // no clip of the album is labelled 热血
        Ui.tap(albums, "热血");
        // After the 热血 tap, the album list must empty: getDataCount counts data rows only.
        Ui.until(() -> ((RcvBaseAdapter<?>) albums.getAdapter()).getDataCount() == 0);

        // Switches the centre to its clip list before the clip fragment is searched.
        centre.findViewById(R.id.iv_video_material).performClick();
        Ui.tap(Rows.loaded(list(centre, VideoMaterialCenterFragment.class)), "夏日的约定");
        assertEquals(String.valueOf(Backend.start().store.find("video", "videoName", "夏日的约定").get("videoId")),
                Ui.started(VideoDetailActivity.class).getStringExtra("video_id"));
    }

    /** a labelled section's "more" on the dub page opens the material centre on its label; the filter bar names it */
    @Test
    public void materialCentreOpenedOnALabelNamesIt() {
        // The label id is read from the store and passed as a string extra.
        Object hot = Backend.start().store.find("label", "labelName", "热血").get("labelId");
        BaseVideoSearchActivity centre = Robolectric.buildActivity(BaseVideoSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseVideoSearchActivity.class)
                        .putExtra("type", "set").putExtra("labelId", String.valueOf(hot))).setup().get();
        RecyclerView albums = list(centre, AlbumMaterialCenterFragment.class);
        Ui.until(() -> albums.getAdapter() != null);
        // The filter bar holding tv_dub_label sits two parents above the list.
        View page = (View) albums.getParent().getParent();
        assertEquals("热血", ((TextView) page.findViewById(R.id.tv_dub_label)).getText().toString());
    }

    /** opened on the clips with a label, the material centre lists only that label's clips: none is labelled 热血 */
    @Test
    public void clipsOpenedOnALabelAreOfThatLabel() {
        Object hot = Backend.start().store.find("label", "labelName", "热血").get("labelId");
        BaseVideoSearchActivity centre = Robolectric.buildActivity(BaseVideoSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseVideoSearchActivity.class)
                        .putExtra("type", "video").putExtra("labelId", String.valueOf(hot))).setup().get();
        RecyclerView clips = list(centre, VideoMaterialCenterFragment.class);
        Ui.until(() -> clips.getAdapter() != null);
        // Zero data rows: the list is filtered by the 热血 label, and no clip carries it.
        assertEquals(0, ((RcvBaseAdapter<?>) clips.getAdapter()).getDataCount());
    }

    private static RecyclerView list(BaseVideoSearchActivity centre, Class<? extends Fragment> page) {
        // Returns the first fragment of the class asked for, and fails with that class's name if
        // the centre has none.
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.rcv);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }
}
