/*
 * Shows a paged dub list, filtered by a video name or a user name passed in the intent, with a
 * loading placeholder, pull-to-refresh, load-more and per-row follow toggles. onCreate reads the
 * extras, builds the views and requests page 1. Every network result comes back to one Handler
 * keyed by msg.what: -1 failure, 0 no network, 1 first page, 2 next page, 7 follow. The first-page
 * path replaces the list and adapter and installs the click and refresh listeners. The next-page
 * path appends rows and advances pageNo. The fields dubList, adapter, pageNo, totalPages and
 * followPosition are shared across these paths.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.List;
import java.util.Map;

import network.ApiResponse;

import adapters.DubListAdapter;

import refresh.RefreshListenerAdapter;

/**
 * 用户展示区配音页：
 *     提供视频搜索，以及按视频名称或用户名称展示配音列表
 *
 */
public class UserShowTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    /**
     * 配音列表容器
     */
    private ListView listView;

    /**
     * 上下拉刷新
     */
    private TwinklingRefreshLayout refreshLayout;

    /**
     * 配音列表
     */
    private List dubList;

    /**
     * 配音列表适配器
     */
    private DubListAdapter adapter;

    /**
     * 标题名称
     */
    private TextView titleName;

    /**
     * 当前页码
     */
    private int pageNo = 1;

    /**
     * 总页数
     */
    private int totalPages;

    /**
     * 加载失败缺省页
     */
    private PageLoadingView loadingView;

    /**
     * 关注的位置
     */
    private int followPosition;

    /**
     * 搜索类型
     */
    private String searchType;

    /**
     * 搜索关键字内容-（视频名称、用户名称）
     */
    private String searchKeyword;
    /**
     * 标题内容
     */
    private String titleNameStr;


    /**
     * 初始化布局
     */
    private void initViews() {
        // The placeholder covers the layout until the first first-page response arrives.
        // hideLoadingView then removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout mainContainer = findViewById(R.id.fl_parent);
        mainContainer.addView(loadingView);

        titleName = findViewById(R.id.tv_title);
        RelativeLayout backButton = findViewById(R.id.rl_back);
        titleName.setText(this.titleNameStr);
        listView = (ListView) findViewById(R.id.lsv);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        ImageView iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_search.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        TextView tv_search_text = findViewById(R.id.tv_search_text);
        tv_search_text.setText("搜索你感兴趣的视频/用户");
        // Reload asks for page 1 with sign 1, so its result goes through handleFirstPage.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // 请求第一页信息
                requestDubList(1, 1);
            }
        });
    }

    /**
     * 隐藏加载页
     */
    private void hideLoadingView() {
        // After the first call loadingView is null, so later first-page responses, such as a
        // pull-to-refresh, skip this block.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout mainContainer = findViewById(R.id.fl_parent);
            mainContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 创建根据视频名称或用户名称搜索跳转的视频配音列表Intent
     */
    public static Intent createIntent(Context context, String type, String searchValue,
                                      String titleNameValue) {
        // The three keys must match those read in readIntentExtras.
        Intent intent = new Intent(context, UserShowTimeActivity.class);
        intent.putExtra("searchIden", type);
        intent.putExtra("searchName", searchValue);
        intent.putExtra("TITLE_NAME", titleNameValue);
        return intent;
    }

    /**
     * 读取传递的参数
     */
    private void readIntentExtras() {
        // Missing extras leave the fields null. A null searchType adds neither filter in
        // requestDubList.
        Intent intent = getIntent();
        this.searchType = intent.getStringExtra("searchIden");
        this.searchKeyword = intent.getStringExtra("searchName");
        this.titleNameStr = intent.getStringExtra("TITLE_NAME");
    }

    /**
     * 事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_search:
                startActivity(SearchVideoActivity.createIntent(this, 0));
                break;
        }
    }

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_show_time);
        readIntentExtras();
        //初始化布局
        initViews();
        // 请求第一页展示区配音列表内容
        requestDubList(pageNo, 1);
    }

    /**
     * 请求配音列表
     * @param pageIdx 页码
     * @param requestSign 回调消息类型：1第一页，2下一页
     */
    private void requestDubList(int pageIdx, int requestSign) {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.putInt("pageno", pageIdx);
            // The page holds 14 rows. The load-more checks in handleFirstPage and handleNextPage
            // compare against the same 14.
            params.putInt("pagerows", 14);
            // Calling equals on the literal handles a null type. Any type other than "videoName"
            // or "userName" sends no keyword.
            if ("videoName".equals(this.searchType)) {
                params.put("videoName", this.searchKeyword);
            }else if ("userName".equals(this.searchType)) {
                params.put("userName", this.searchKeyword);
            }
            // requestSign is the message type the handler receives, so 1 routes to handleFirstPage
            // and 2 to handleNextPage. An exception while building the request is only printed,
            // and no message is handled.
            HttpUtil.sendPostEncodeAndResultDecode(params.buildParams(),
                    "https://api.dubbing.example/api/app/v1/vshow/dubShowList", handler, requestSign,
                    true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求关注/取消关注接口
     * @param dubId 列表项对应的id
     * @param position 列表位置
     */
    private void requestFollow(String dubId, int position) {
        // Keeps the last requested row position so the reply in case 7 knows which row to toggle.
        followPosition = position;
        // Passes 7, the same value the handler switches on for follow replies.
        ActionRequests.follow(this.handler, dubId, 7, position, getRequestTag());
    }

    /**
     * 处理网络请求结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, failures included, stops both the refresh and the load-more
            // indicators before dispatch.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                // 请求失败
                case -1: {
                    new NetRequestFailManager(loadingView, msg.arg1);
                }
                break;
                // 无网络
                case 0: {
                    ToastUtil.show(UserShowTimeActivity.this, R.string.network_error);
                    break;
                }
                // 第一页
                case 1: {
                    handleFirstPage(msg.obj.toString());
                    break;
                }
                // 下一页
                case 2: {
                    handleNextPage(msg.obj.toString());
                    break;
                }
                // 关注/取消关注
                case 7: {
                    ApiResponse request = new ApiResponse(msg.obj.toString());
                    // "0000" is the success code. On success the row's isFollow flips "0"→"1" or
                    // "1"→"0"; any other value is left unchanged.
                    if ("0000".equals(request.getCode())) {
                        Map param = (Map) dubList.get(followPosition);
                        String isFollow = String.valueOf(param.get("isFollow"));
                        if ("0".equals(isFollow)) {
                            param.put("isFollow", "1");
                        } else if ("1".equals(isFollow)) {
                            param.put("isFollow", "0");
                        }
                        // The map was already changed in place, so this writes back the same
                        // object before the adapter redraws.
                        dubList.set(followPosition, param);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A permission error shows a toast and logs the user out. Other failures
                        // only show a retry toast.
                        if (ApiResponse.CODE_PERMISSION_ERROR.equals(request.getCode())) {
                            ToastUtil.show(UserShowTimeActivity.this, R.string.user_permission_error);
                            LoginUtil.out();
                        }else {
                            ToastUtil.showToast("关注失败，请重试~");
                        }
                    }
                }

                break;
            }
        }
    };

    /**
     * 第一次请求回调
     */
    private void handleFirstPage(String data) {
        ApiResponse request = new ApiResponse(data);
        // 隐藏加载页面
        hideLoadingView();
        // 响应成功逻辑
        if ("0000".equals(request.getCode())) {
            // 取出数据
            totalPages = (Integer) request.getValue("pagenoall");
            // Each first-page response replaces the list and creates a new adapter, so a refresh
            // discards the rows already loaded. totalPages comes from "pagenoall".
            dubList = request.getDataList();
            adapter = new DubListAdapter(UserShowTimeActivity.this, dubList);
            adapter.setOnFollowListener((dubId, position) -> requestFollow(dubId, position));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the dubList field at click time, so rows appended later are found by
                    // position.
                    String dubId = ((Map) dubList.get(position)).get("dubId").toString();
                    startActivity(UserDubVideoDetailActivity.createDetailIntent(UserShowTimeActivity.this, dubId));
                }
            });
            // The refresh listener is installed again on every successful first page.
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // 还有下一页时才请求
                    if ( totalPages >= pageNo + 1) {
                        // Load-more runs only while another page exists. For example, with pageNo
                        // 2 and totalPages 3 it requests page 3; with pageNo 3 it shows the
                        // no-data toast and stops loading.
                        requestDubList(pageNo + 1, 2);
                    } else {
                        ToastUtil.show(UserShowTimeActivity.this, R.string.no_data);
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // pageNo is reset before requesting, so later next-page counting starts from 1
                    // again.
                    pageNo = 1;
                    requestDubList(pageNo, 1);
                }
            });
            if (refreshLayout != null) {
                // A first page shorter than 14 rows is taken as the only page. For example, 9 rows
                // turns load-more and auto-load off.
                refreshLayout.setEnableLoadmore(dubList.size() >= 14);
                refreshLayout.setAutoLoadMore(dubList.size() >= 14);
            }
        } else {
            ToastUtil.show(UserShowTimeActivity.this, "获取配音列表失败，请重试~");
        }
    }

    /**
     * 第1+N请求回调
     */
    private void handleNextPage(String json) {
        ApiResponse request = new ApiResponse(json);
        // 响应成功逻辑
        if ("0000".equals(request.getCode())) {
            // pageNo advances only on a success code, even when the page is empty, so a failed
            // request retries the same page.
            pageNo = pageNo + 1;
            // 取出数据
            List dublist = request.getDataList();
            //将查询到的数据放到集合中
            if (dublist == null || dublist.size() == 0 ) {
                // An empty or null page shows a toast and leaves the list unchanged.
                ToastUtil.show(UserShowTimeActivity.this, R.string.data_load_error);
            } else {
                dubList.addAll(dublist);
                adapter.notifyDataSetChanged();
            }
            if (refreshLayout != null) {
                // Fewer than 14 rows, or a null list, turns load-more off because no further page
                // is expected.
                refreshLayout.setEnableLoadmore(dublist != null && dublist.size() >= 14);
                refreshLayout.setAutoLoadMore(dublist != null && dublist.size() >= 14);
            }
        } else {
            ToastUtil.show(UserShowTimeActivity.this, "获取配音列表失败，请重试~");
        }
    }
}
