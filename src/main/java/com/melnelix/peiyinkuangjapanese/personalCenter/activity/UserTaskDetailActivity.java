/*
 * Shows the user's prop detail list page by page. Each request posts pageno, pagerows 10, the
 * token and the current time, and the shared handler passes the reply to parseDetailResponse.
 * pageNo and hasMorePages hold the paging state: pull-to-refresh resets them to page 1, and
 * load-more advances pageNo only while more pages remain. A failed request steps pageNo back, so
 * the same page is asked for again. Page 1 replaces the list contents and later pages are
 * appended; the server's total row count decides when paging stops.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import m4.PropDetailAdapter;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

/**
 * 用户任务中心的明细活动
 */
public class UserTaskDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView groupNameText;
    private TextView titleText;
    private TextView todoText;

    private ListView detailListView;
    private TwinklingRefreshLayout refreshLayout;

    private PropDetailAdapter adapter;
    private List detailList;
    /**
     * Both refreshLayout calls run for every reply, success or failure, before the message is
     * dispatched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (message.what){
                case 0:
                    ToastUtil.show(UserTaskDetailActivity.this, R.string.network_error);
                    // A network failure undoes the increment made in onLoadMore. If page 3 fails,
                    // pageNo drops back to 2, so the next load-more asks for page 3 again. Page 1
                    // is never decremented.
                    if (pageNo > 1) pageNo--;
                    break;
                case 1:
                    LogUtil.e("TAG", message.obj.toString());
                    parseDetailResponse(message.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private int pageNo = 1;//默认加载第一页数据
    /**
     * This flag is cleared only when the loaded rows reach rowsall. It is set back to true by a
     * refresh and by a failed response.
     */
    private boolean hasMorePages = true;//是否还有更多, 默认是有的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task_detail);

        initView();
        setListener();

        //请求明细数据
        requestPropDetails();
    }

    /**
     * 请求明细数据(分页)
     */
    private void requestPropDetails(){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putInt("pageno", pageNo);
            // The page size is fixed at 10, matching the >= 10 test that enables load-more below.
            apiResponse.putInt("pagerows", 10);
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app.example/api/app/sign/userPropDetail", handler, 1, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    private void parseDetailResponse(String result){
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())){
            List detailList = apiResponse.getList() == null ? new ArrayList() : apiResponse.getList();
            // rowsall is cast to a boxed Integer. If it is absent it counts as 0, which makes the
            // size check below stop paging at once.
            int rowsAll = apiResponse.getValue("rowsall") == null ? 0 : (Integer) apiResponse.getValue("rowsall");
            // The first success builds the adapter from this page whatever pageNo is, and shows a
            // toast when that page is empty.
            if (adapter == null){
                this.detailList = detailList;
                adapter = new PropDetailAdapter(this, this.detailList);
                detailListView.setAdapter(adapter);
                if (this.detailList.size() == 0){
                    ToastUtil.show(this, "还没有明细数据~");
                }
            }else {
                // Page 1 (after a refresh) replaces the contents and later pages append. Both
                // paths keep the same list object that was given to the adapter.
                if (pageNo == 1){
                    this.detailList.clear();
                    this.detailList.addAll(detailList);
                }else {
                    this.detailList.addAll(detailList);
                }
                adapter.notifyDataSetChanged();
            }
            // With rowsall 25 and 10 rows per page, the list size goes 10, 20, then 25. After page
            // 3 hasMorePages turns false, and the next load-more only shows a toast.
            if (this.detailList.size() >= rowsAll){
                //没有更多
                hasMorePages = false;
            }
            if (refreshLayout != null) {
                // This tests the size of the current page, not the whole list: a short last page
                // of 5 rows switches load-more off, while a full page of 10 keeps it on.
                refreshLayout.setEnableLoadmore(detailList.size() >= 10); //如果有一页，则提供加载更多数据的功能
                refreshLayout.setAutoLoadMore(detailList.size() >= 10); //如果有一页，则自动加载
            }
        }else {
            ToastUtil.show(this, R.string.data_load_error);
            hasMorePages = true;//如果请求失败，则默认还有更多数据
            // This is the same rollback as a network error, so the failed page is requested again
            // next time.
            if (pageNo > 1) pageNo--;
        }
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        backButton = findViewById(R.id.iv_return);
        groupNameText = findViewById(R.id.tv_group_name);
        titleText = findViewById(R.id.tv_title);
        todoText = findViewById(R.id.tv_todo);

        detailListView = findViewById(R.id.lv_task_detail);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);

        groupNameText.setText("任务中心");
        titleText.setText("明细");
        todoText.setVisibility(View.GONE);
        groupNameText.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        groupNameText.setOnClickListener(this);

        //下拉刷新和上拉加载的功能
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo is bumped before the request so that requestPropDetails sends the next
                // page number. The handler or the failure branch rolls it back on error.
                if (hasMorePages){
                    pageNo ++;
                    requestPropDetails();
                }else {
                    ToastUtil.show(UserTaskDetailActivity.this, "没有更多明细数据了~");
                    // No request is sent in this branch, so no handler message will arrive; the
                    // layout call is made here instead.
                    refreshLayout.r();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1 and re-enables paging. The parser then clears the
                // list and refills it with the first page.
                pageNo = 1;
                hasMorePages = true;
                requestPropDetails();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon and the group label both close this screen.
        switch (v.getId()) {
            case R.id.iv_return:
            case R.id.tv_group_name:
                finish();
            default:
                break;
        }
    }
}
