/*
 * Tests the avatar pendant shop paid with points in three cases: buying a pendant and wearing it,
 * wearing one and taking it off again, and a pendant that costs more than the user holds. The
 * exchange helper logs in, goes from the me tab into the shop, selects the pendant by name and
 * taps exchange in the popup. It returns that popup so each test can check whether it closed.
 * Outcomes are read from the server's user map, its integral and faceSurround, while dialogs are
 * reached through ShadowDialog's latest one.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PortraitPendantShopRcvAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import testsupport.Accounts;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortraitPendantShopActivityTest {

    /** the text of a two-button dialog ("" for another kind of dialog, such as the loading one) */
    private static String message(Dialog dialog) {
        // Only the two-button dialog has tv_message. Other dialogs return null here, and the empty
        // string lets a wait pass over them until the right dialog appears.
        TextView message = dialog.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    /** logged in as user, picks the pendant in the shop (我的 → 头像挂件) and taps exchange; the exchange popup */
    private static PopupWindow exchange(Map<String, Object> user, String pendant) {
        Accounts.login(RuntimeEnvironment.getApplication(), user);
        Accounts.meTab().findViewById(R.id.tv_portrait_pendant).performClick();
        PortraitPendantShopActivity shop = Ui.next(PortraitPendantShopActivity.class);
        RecyclerView grid = shop.findViewById(R.id.rcv);
        Ui.until(() -> grid.getAdapter() != null);
        List<Map<String, Object>> pendants = ((PortraitPendantShopRcvAdapter) grid.getAdapter()).getData();
        int at = 0;
        // Matches on decoratePropName. A name that isn't in the shop runs the index past the list
        // and throws IndexOutOfBoundsException.
        while (!pendant.equals(pendants.get(at).get("decoratePropName"))) {
            at++;
        }
        Rows.bound(grid, at).itemView.performClick();
        shop.findViewById(R.id.tv_to_buy).performClick();
        // Takes the latest popup Robolectric recorded for the application, so no other popup may
        // open between the buy tap and this line.
        PopupWindow exchange = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        exchange.getContentView().findViewById(R.id.tv_exchange).performClick();
        return exchange;
    }

    /** a pendant bought with points in the shop, then worn from "my pendants" */
    @Test
    public void buysAPendantAndWearsIt() {
        Map<String, Object> user = Accounts.newUser("挂件用户");
        PopupWindow exchange = exchange(user, "樱花头像框");
        // The popup closing marks a successful exchange; in the too-few-points case it stays open.
        Ui.until(() -> !exchange.isShowing());
        // The user starts with 100 points, as the last test asserts, so 50 left means this pendant
        // cost 50.
        assertEquals(50, user.get("integral"));

        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 去使用挂件
        MyPortraitPendantActivity mine = Ui.next(MyPortraitPendantActivity.class);
        RecyclerView owned = mine.findViewById(R.id.rcv);
        Ui.until(() -> owned.getAdapter() != null && owned.getAdapter().getItemCount() > 0);
        // Row 0 is taken to be the pendant just bought, since the new user owns no other.
        Rows.bound(owned, 0).itemView.performClick();
        mine.findViewById(R.id.tv_save_pendant).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 保存并更新头像
        // Once the choice is saved, the server holds the pendant's image path in faceSurround.
        Ui.until(() -> "/images/face_sakura.png".equals(user.get("faceSurround")));
    }

    /** a pendant just worn from "my pendants" is taken off again with 不使用 and saved */
    @Test
    public void takesOffAPendantJustWorn() {
        Map<String, Object> user = Accounts.newUser("摘挂件用户");
        PopupWindow exchange = exchange(user, "樱花头像框");
        Ui.until(() -> !exchange.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 去使用挂件
        MyPortraitPendantActivity mine = Ui.next(MyPortraitPendantActivity.class);
        RecyclerView owned = mine.findViewById(R.id.rcv);
        Ui.until(() -> owned.getAdapter() != null && owned.getAdapter().getItemCount() > 0);
        Rows.bound(owned, 0).itemView.performClick();
        mine.findViewById(R.id.tv_save_pendant).performClick();
        // The dialog from wearing the pendant is kept so the dialog from taking it off can be
        // shown to be a new one.
        Dialog wear = ShadowDialog.getLatestDialog();
        wear.findViewById(R.id.positiveButton).performClick();
        Ui.until(() -> "/images/face_sakura.png".equals(user.get("faceSurround")));

        mine.findViewById(R.id.tv_no_used_pendant).performClick();
        mine.findViewById(R.id.tv_save_pendant).performClick();
        Dialog takeOff = ShadowDialog.getLatestDialog();
        assertNotSame(wear, takeOff); // taking it off is a change, so saving asks again
        takeOff.findViewById(R.id.positiveButton).performClick();
        // Taking the pendant off clears faceSurround to an empty string on the server.
        Ui.until(() -> "".equals(user.get("faceSurround")));
    }

    /** a pendant dearer than the points held is not bought; the dialog offers buying points instead */
    @Test
    public void tooFewPointsOffersBuyingPoints() {
        Map<String, Object> user = Accounts.newUser("积分不足用户");
        PopupWindow exchange = exchange(user, "星空头像框");
        // A one-element array lets the lambda hand back the dialog it saw, because a local
        // variable can't be assigned from inside a lambda.
        Dialog[] lack = new Dialog[1];
        // The latest dialog may at first be the loading one, so the message is read again on each
        // check until it contains 无法购买.
        Ui.until(() -> (lack[0] = ShadowDialog.getLatestDialog()) != null
                && message(lack[0]).contains("无法购买"));
        // A popup still showing and points unchanged at 100 together mean nothing was bought.
        assertTrue(exchange.isShowing());
        assertEquals(100, user.get("integral"));
        lack[0].findViewById(R.id.positiveButton).performClick(); // 积分购买
        // Checks that the next started activity is the points screen.
        Ui.started(MyIntegralActivity.class);
    }
}
