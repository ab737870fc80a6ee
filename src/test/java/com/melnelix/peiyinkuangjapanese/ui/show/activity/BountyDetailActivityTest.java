package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.BountyDetailIncomeFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.BountyDetailSpendFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Seed;
import backend.StandInServer;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BountyDetailActivityTest {

    /**
     * the backend runs before any activity or HTTP call in this class.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * a friend's like on my share page earns the bounty; my bounty shows its balance and 赏金明细 the like's
     * record; I enter the account it is paid into and withdraw part of it
     */
    @Test
    public void withdrawPartOfTheBounty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        Map<String, Object> user = server.store.find("users", "userId", me.get("userId"));
        // the balance starts at 50 so that the like's bonus and the withdrawal give known totals:
        // 50 + 1 = 51, and 51 - 20 = 31.
        user.put("rewardBalance", 50);
        // a share page for dub 501 owned by me; its logId forms the page URL that is liked.
        Map<String, Object> page = server.store.insert("shareDub", "logId", Seed.rec("dubId", 501, "createId", me.get("userId"),
                "userName", me.get("userName"), "templatePath", "/images/share1.png"));
        // the liker is a new account, so it counts as a friend's like on my page.
        like("https://dubapp.example/vshow/dub/shareDub/" + page.get("logId"), Accounts.newUser("点赞好友"));
        server.store.remove("shareDub", page); // ShareToMakeMoneyDetailActivityTest's share test shares the first page there is

        BountyDetailActivity bounty = Robolectric.buildActivity(BountyDetailActivity.class,
                new Intent(app, BountyDetailActivity.class)).setup().get();
        TextView balance = bounty.findViewById(R.id.tv_price);
        Ui.until(() -> "51.00".contentEquals(balance.getText())); // the layout shows 0.00 (and an enabled button) until the answer
        assertEquals("51.00", balance.getText().toString()); // the like's 1 yuan (seed/community.json) added
        bounty.findViewById(R.id.cb_check).performClick(); // 赏金明细
        // 赏金明细 opens the account detail screen, and its income fragment's list is read.
        RecyclerView income = Pages.listOf(Ui.next(BountyAccountDetailActivity.class), BountyDetailIncomeFragment.class, R.id.rcv);
        // the newest income row is the like's 1-yuan record.
        assertEquals("+1.0元", ((TextView) Pages.row(income, 0, R.id.tv_state)).getText().toString());
        bounty.findViewById(R.id.tv_submit).performClick();
        BountyDrawApplyActivity draw = Ui.next(BountyDrawApplyActivity.class);
        // the payee-account form appears only because this user has no account yet.
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) != null);
        ((EditText) draw.findViewById(R.id.edt_number_name)).setText("测试用户");
        ((EditText) draw.findViewById(R.id.edt_ali_number)).setText("test@example.com");
        // submitting the form saves the account, after which the form's fields leave the screen.
        draw.findViewById(R.id.tv_ok).performClick();
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) == null);

        EditText amount = draw.findViewById(R.id.edt_draw_money);
        amount.setText("5");
        assertFalse(draw.findViewById(R.id.tv_submit).isEnabled()); // under 10 yuan
        // 20 is at least the 10-yuan minimum and within the 51 balance, so the button is enabled.
        amount.setText("20");
        draw.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 确认
        // the server keeps the balance as an Integer, so the comparison uses Integer.valueOf(31).
        Ui.until(() -> Integer.valueOf(31).equals(user.get("rewardBalance")));
        // the account typed above is the one stored in cashAccount for me.
        assertEquals("test@example.com", server.store.find("cashAccount", "createId", me.get("userId")).get("cashAccount"));
    }

    /**
     * 提现明细 opened once the login has run out asks for a login and drops its loading view; logged in again in that
     * window, a pull on the list shows the user's withdrawals: none yet
     */
    @Test
    public void drawRecordsPulledAfterALoginInTheirWindow() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("提现明细");
        Map<String, Object> me = Accounts.login(app, user);
        // expiring the token makes the next requests fail as logged out, which brings up the login
        // popup.
        Backend.expire((String) me.get("userToken"));
        BountyAccountDetailActivity detail = Robolectric.buildActivity(BountyAccountDetailActivity.class,
                new Intent(app, BountyAccountDetailActivity.class)).setup().get();
        Ui.until(() -> shadowOf(app).getLatestPopupWindow() instanceof LoginPopupWindow); // 赏金明细's
        // the first popup is kept, so that the spend tab's own login popup can be told apart from
        // it.
        PopupWindow incomeLogin = shadowOf(app).getLatestPopupWindow();
        ((ViewPager) detail.findViewById(R.id.vp)).setCurrentItem(1); // 提现明细
        Ui.until(() -> shadowOf(app).getLatestPopupWindow() != incomeLogin);
        View spend = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BountyDetailSpendFragment).findFirst().get().requireView();
        assertEquals(2, ((ViewGroup) spend).getChildCount()); // the list and its empty note: the loading view is gone

        View login = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) login.findViewById(R.id.edName)).setText((String) user.get("phone"));
        ((EditText) login.findViewById(R.id.edPass)).setText(Accounts.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_user_agreement)).setChecked(true);
        login.findViewById(R.id.btn_submit).performClick();
        // a token different from the expired one shows the new login has been saved.
        Ui.until(() -> !me.get("userToken").equals(SettingUtil.getUserToken()));

        TwinklingRefreshLayout refresh = spend.findViewById(R.id.refreshLayout);
        // the pull makes the spend list request again, now with the new token.
        refresh.startRefresh();
        RecyclerView records = spend.findViewById(R.id.rcv);
        Ui.until(() -> records.getAdapter() != null);
        assertEquals(0, records.getAdapter().getItemCount());
        // with the answer in, the refresh has ended and the list is empty for a new user.
        assertFalse(refresh.isRefreshing());
    }

    /** likes the share page as its form does: the form's action, posted with the liker's phone and password */
    private static void like(String pageUrl, Map<String, Object> liker) throws Exception {
        // the app's own OkHttp client is used, so the request is sent the way the app sends its
        // requests.
        OkHttpClient http = OkHttpUtils.getInstance().getOkHttpClient();
        Matcher action;
        try (Response r = http.newCall(new Request.Builder().url(pageUrl).build()).execute()) {
            // the body is read inside the try, because the response is closed when the block ends.
            action = Pattern.compile("action=\"([^\"]+)\"").matcher(r.body().string());
        }
        // find must succeed before group can be read; it fails if the page has no form action.
        assertTrue(action.find());
        FormBody form = new FormBody.Builder().add("phone", (String) liker.get("phone")).add("password", Accounts.PASSWORD).build();
        // the action may be relative, so it is resolved against the page's URL before the post.
        try (Response r = http.newCall(new Request.Builder().url(HttpUrl.get(pageUrl).resolve(action.group(1))).post(form).build()).execute()) {
            assertTrue(r.body().string().contains("点赞成功"));
        }
    }

    /** nothing can be drawn before the payee account is entered, and an amount over the balance is cut to the balance */
    @Test
    public void drawNeedsAnAccountAndStaysWithinTheBalance() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // a balance of 50 gives the cap that the amount field is checked against below.
        server.store.find("users", "userId", me.get("userId")).put("rewardBalance", 50);
        // removing the user's cash accounts makes the draw screen show the payee-account form.
        server.store.table("cashAccount").removeIf(a -> me.get("userId").equals(a.get("createId")));

        BountyDrawApplyActivity draw = Robolectric.buildActivity(BountyDrawApplyActivity.class,
                new Intent(app, BountyDrawApplyActivity.class)).setup().get();
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) != null);
        EditText amount = draw.findViewById(R.id.edt_draw_money);
        amount.setText("20");
        // without a payee account, a valid amount still leaves the button disabled.
        assertFalse(draw.findViewById(R.id.tv_submit).isEnabled());

        ((EditText) draw.findViewById(R.id.edt_number_name)).setText("测试用户");
        ((EditText) draw.findViewById(R.id.edt_ali_number)).setText("test@example.com");
        draw.findViewById(R.id.tv_ok).performClick();
        Ui.until(() -> draw.findViewById(R.id.edt_ali_number) == null);
        amount.setText("80");
        // 80 is over the balance of 50, so the field is rewritten to the balance, formatted as
        // "50.0".
        assertEquals("50.0", amount.getText().toString());
        assertTrue(draw.findViewById(R.id.tv_submit).isEnabled());
    }
}
