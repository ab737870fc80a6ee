package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.HotDubToTopRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.AuditDubWorksListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.HotDubToTopListFragment;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuditDubWorksListActivityTest {

    /**
     * starting the backend before any activity is built means the tests' first requests already
     * have a server.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        // every media source gets a MediaInfo of 6000 ms with no preparation delay, so dub
        // previews can prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** with the audit privilege I open a dub waiting for the hot list and pass it */
    @Test
    public void passAHotDubWithTheAuditPrivilege() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        // the audit privilege is a value in the user's own SPUtils store, keyed by the userId; "0"
        // grants it here.
        SPUtils.getInstance(me.get("userId").toString()).put("auditDubPermit", "0");
        StandInServer server = Backend.start();

        AuditDubWorksListActivity list = Robolectric.buildActivity(AuditDubWorksListActivity.class,
                new Intent(app, AuditDubWorksListActivity.class).putExtra("type", AuditDubWorksListActivity.TYPE_AUDIT))
                .setup().get();
        // the list is the RecyclerView inside the activity's AuditDubWorksListFragment.
        RecyclerView waiting = Pages.listOf(list, AuditDubWorksListFragment.class, R.id.rcv);
        Shown.rows(waiting, 3); // two dubs a line
        // clicking the first row starts the review screen, and its intent carries the auditId that
        // is used below.
        Pages.row(waiting, 0, 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        String auditId = open.getStringExtra("auditId");
        Map<String, Object> dub = server.store.find("dub", "dubId", auditId);
        // the waiting dub is created by another user, since one's own dub is not audited by
        // oneself here.
        assertTrue(!String.valueOf(dub.get("createId")).equals(me.get("userId").toString()));

        // the intent the list started is built here directly, so the review screen opens with the
        // same extras.
        AuditDubWorksActivity audit = Robolectric.buildActivity(AuditDubWorksActivity.class, open).setup().get();
        // the audit buttons are shown only once the dub's data has loaded.
        Ui.until(() -> audit.findViewById(R.id.ll_audit).getVisibility() == View.VISIBLE);
        audit.findViewById(R.id.tv_approval).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确认"
        Ui.until(() -> !server.store.where("dubAudit", Map.of("auditId", auditId)).isEmpty());
        // auditStatus "0" is a pass.
        assertEquals("0", String.valueOf(server.store.where("dubAudit", Map.of("auditId", auditId)).get(0).get("auditStatus")));
    }

    /** a rejection carries the reason picked from the server's list, and the screen shows it as rejected */
    @Test
    public void rejectAHotDubWithAReason() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // picks the first dub that is neither mine nor yet audited; get throws if the seed has
        // none left, for example after earlier tests used them up.
        String auditId = server.store.all("dub").stream()
                .filter(d -> !String.valueOf(d.get("createId")).equals(me.get("userId").toString()))
                .map(d -> d.get("dubId").toString())
                .filter(id -> server.store.where("dubAudit", Map.of("auditId", id)).isEmpty()).findFirst().get();

        AuditDubWorksActivity audit = Robolectric.buildActivity(AuditDubWorksActivity.class,
                new Intent(app, AuditDubWorksActivity.class).putExtra("auditId", auditId)).setup().get();
        Ui.until(() -> audit.findViewById(R.id.ll_audit).getVisibility() == View.VISIBLE);
        audit.findViewById(R.id.tv_reject).performClick();
        // rejecting opens a popup that lists the server's reasons; the first row's reason is the
        // one checked below.
        RecyclerView reasons = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rcv);
        Pages.row(reasons, 0, 0).performClick();
        // the audited state becomes visible after the server's answer, so the stored row exists by
        // then.
        Ui.until(() -> audit.findViewById(R.id.ll_audit_ready).getVisibility() == View.VISIBLE);
        Map<String, Object> result = server.store.where("dubAudit", Map.of("auditId", auditId)).get(0);
        assertEquals("1", String.valueOf(result.get("auditStatus")));
        assertEquals("画面或声音不清晰", result.get("rejectDesc"));
        assertEquals("驳回", ((TextView) audit.findViewById(R.id.tv_audit_result)).getText().toString());
    }

    /** with the pin privilege I preview a hot dub and pin it; it leaves the list of dubs still to pin */
    @Test
    public void pinAHotDub() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();

        AuditDubWorksListActivity list = Robolectric.buildActivity(AuditDubWorksListActivity.class,
                new Intent(app, AuditDubWorksListActivity.class).putExtra("type", AuditDubWorksListActivity.TYPE_TOP))
                .setup().get();
        RecyclerView hot = Pages.listOf(list, HotDubToTopListFragment.class, R.id.rcv);
        HotDubToTopRcvAdapter adapter = (HotDubToTopRcvAdapter) hot.getAdapter();
        // the size before the pin is compared with the size after, which must be exactly one less.
        int before = adapter.getData().size();
        Object dubId = adapter.getData().get(0).get("dubId");
        Pages.row(hot, 0, 0).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_dub_join).performClick(); // 置顶此作品
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 确定
        Ui.until(() -> adapter.getData().size() == before - 1);
        // has checks for a topDub row linking me to this dub.
        assertTrue(server.store.has("topDub", me.get("userId"), dubId));
    }
}
