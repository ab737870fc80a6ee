package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BountyDetailActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** job 23: my bounty shows its balance; I enter the account it is paid into and withdraw part of it */
    @Test
    public void withdrawPartOfTheBounty() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        Map<String, Object> user = server.store.find("users", "userId", me.get("userId"));
        user.put("rewardBalance", 50);

        BountyDetailActivity bounty = Robolectric.buildActivity(BountyDetailActivity.class,
                new Intent(app, BountyDetailActivity.class)).setup().get();
        TextView balance = bounty.findViewById(R.id.tv_price);
        Ui.until(() -> "50.00".contentEquals(balance.getText())); // the layout shows 0.00 (and an enabled button) until the answer
        assertEquals("50.00", balance.getText().toString());
        bounty.findViewById(R.id.tv_submit).performClick();
        BountyDrawApplyActivity draw = Ui.next(BountyDrawApplyActivity.class);
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) != null);
        ((EditText) draw.findViewById(R.id.edt_number_name)).setText("测试用户");
        ((EditText) draw.findViewById(R.id.edt_ali_number)).setText("test@example.com");
        draw.findViewById(R.id.tv_ok).performClick();
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) == null);

        EditText amount = draw.findViewById(R.id.edt_draw_money);
        amount.setText("5");
        assertFalse(draw.findViewById(R.id.tv_submit).isEnabled()); // under 10 yuan
        amount.setText("20");
        draw.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 确认
        Ui.until(() -> Integer.valueOf(30).equals(user.get("rewardBalance")));
        assertEquals("test@example.com", server.store.find("cashAccount", "createId", me.get("userId")).get("cashAccount"));
    }

    /** nothing can be drawn before the payee account is entered, and an amount over the balance is cut to the balance */
    @Test
    public void drawNeedsAnAccountAndStaysWithinTheBalance() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        server.store.find("users", "userId", me.get("userId")).put("rewardBalance", 50);
        server.store.table("cashAccount").removeIf(a -> me.get("userId").equals(a.get("createId")));

        BountyDrawApplyActivity draw = Robolectric.buildActivity(BountyDrawApplyActivity.class,
                new Intent(app, BountyDrawApplyActivity.class)).setup().get();
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) != null);
        EditText amount = draw.findViewById(R.id.edt_draw_money);
        amount.setText("20");
        assertFalse(draw.findViewById(R.id.tv_submit).isEnabled());

        ((EditText) draw.findViewById(R.id.edt_number_name)).setText("测试用户");
        ((EditText) draw.findViewById(R.id.edt_ali_number)).setText("test@example.com");
        draw.findViewById(R.id.tv_ok).performClick();
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) == null);
        amount.setText("80");
        assertEquals("50.0", amount.getText().toString());
        assertTrue(draw.findViewById(R.id.tv_submit).isEnabled());
    }
}
