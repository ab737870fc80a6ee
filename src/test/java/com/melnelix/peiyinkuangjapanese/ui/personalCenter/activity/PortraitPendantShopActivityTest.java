package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PortraitPendantShopRcvAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import testsupport.Accounts;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortraitPendantShopActivityTest {

    /** the text of a two-button dialog ("" for another kind of dialog, such as the loading one) */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    /** job 64: a pendant bought with points in the shop, then worn from "my pendants" */
    @Test
    public void buysAPendantAndWearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("挂件用户");
        Accounts.login(app, user);
        Accounts.meTab().findViewById(R.id.tv_portrait_pendant).performClick();
        PortraitPendantShopActivity shop = Ui.next(PortraitPendantShopActivity.class);
        RecyclerView grid = shop.findViewById(R.id.rcv);
        Ui.until(() -> grid.getAdapter() != null);
        List<Map<String, Object>> pendants = ((PortraitPendantShopRcvAdapter) grid.getAdapter()).getData();
        int sakura = 0;
        while (!"樱花头像框".equals(pendants.get(sakura).get("decoratePropName"))) {
            sakura++;
        }

        Rows.bound(grid, sakura).itemView.performClick();
        shop.findViewById(R.id.tv_to_buy).performClick();
        PopupWindow exchange = shadowOf(app).getLatestPopupWindow();
        exchange.getContentView().findViewById(R.id.tv_exchange).performClick();
        Ui.until(() -> !exchange.isShowing());
        assertEquals(50, user.get("integral"));

        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 去使用挂件
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyPortraitPendantActivity.class.getName(), next.getComponent().getClassName());
        MyPortraitPendantActivity mine = Robolectric.buildActivity(MyPortraitPendantActivity.class, next).setup().get();
        RecyclerView owned = mine.findViewById(R.id.rcv);
        Ui.until(() -> owned.getAdapter() != null && owned.getAdapter().getItemCount() > 0);
        Rows.bound(owned, 0).itemView.performClick();
        mine.findViewById(R.id.tv_save_pendant).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 保存并更新头像
        Ui.until(() -> "/images/face_sakura.png".equals(user.get("faceSurround")));
    }

    /** job 64: a pendant dearer than the points held is not bought; the dialog offers buying points instead */
    @Test
    public void tooFewPointsOffersBuyingPoints() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("积分不足用户");
        Accounts.login(app, user);
        Accounts.meTab().findViewById(R.id.tv_portrait_pendant).performClick();
        PortraitPendantShopActivity shop = Ui.next(PortraitPendantShopActivity.class);
        RecyclerView grid = shop.findViewById(R.id.rcv);
        Ui.until(() -> grid.getAdapter() != null);
        List<Map<String, Object>> pendants = ((PortraitPendantShopRcvAdapter) grid.getAdapter()).getData();
        int star = 0;
        while (!"星空头像框".equals(pendants.get(star).get("decoratePropName"))) {
            star++;
        }

        Rows.bound(grid, star).itemView.performClick();
        shop.findViewById(R.id.tv_to_buy).performClick();
        PopupWindow exchange = shadowOf(app).getLatestPopupWindow();
        exchange.getContentView().findViewById(R.id.tv_exchange).performClick();
        Dialog[] lack = new Dialog[1];
        Ui.until(() -> (lack[0] = ShadowDialog.getLatestDialog()) != null
                && message(lack[0]).contains("无法购买"));
        assertTrue(exchange.isShowing());
        assertEquals(100, user.get("integral"));
        lack[0].findViewById(R.id.positiveButton).performClick(); // 积分购买
        Ui.started(MyIntegralActivity.class);
    }
}
