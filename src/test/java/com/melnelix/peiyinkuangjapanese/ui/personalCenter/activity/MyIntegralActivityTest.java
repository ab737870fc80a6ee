/*
 * Drives the points screens as a logged-in user. The first test exchanges an item from the points
 * list and follows that spending into the history's second page. The second makes the history
 * endpoint fail on the server and checks that the pull spinner stops. State is read from two
 * places, the user map the server holds and the views, so each check waits on a condition rather
 * than a fixed delay. spendings returns null until the second page has a view, a list and an
 * adapter, which lets it sit inside a wait condition.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyBonusPointsRcvAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import backend.Api;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyIntegralActivityTest {

    /** the balance, an exchange paid with points (after the confirm dialog), and the spending in the history */
    @Test
    public void exchangesAnItemAndShowsItInTheHistory() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("积分用户");
        Accounts.login(app, user);
        Accounts.meTab().findViewById(R.id.ll_integral).performClick();
        MyIntegralActivity points = Ui.next(MyIntegralActivity.class);
        TextView balance = points.findViewById(R.id.tv_integral_count);
        // The test waits for the balance to read 100 before exchanging, so the later wait for 70
        // shows a drop of 30 that only the exchange can explain.
        Ui.until(() -> "100".equals(balance.getText().toString()));

        RecyclerView items = points.findViewById(R.id.rcv_content);
        List<Map<String, Object>> data = ((MyBonusPointsRcvAdapter) items.getAdapter()).getData();
        // Finds the row by item name rather than by position, so the order in which items are
        // listed doesn't matter. If no row has that name, the loop runs past the list and throws
        // IndexOutOfBoundsException.
        int card = 0;
        while (!"隐身访问卡".equals(data.get(card).get("itemName"))) {
            card++;
        }
        Rows.bound(items, card).itemView.performClick();
        // The exchange only goes through once the confirm dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(() -> "70".equals(balance.getText().toString()));
        // Checks the server's record as well as the view: 70 is boxed to Integer here, so this
        // passes only if the map holds an Integer 70.
        assertEquals(70, user.get("integral"));

        points.findViewById(R.id.tv_todo).performClick();
        IntegralDetailActivity history = Ui.next(IntegralDetailActivity.class);
        ((androidx.viewpager.widget.ViewPager) history.findViewById(R.id.vp)).setCurrentItem(1);
        // spendings is called twice because the first call guards against null before the adapter
        // count is read.
        Ui.until(() -> spendings(history) != null && spendings(history).getAdapter().getItemCount() > 0);
        View row = Rows.bound(spendings(history), 0).itemView;
        assertEquals("隐身访问卡", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The amount is shown signed, 100 minus 70 giving -30.
        assertEquals("-30", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
    }

    /** a pull-to-refresh of the points history that fails on the server ends its spinner */
    @Test
    public void aFailedHistoryRefreshEndsItsSpinner() {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.login(app, Accounts.newUser("积分用户"));
        IntegralDetailActivity history = Robolectric.buildActivity(IntegralDetailActivity.class).setup().visible().get();
        // Fragment 0 is the income page. Waiting for its list to have an adapter lets the first
        // load finish before the server is made to fail, so only the pull meets the failure.
        androidx.fragment.app.Fragment income = history.getSupportFragmentManager().getFragments().get(0);
        Ui.until(() -> income.getView() != null && ((RecyclerView) income.getView().findViewById(R.id.rcv)).getAdapter() != null);

        StandInServer server = Backend.start();
        // Throws only for a request whose path ends with the history endpoint; every other request
        // is answered as usual.
        BiConsumer<Api.Request, Api.Answer> down = (r, a) -> {
            if (r.path.endsWith("integral/selectIntegralInfo")) {
                throw new IllegalStateException("points history unavailable"); // answered with HTTP 500
            }
        };
        server.api().handlers().listeners.add(down);
        // The finally block removes the listener even when an assertion fails, so later tests see
        // a working history endpoint.
        try {
            TwinklingRefreshLayout pull = income.getView().findViewById(R.id.refreshLayout);
            pull.startRefresh();
            // Waiting for the failure toast means the error path has run before the spinner state
            // is checked.
            Ui.until(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(pull.isRefreshing());
        } finally {
            server.api().handlers().listeners.remove(down);
        }
    }

    /** the list of the history's second page (points spent), once it has its adapter */
    private static RecyclerView spendings(IntegralDetailActivity history) {
        // Fragment 1 is taken as the spending page; its getView() is null until that fragment has
        // built its view.
        androidx.fragment.app.Fragment page = history.getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.rcv);
        return list == null || list.getAdapter() == null ? null : list;
    }
}
