/*
 * Shows the signed-in user's coupons as a paged list with pull-to-refresh and load-more, plus a
 * line counting how many people have claimed coupons. loadCoupons posts a page request with a
 * handler message code, where 1 is a refresh and 2 is a load-more. The handler finishes the
 * refresh animation and passes the reply to handleResponse, which either replaces or extends the
 * shared coupons list and adapter. The pageNo field is shared between the request and reply paths,
 * so a failed load-more steps it back. A later load-more then asks for the same page again.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import adapter.CouponAdapter;

import network.ApiResponse;

import y0.f_2;

public class CouponActivity extends BaseWhiteStatusActivity {
    private ListView listView;
    private CouponAdapter adapter;
    /**
     * Backing list of the adapter; it is replaced on refresh and appended to on load-more, so the
     * adapter and this field must refer to the same list.
     */
    private List coupons;
    /**
     * Page number of the last requested page, starting at 1; it is advanced before the request is
     * sent.
     */
    private int pageNo;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout noDataLayout, getCouponLayout;
    private TextView countText;
    private TextView noDataTitle, noDataClick;

    /**
     * Message codes match the ones loadCoupons hands to HttpUtil: 1 is a refresh reply, 2 is a
     * load-more reply, and 0 is treated as a network failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    handleResponse(msg.obj.toString(), false);
                    break;
                case 2:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    handleResponse(msg.obj.toString(), true);
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Only a load-more can have pushed pageNo past 1, so stepping back here lets
                    // the next load-more retry the same page; a failed refresh leaves it at 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.show(CouponActivity.this, R.string.network_error);
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    private void handleResponse(String result, boolean isUpdate) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List coupons;
            // A successful reply without a list is treated as an empty page, so the code below
            // never sees null.
            if (response.getList() == null) {
                coupons = new ArrayList();
            } else {
                coupons = response.getList();
            }
            int count = response.getValue("count") == null ? 0 : (int) response.getValue("count");
            // Counts above 100000 are shown in units of ten thousand with one decimal. For
            // example, 123456 becomes 12.3456, formats as "12.3" and shows 12.3 followed by the
            // ten-thousand suffix. Exactly 100000 still shows the plain number.
            if (count > 100000) {
                try {
                    double value = Double.parseDouble(new DecimalFormat(".#").format(count / 10000.0));
                    countText.setText("" + value + "万人已领券");
                } catch (NumberFormatException e) {
                    countText.setText("" + count + "人已领券");
                }
            } else {
                countText.setText("" + count + "人已领券");
            }
            if (coupons.size() > 0) {
                if (!isUpdate) {
                    // A refresh swaps in the new page as the list and builds a fresh adapter
                    // around it.
                    this.coupons = coupons;
                    if (coupons.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    adapter = new CouponAdapter(this, this.coupons);
                    listView.setAdapter(adapter);
                    refreshLayout.setBackgroundColor(GeneralUtils.getColors(R.color.black_3c4054));
                } else {
                    // A load-more appends to the existing list; an adapter is built only if none
                    // exists yet, otherwise the current one is told the data changed.
                    this.coupons.addAll(coupons);
                    if (adapter == null) {
                        adapter = new CouponAdapter(this, this.coupons);
                        listView.setAdapter(adapter);
                        refreshLayout.setBackgroundColor(GeneralUtils.getColors(R.color.black_3c4054));
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty load-more page keeps the list visible if earlier pages loaded items; an
                // empty refresh clears the list. The empty-state layout is shown when nothing is loaded.
                if (!isUpdate && this.coupons != null) {
                    this.coupons.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if ((this.coupons != null && this.coupons.size() > 0)) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            if (this.coupons != null) {
                // The local page list is checked here, not the whole list: a page with at least 14
                // rows (the pagerows size) suggests more may follow, and a shorter page turns off
                // load-more and auto load-more.
                refreshLayout.setEnableLoadmore(coupons.size() >= 14);
                refreshLayout.setAutoLoadMore(coupons.size() >= 14);
            }

        } else if (ApiResponse.CODE_PERMISSION_ERROR.equals(response.getCode())) {
            // On a permission error, only a load-more moved pageNo forward, so only then is it
            // stepped back. The login popup is anchored on the count text view.
            if (isUpdate) {
                pageNo--;
            }
            ToastUtil.show(CouponActivity.this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(CouponActivity.this);
            loginPopupWindow.show(countText);
        } else {
            if (isUpdate) {
                pageNo--;
            }
            // On any other error code, the existing items stay visible if there are any; otherwise
            // the empty-state layout replaces the refresh layout.
            if ((this.coupons != null && this.coupons.size() > 0)) {
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            ToastUtil.show(CouponActivity.this, R.string.data_load_error);
        }
    }

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, CouponActivity.class);
        return i;
    }

    /**
     * Builds the request from the stored user token, the current time and paging fields. Any
     * exception while building or sending is printed and swallowed, so no handler message arrives
     * and the refresh animation is not finished here.
     */
    private void loadCoupons(boolean isMore) {
        try {
            ApiResponse param = new ApiResponse();
            param.put("token", SettingUtil.getUserInfo(this).getUserToken());
            param.put("currentTime", System.currentTimeMillis());
            // A refresh restarts at page 1, and load-more asks for the next page. pageNo advances
            // before the request and is stepped back if a load-more fails.
            if (!isMore) {
                pageNo = 1;
            } else {
                pageNo++;
            }
            param.putInt("pageno", pageNo);
            param.putInt("pagerows", 14);

            if (!isMore) {
                // The only difference between the two calls is the message code, which tells the
                // handler whether to replace or append.
                HttpUtil.sendPostEncode(param.buildParams(), "https://api.app.example/api/app/selectUserCardLog", handler, 1, getRequestTag());
            } else {
                HttpUtil.sendPostEncode(param.buildParams(), "https://api.app.example/api/app/selectUserCardLog", handler, 2, getRequestTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TextView title = findViewById(R.id.titleTt);
        title.setText("我的优惠券");
        listView = findViewById(R.id.lsv);
        refreshLayout = findViewById(R.id.refreshLayout);

        // 设置悬浮刷新
        refreshLayout.setFloatRefresh(true);

        getCouponLayout = findViewById(R.id.ll_get_coupon);

        // The empty-state layout starts hidden and is shown by handleResponse only after a reply
        // leaves the list empty.
        noDataLayout = findViewById(R.id.ll_no_data);
        noDataLayout.setVisibility(View.GONE);
        countText = findViewById(R.id.tv_count);
        noDataTitle = findViewById(R.id.tv_no_data_title);
        noDataTitle.setText("你没有优惠券");
        noDataClick = findViewById(R.id.tv_no_data_click);
        noDataClick.setText("获取优惠券");
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Pull-down reloads from page 1, and pull-up asks for the next page.
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadCoupons(true);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadCoupons(false);
            }
        });
        // The get-coupon entry opens the integral screen.
        getCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntegralActivity.launch(CouponActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // 初始化界面
        initViews();
        // 设置监听器
        setListener();

        // The first load runs after views and listeners are set, because handleResponse uses them.
        loadCoupons(false);
    }
}
