package com.melnelix.peiyinkuangjapanese.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.PaySuccessActivity;
import com.melnelix.peiyinkuangjapanese.ui.pay.huawei.HwPayProxyActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import backend.Api;
import backend.StandInServer;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** every checkout orders from the backend; billing answers unpaid, only a paid answer opens the success page */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private StandInServer server;
    private Application app;

    @Before
    public void login() {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        LoginUtil.saveUserInfo(app, Backend.loginTestUser(), true);
    }

    /** waits for the order that the pay button asks for and gives it */
    private Map<String, Object> newOrder(int before) {
        Ui.until(() -> server.store.all("orders").size() > before);
        List<Map<String, Object>> orders = server.store.all("orders");
        return orders.get(orders.size() - 1);
    }

    /** course page → buy → WeChat checkout; WeChat is absent, so the order stays unpaid until WeChat answers paid */
    @Test
    public void buyingACourseOpensTheSuccessPageOnlyWhenPaid() {
        CourseIntroduceActivity course = Robolectric.buildActivity(CourseIntroduceActivity.class,
                CourseIntroduceActivity.getJumpIntent(app, "501", false)).setup().get();
        Ui.until(() -> ((TextView) course.findViewById(R.id.tv_price)).getText().length() > 0); // the course has loaded
        course.findViewById(R.id.tv_buy_course).performClick();
        Intent checkout = Ui.started(WXPayEntryActivity.class);

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, checkout).setup().get();
        int before = server.store.all("orders").size();
        pay.findViewById(R.id.tv_pay_btn).performClick();
        assertEquals("0", newOrder(before).get("payState"));
        Ui.until(() -> "请确认您的微信是否正确安装".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        PayResp paid = new PayResp();
        paid.errCode = 0;
        pay.onResp(paid);
        Ui.started(PaySuccessActivity.class);
    }

    /** course package → buy → Alipay checkout; the Alipay stand-in answers unpaid and the page lets the user retry */
    @Test
    public void aPackageBoughtWithAlipayStaysUnpaid() {
        CourseVipDetailActivity vip = Robolectric.buildActivity(CourseVipDetailActivity.class).setup().get();
        Ui.until(() -> vip.findViewById(R.id.tv_to_buy).isShown());
        vip.findViewById(R.id.tv_to_buy).performClick();
        Intent checkout = Ui.started(WXPayEntryActivity.class);
        assertEquals(true, checkout.getBooleanExtra("combinationCourse", false));

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, checkout).setup().get();
        pay.findViewById(R.id.ll_ali_pay).performClick();
        int before = server.store.all("orders").size();
        pay.findViewById(R.id.tv_pay_btn).performClick();
        assertEquals("0", newOrder(before).get("payState"));
        Ui.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, pay.findViewById(R.id.tv_pay_btn).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** my points → buy → the first package, the statement agreed, Alipay → an unpaid points order */
    @Test
    public void buyingPointsNeedsTheStatementAndStaysUnpaid() {
        MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        points.findViewById(R.id.tv_buy_integral).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView pay = popup.getContentView().findViewById(R.id.tv_pay);
        Ui.until(() -> pay.getText().toString().startsWith("确认支付")); // the packages have loaded
        popup.getContentView().findViewById(R.id.ll_ali_pay).performClick();
        int before = server.store.all("orders").size();
        pay.performClick();
        assertEquals(true, pay.isEnabled()); // no order asked for

        ((CheckBox) popup.getContentView().findViewById(R.id.cb_agreement)).setChecked(true);
        pay.performClick();
        assertEquals("0", newOrder(before).get("payState"));
        Ui.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** my points → buy → the order request fails on the server; the pay button works again for a retry */
    @Test
    public void aFailedPointsOrderLetsTheUserPayAgain() {
        MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        points.findViewById(R.id.tv_buy_integral).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView pay = popup.getContentView().findViewById(R.id.tv_pay);
        Ui.until(() -> pay.getText().toString().startsWith("确认支付")); // the packages have loaded
        ((CheckBox) popup.getContentView().findViewById(R.id.cb_agreement)).setChecked(true);

        int before = server.store.all("orders").size();
        BiConsumer<Api.Request, Api.Answer> down = (r, a) -> {
            if (r.path.endsWith("pay/integralReadyPay")) {
                throw new IllegalStateException("ordering unavailable"); // answered with HTTP 500
            }
        };
        server.api().handlers().listeners.add(down);
        try {
            pay.performClick();
            Ui.until(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(pay.isEnabled());
        } finally {
            server.api().handlers().listeners.remove(down);
            List<Map<String, Object>> orders = server.store.all("orders");
            for (Map<String, Object> order : orders.subList(before, orders.size())) {
                server.store.remove("orders", order);
            }
        }
    }

    /** the Huawei pay screen: the device has no HMS, so the purchase environment is never ready; it shows its failure and closes unpaid */
    @Test
    public void theHuaweiPayScreenFailsWithoutHmsAndCloses() {
        HwPayProxyActivity.startPayment(Robolectric.buildActivity(Activity.class).setup().get(), "vip_1", 0);
        HwPayProxyActivity hw = Ui.next(HwPayProxyActivity.class);
        Ui.until(() -> ShadowToast.getLatestToast() != null // utilcode's toast shows its text in its own view
                && Ui.find(ShadowToast.getLatestToast().getView(), "支付失败!") != null);
        assertTrue(hw.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
