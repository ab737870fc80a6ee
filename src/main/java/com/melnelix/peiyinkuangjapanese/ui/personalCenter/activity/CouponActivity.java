/*
 * Shows the signed-in user's coupon log as a paged list with pull-to-refresh and load-more.
 * onCreate binds the views and listeners, then requests the first page. sendRequest posts the
 * token and paging values to HttpUtil along with a message code, and HttpUtil replies through
 * handler. handler stops the matching refresh or load-more animation and passes the JSON to
 * getCoupon. getCoupon replaces or appends to the shared list and adapter, updates the
 * claimed-count line and the empty-state views, and decides whether another page can be loaded.
 * currentPage is shared by all of these and is stepped back when a load-more fails.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.CouponAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

//我的优惠券


public class CouponActivity extends BaseWhiteStatusActivity  {

    /**
     * 1-based page last requested. A refresh sets it to 1 and load-more raises it. Each failure
     * path lowers it again, so the next load-more asks for the same page.
     */
    private int currentPage;
    private CouponAdapter adapter;
    /**
     * Coupons shown so far. The adapter is built on this same list, so appends and clears reach
     * the ListView once notifyDataSetChanged is called.
     */
    private List list;

    /**
     * Rows per page sent to the server. A returned page with fewer rows than this is taken as the
     * last one and turns load-more off.
     */
    private static final int pagerows = 14;
    /**
     * sendRequest passes one of these codes to HttpUtil, and handleMessage uses it to tell a
     * refresh reply from a load-more reply.
     */
    private static final int SELECT_USER_CARD_LOG = 1; // 联网获取数据
    private static final int NEXT_PAGE = 2; // 页，下一页

    private ListView lsv;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout ll_get_coupon;
    private LinearLayout llNoData;
    private TextView tvNoDataTitle;
    private TextView tvNoDataClick;
    private TextView tvCount;

    /**
     * Intent that opens this screen from any Context; it carries no extras.
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, CouponActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setView();
        setListener();

        // The first load goes through the refresh path, so it resets currentPage to 1 and replaces
        // the list.
        sendRequest(false);
    }

    /**
     * The return code picks the branch. Success updates the data and views; the permission code
     * reports the error and shows the login popup; any other code reports a load error. The last
     * two undo a load-more's page increment.
     */
    private void getCoupon(String json, boolean isLoadMore) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List list;
            // A missing list or count in the reply is treated as empty or zero rather than
            // failing.
            if (jsonStore.getOutList() == null) {
                list = new ArrayList();
            } else {
                list = jsonStore.getOutList();
            }

            int count;
            if (jsonStore.getPojoValue("count") == null){
                count = 0;
            }else {
                count = (Integer) jsonStore.getPojoValue("count");
            }

            // Above 100000 the count is shown in units of ten thousand with one decimal: 123456
            // becomes 12.3456, is formatted to "12.3" and shows as 12.3万人已领券.
            if (count > 100000){
                try {//DecimalFormat为float提供格式化，保留一位小数
                    DecimalFormat df=new DecimalFormat(".#");
                    // DecimalFormat follows the default locale, so its text may not parse as a
                    // Java double; the catch then falls back to the plain count.
                    double number = Double.parseDouble(df.format((double)count/10000));
                    tvCount.setText(number+"万人已领券");
                } catch (NumberFormatException e) {
                    tvCount.setText(count + "人已领券");
                }
            }else {
                tvCount.setText(count + "人已领券");
            }

            // An empty load-more page leaves this.list untouched; an empty refresh clears it. The
            // empty-state views show when nothing is loaded.
            if (list.size() > 0) {
                // 总条数，刷新
                if (!isLoadMore) {
                    // A refresh replaces the field with the new page and builds a fresh adapter on
                    // it, dropping any earlier pages.
                    this.list = list; // 拿到数据
                    if (this.list.size() == 0) {
                        llNoData.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        llNoData.setVisibility(View.GONE);
                    }
                    adapter = new CouponAdapter(CouponActivity.this, this.list); // 获取调用的适配器
                    lsv.setAdapter(adapter); // 设置适配器
                    refreshLayout.setBackgroundColor(GeneralUtils.getColors(R.color.black_3c4054));
                } else {
                    // Load-more appends into the same list the adapter holds; a new adapter is
                    // built only if none exists yet.
                    this.list.addAll(list);
                    // 本地没有数据，刷新
                    if (adapter == null) {
                        adapter = new CouponAdapter(CouponActivity.this, this.list);
                        lsv.setAdapter(adapter);
                        refreshLayout.setBackgroundColor(GeneralUtils.getColors(R.color.black_3c4054));
                        // 本地有数据，加载更多
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (!isLoadMore && this.list != null) {
                    this.list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (this.list != null && this.list.size() > 0) {
                    llNoData.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            if (this.list != null) {
                // Here list is the page just received, not the field. A full page of 14 keeps
                // load-more on, while a page of 9 rows turns it off.
                refreshLayout.setEnableLoadmore(list.size() >= pagerows);
                refreshLayout.setAutoLoadMore(list.size() >= pagerows);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            if (isLoadMore) {
                currentPage--;
            }
            ToastUtil.show(CouponActivity.this, R.string.user_permission_error);
            new LoginPopupWindow(CouponActivity.this).show(tvCount);
        } else {
            if (isLoadMore) {
                currentPage--;
            }
            // Here list is the field, because the local page list exists only in the success
            // branch. The empty-state view shows only if nothing was loaded earlier.
            if (list != null && list.size() > 0) {
                llNoData.setVisibility(View.GONE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            ToastUtil.show(CouponActivity.this, R.string.data_load_error);
        }
    }

    /**
     * The Handler is created with the activity on the main thread, so replies are handled on the
     * UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 match SELECT_USER_CARD_LOG and NEXT_PAGE. The matching animation is
            // finished before parsing, so it stops even when the reply is an error.
            switch (msg.what) {
                case 1:
                    // 停止刷新和加载
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    getCoupon(msg.obj.toString(), false);
                    break;
                case 2:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    getCoupon(msg.obj.toString(), true);
                    break;
                // Code 0 is treated as a network failure. Both animations are finished because the
                // message does not say which request failed. A page above 1 is stepped back so
                // that a failed load-more retries the same page.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.show(CouponActivity.this,R.string.network_error);
            }
        }
    };

    /**
     * 发送请求
     */
    private void sendRequest(boolean isLoadMore) {
        // Exceptions are printed and swallowed; the caller is not told the request failed.
        try {
            JsonStore jsonStore = new JsonStore();
            // Each request carries the user's token and the current time; the paging values are
            // added below.
            jsonStore.putPojo("token", SettingUtil.getUserInfo(CouponActivity.this).getUserToken());
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            /*
             * Page分页
             */
            if (!isLoadMore) {
                // A refresh always restarts at page 1. Load-more advances the page before the
                // request is built and steps it back if the load-more fails.
                currentPage = 1;
            } else {
                currentPage += 1;
            }
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", pagerows);
            // The message code tells the handler whether to replace the list or append to it.
            if (!isLoadMore) {
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.coupon-app.example/api/app/selectUserCardLog", handler, SELECT_USER_CARD_LOG, getTag());
            } else {
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.coupon-app.example/api/app/selectUserCardLog", handler, NEXT_PAGE, getTag());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setListener() {

        // Pull-down reloads from page 1; pull-up or auto load-more requests the next page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                sendRequest(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                sendRequest(true);
            }
        });

        //点击获取优惠券
        ll_get_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntegralActivity.start(CouponActivity.this);
            }
        });

    }



    private void setView() {
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        titleTt.setText("我的优惠券");

        lsv =  findViewById(R.id.lsv);
        refreshLayout =  findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);

        ll_get_coupon = findViewById(R.id.ll_get_coupon);
        llNoData =  findViewById(R.id.ll_no_data);
        // Hidden until a reply shows there is nothing to list; getCoupon then shows it and hides
        // the refresh layout.
        llNoData.setVisibility(View.GONE);
        tvCount = findViewById(R.id.tv_count);
        tvNoDataTitle = findViewById(R.id.tv_no_data_title);
        tvNoDataTitle.setText("你没有优惠券");
        tvNoDataClick = findViewById(R.id.tv_no_data_click);
        tvNoDataClick.setText("获取优惠券");
    }
}
