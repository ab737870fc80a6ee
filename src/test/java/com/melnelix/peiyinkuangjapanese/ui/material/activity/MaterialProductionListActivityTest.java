/*
 * Exercises the material screens: the list of my materials, the video cut screen, the rejection
 * popup of ReviewResultActivity, and the full path from a chosen video to an uploaded material.
 * The video tests write a 64-byte file of zeros to the cache and register a video/avc track for
 * its path with the shadow media extractor. The shadow media player reports 20 s for any source,
 * so the crop screen has a length to work with. mine() finds the MyMaterialFragment whose view
 * exists, and list() returns its R.id.rcv laid out so that view holders can be fetched. Three
 * tests start the backend themselves; aRejectKeepsItsReasons does not.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.MyMaterialFragment;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialEntity;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.fragment.app.Fragment;

import backend.Media;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialProductionListActivityTest {

    private static RecyclerView list(View root) {
        return Rows.loaded(root.findViewById(R.id.rcv));
    }

    /**
     * The pager may hold a MyMaterialFragment whose view is not created yet. Only one with a view
     * is returned, so null means the second tab is not built.
     */
    private static MyMaterialFragment mine(MaterialProductionListActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMaterialFragment && f.getView() != null) {
                return (MyMaterialFragment) f;
            }
        }
        return null;
    }

    /** my materials: the second tab lists the materials I made, with their roles, and opens the dubbing video */
    @Test
    public void myMaterialsListed() {
        Backend.start();
        SettingUtil.saveUserInfo(RuntimeEnvironment.getApplication(), Backend.loginTestUser());
        MaterialProductionListActivity a = Robolectric.buildActivity(MaterialProductionListActivity.class).setup().get();
        ((ViewPager2) a.findViewById(R.id.vp)).setCurrentItem(1, false);
        // Calls mine() afresh on each poll, until the fragment exists and its list has an adapter.
        Ui.until(() -> mine(a) != null && ((RecyclerView) mine(a).requireView().findViewById(R.id.rcv)).getAdapter() != null);
        RecyclerView rcv = list(mine(a).requireView());
        // Exactly one material belongs to the logged-in test user.
        assertEquals(1, rcv.getAdapter().getItemCount());
        View row = rcv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("雨の日の約束（我的素材）", ((TextView) row.findViewById(R.id.tv_title_name)).getText().toString());
        // Two roles, one per line, each showing its name and sex in brackets.
        assertEquals("角色：美咲（女）\n角色：健太（男）", ((TextView) row.findViewById(R.id.tv_role)).getText().toString());

        row.performClick();
        Intent open = Ui.started(VideoDetailActivity.class);
    }

    /** make: on a 20 s video the cut can be as short as 15 s: the left handle pushed onto the right one starts it at 0:05 */
    @Test
    public void shortestCutOfAShortVideoIsFifteenSeconds() throws Exception {
        Backend.start();
        SettingUtil.saveUserInfo(RuntimeEnvironment.getApplication(), Backend.loginTestUser());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.mp4");
        // Only the file's path and existence matter here. The 20 s length and the video track come
        // from the media shadows, not from the file's bytes.
        Files.write(video.toPath(), new byte[64]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256]);
        MaterialVideoCropActivity crop = Robolectric.buildActivity(MaterialVideoCropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaterialVideoCropActivity.class)
                        .putExtra("videoPath", video.getAbsolutePath())).setup().get();
        View handles = crop.findViewById(R.id.scv);
        TextView start = crop.findViewById(R.id.tv_star_time);
        // Polls until the handle view has a width and accepts a down event at x 30, near its left
        // end.
        Ui.until(() -> handles.getWidth() > 0 && handles.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 10)));
        // The left handle is dragged to 10 px from the right edge, onto the right handle. With a
        // 15 s minimum cut on a 20 s video, the start becomes 20 − 15 = 5 s, shown as 00:05.
        handles.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, handles.getWidth() - 10, 10));
        handles.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, handles.getWidth() - 10, 10));
        assertEquals("00:05", start.getText().toString());
    }

    /** review: a reject with reasons 2 and 4 ticked stores both reasons for the element and marks it rejected */
    @Test
    public void aRejectKeepsItsReasons() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The name, the element id e1 and the id s1 go into the intent. The keys checked below are
        // built from e1 and s1.
        Intent open = ReviewResultActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "雨の日", "e1",
                "https://media.example/Video/grammar/lesson1.mp4", "s1");
        ReviewResultActivity review = Robolectric.buildActivity(ReviewResultActivity.class, open).setup().get();
        review.findViewById(R.id.tv_reject).performClick();
        View reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        reasons.findViewById(R.id.ll_report2).performClick();
        reasons.findViewById(R.id.ll_report4).performClick();
        reasons.findViewById(R.id.tv_submit).performClick();
        // state_e1 must become "1". reject_s1 must hold a JSON array with one object per ticked
        // reason, each giving its type and the element name.
        assertEquals("1", SPUtils.getParam(review, "state_e1", ""));
        assertEquals("[{\"type\":2,\"elementName\":\"雨の日\"},{\"type\":4,\"elementName\":\"雨の日\"}]",
                SPUtils.getParam(review, "reject_s1", ""));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position vary.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * make: a chosen video is named, described and cut, and the cut opens in the lines-and-roles editor, which
     * wants lines before upload and a timbre for each role; with a role, its timbre and a line it goes up with a cover,
     * and my materials list it as under review, the role's timbre kept
     */
    @Test
    public void cropAVideoForAMaterial() throws Exception {
        StandInServer server = Backend.start();
        // A new user, so that looking up elements by createId later finds only this test's upload.
        Map<String, Object> user = Accounts.newUser("素材用户");
        Accounts.login(RuntimeEnvironment.getApplication(), user);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[64]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), format, new byte[256]);

        MaterialVideoCropActivity crop = Robolectric.buildActivity(MaterialVideoCropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaterialVideoCropActivity.class)
                        .putExtra("videoPath", video.getAbsolutePath())).setup().get();
        // The title and the description are each typed into a dialog that their field opens, and
        // the dialog's tv_send commits the text.
        crop.findViewById(R.id.edt_input_title).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et)).setText("雨の日");
        name.findViewById(R.id.tv_send).performClick();
        crop.findViewById(R.id.edt_input_desc).performClick();
        Dialog desc = ShadowDialog.getLatestDialog();
        ((EditText) desc.findViewById(R.id.et)).setText("两人对话");
        desc.findViewById(R.id.tv_send).performClick();

        // tv_todo starts the cut. The next activity is polled for, since it may start after the
        // tap returns.
        crop.findViewById(R.id.tv_todo).performClick();
        Intent[] next = new Intent[1];
        Ui.until(() -> (next[0] = shadowOf(crop).getNextStartedActivity()) != null);
        assertEquals(MaterialSubtitleRoleEditActivity.class.getName(), next[0].getComponent().getClassName());
        MaterialEntity entity = next[0].getParcelableExtra("materialEntity");
        assertEquals("雨の日", entity.getElementName());
        // The entity carries the path of the cut video, which must be a non-empty file.
        assertTrue(new File(entity.getVideoPath()).length() > 0);

        MaterialSubtitleRoleEditActivity edit = Robolectric.buildActivity(MaterialSubtitleRoleEditActivity.class, next[0]).setup().get();
        // Pressing tv_todo before any line exists must only show the toast that asks for lines
        // first.
        edit.findViewById(R.id.tv_todo).performClick();
        assertEquals("请先添加台词!", ShadowToast.getTextOfLatestToast());

        // a role is named in the role dialog, and wants a timbre before it is taken
        edit.findViewById(R.id.tv_add_role).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        RecyclerView roleList = roles.findViewById(R.id.rcv_role_list);
        // The dialog's list is measured and laid out by hand, so that row 0's view holder exists
        // for typing the role name.
        roleList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        roleList.layout(0, 0, 1080, 2000);
        ((EditText) roleList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_role_name)).setText("美咲");
        // Finishing a named role that has no timbre must be refused with the timbre toast.
        roles.findViewById(R.id.tv_finish).performClick();
        assertEquals("请添加角色音色!", ShadowToast.getTextOfLatestToast());

        // its timbre: a voice and its decoration picked in the timbre list
        Rows.bound(roleList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcv_timber), 0).itemView.performClick();
        View timbre = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView timbres = timbre.findViewById(R.id.rcv_timbre);
        Ui.until(() -> timbres.getAdapter() != null);
        // The first voice and the first decoration are picked. The stored role later shows them as
        // timberId 1 and bedeckId 951.
        Rows.bound(timbres, 0).itemView.performClick();
        Rows.bound(timbre.findViewById(R.id.rcv_decorate), 0).itemView.performClick();
        timbre.findViewById(R.id.tv_ok).performClick();
        // After OK, the role dialog must again be the latest dialog and be showing before
        // tv_finish is pressed.
        Ui.until(() -> ShadowDialog.getLatestDialog() == roles && roles.isShowing());
        roles.findViewById(R.id.tv_finish).performClick();

        // a line for the role, then the upload with a cover from the phone
        edit.findViewById(R.id.tv_add_subtitle_role).performClick();
        ((EditText) edit.findViewById(R.id.edt_role_subtitle)).setText("また明日ね");
        edit.findViewById(R.id.tv_todo).performClick(); // 完成
        edit.findViewById(R.id.tv_todo).performClick(); // 上传素材
        // Upload opens a source popup, and its local choice starts an image picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_upload_from_local).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), Media.make("/images/cover.png"));
        ImageItem image = new ImageItem();
        image.path = cover.getPath();
        // The picker's answer is fed back by hand with request code 1004, and the picked image
        // goes in extra_result_items.
        shadowOf(edit).receiveResult(pick.intent, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(image))));
        Ui.tapInDialog("提交");
        // The upload counts as done once the store holds an element made by this user.
        Ui.until(() -> !server.store.where("element", Map.of("createId", user.get("userId"))).isEmpty());
        Map<String, Object> made = server.store.where("element", Map.of("createId", user.get("userId"))).get(0);
        // The element is removed in finally, so later tests see no extra material even when an
        // assertion fails.
        try {
            // The element's rules list holds the roles, and the first role's timbers keep the
            // timbre that was picked.
            Map<?, ?> role = (Map<?, ?>) ((List<?>) made.get("rules")).get(0);
            Map<?, ?> kept = (Map<?, ?>) ((List<?>) role.get("timbers")).get(0);
            assertEquals("1", String.valueOf(kept.get("timberId")));
            assertEquals("951", String.valueOf(kept.get("bedeckId")));

            MaterialProductionListActivity a = Robolectric.buildActivity(MaterialProductionListActivity.class).setup().get();
            ((ViewPager2) a.findViewById(R.id.vp)).setCurrentItem(1, false);
            Ui.until(() -> mine(a) != null && ((RecyclerView) mine(a).requireView().findViewById(R.id.rcv)).getAdapter() != null);
            View row = list(mine(a).requireView()).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("雨の日", ((TextView) row.findViewById(R.id.tv_title_name)).getText().toString());
            // The uploaded material must be listed in the 审核中 state.
            assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
            // its cover loads from where it went up (Universal Image Loader decodes to RGB_565; the rounded view keeps it as mBitmap)
            ImageView picture = row.findViewById(R.id.iv_picture);
            // 0xF8FCF8 keeps the top 5 bits of red and blue and the top 6 bits of green, and drops
            // alpha. These are the bits RGB_565 holds, so the source pixel and the decoded pixel
            // can compare equal.
            int colour = BitmapFactory.decodeFile(cover.getPath()).getPixel(0, 0) & 0xF8FCF8;
            // Polled until the bitmap shown in the view has the same masked first pixel as the
            // cover file.
            Ui.until(() -> (((Bitmap) ReflectionHelpers.getField(picture.getDrawable(), "mBitmap")).getPixel(0, 0) & 0xF8FCF8) == colour);
        } finally {
            server.store.remove("element", made);
        }
    }
}
