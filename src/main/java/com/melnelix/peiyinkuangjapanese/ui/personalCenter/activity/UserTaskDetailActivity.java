/*
 * Shows a paged list of detail rows, ten per request, with pull-down refresh and load-more.
 * getTaskDetailListData posts pageno, pagerows, the token and the time. The handler stops both
 * animations and then hands the body to setTaskDetailListData, which replaces the list for page 1
 * and appends rows for later pages. currPage and isCanLoadMore are shared by the refresh listener,
 * the handler and the parser. Refresh resets them, load-more increments the page before sending,
 * and a failed reply rolls the page back.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserTaskDetailListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 用户的任务和道具明细界面
 */
public class UserTaskDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * what code for the detail reply; the handler treats what 0 as a network failure.
     */
    private static final int USER_PROP_DETAIL = 1;
    private ImageView iv_return;
    private TextView tv_group_name;
    private TextView tv_title;
    private TextView tv_todo;
    private ListView lv_task_detail;
    private TwinklingRefreshLayout refreshLayout;

    private UserTaskDetailListAdapter adapter;
    //下拉刷新
    private int currPage = 1;
    private static final int pagerows = 10;
    /**
     * Cleared once the shown rows reach the server's rowsall total. It is set back to true by
     * pull-down refresh and by an error reply.
     */
    private boolean isCanLoadMore = true;
    private List mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task_detail);

        initView();
        setListener();
        getTaskDetailListData(); //刷新数据
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        iv_return = findViewById(R.id.iv_return);
        tv_group_name = findViewById(R.id.tv_group_name);
        tv_title = findViewById(R.id.tv_title);
        tv_todo = findViewById(R.id.tv_todo);
        lv_task_detail = findViewById(R.id.lv_task_detail);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        tv_group_name.setText("任务中心");
        tv_title.setText("明细");
        tv_todo.setVisibility(View.GONE);
        tv_group_name.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        iv_return.setOnClickListener(this);
        tv_group_name.setOnClickListener(this);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting the page and the flag makes the next reply replace the list instead of
                // appending to it.
                currPage = 1;
                isCanLoadMore = true;
                getTaskDetailListData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // When no more rows are expected, no request is sent, so the load-more animation
                // has to be finished here.
                if (isCanLoadMore) {
                    currPage++;
                    getTaskDetailListData();
                } else {
                    ToastUtil.show(UserTaskDetailActivity.this, "没有更多明细数据了~");
                    refreshLayout.finishLoadmore();
                }
            }

        });
    }

    private void getTaskDetailListData() {
        try {
            JsonStore store = new JsonStore();
            store.putPageValue("pageno", currPage);// 页码
            store.putPageValue("pagerows", pagerows);// 每页行数
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/sign/userPropDetail", handler, USER_PROP_DETAIL, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // One handler serves both refresh and load-more, so both animations are stopped on
            // every reply, failures included.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0://网路异常
                    ToastUtil.show(UserTaskDetailActivity.this, R.string.network_error);
                    // Undoes the load-more increment so a retry asks for the same page again. For
                    // example, page 3 fails, currPage returns to 2, and the next load-more
                    // requests 3 again.
                    if (currPage > 1) currPage--;
                    break;
                case USER_PROP_DETAIL:  //道具明细
                    LogUtil.e("TAG", msg.obj.toString());
                    setTaskDetailListData(msg.obj.toString());
                    break;
            }
        }
    };

    private void setTaskDetailListData(String obj) {
        JsonStore store = new JsonStore(obj);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List list;
            if (store.getOutList() == null) {
                list = new ArrayList();
            } else {
                list = store.getOutList();
            }

            // A missing rowsall counts as 0, which makes the check below stop further loading.
            // With rowsall 23 and 10 rows per page, the flag clears after page 3 brings the list
            // to 23.
            int count = store.getPageValue("rowsall") == null ? 0 : (int) store.getPageValue("rowsall"); //总数量

            if (adapter == null) {
                mList = list;
                adapter = new UserTaskDetailListAdapter(this, mList);
                lv_task_detail.setAdapter(adapter);
                //刷新为0值时候的状态:
                if (mList.size() == 0) {
                    ToastUtil.show(this, "还没有明细数据~");
                }
            } else {
                // Page 1 replaces the existing rows, and any later page appends to them.
                if (currPage == 1) {
                    mList.clear();
                    mList.addAll(list);
                } else {
                    mList.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
            if (mList.size() >= count) {
                isCanLoadMore = false;
            }
            if (refreshLayout != null) {
                // A page shorter than pagerows (say 7 of 10) is taken as the last one, so
                // load-more and auto load-more are turned off. A full page of 10 turns them back
                // on.
                refreshLayout.setEnableLoadmore(list.size() < pagerows ? false : true);
                refreshLayout.setAutoLoadMore(list.size() < pagerows ? false : true);
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            // An error reply allows another attempt and rolls back any page increment, as the
            // network-failure path does.
            isCanLoadMore = true;
            if (currPage > 1) currPage--;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
            case R.id.tv_group_name:
                finish();
                break;
        }

    }


}
