/*
 * Lists dubbing shows found by a search on video name or user name, with the title and search
 * terms taken from the intent. sendRequest posts one page of up to 14 rows, and the reply comes
 * back to handler under the message code passed in. DUB_SHOW_LIST replies rebuild the list through
 * setListData, NEXT_PAGE replies append through setNextPageData, and ADD_ATTENTION replies toggle
 * a follow flag. currentPage, dubList, dubAdapter and index are shared between the request code
 * and the handler; pull-to-refresh resets to page 1, and load-more asks for currentPage + 1.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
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

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubShowTimeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 搜索配音秀页面
 */

public class UserShowTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private static final String SEARCH_IDEN = "searchIden";//搜索item
    private static final String SEARCH_NAME = "searchName";//搜索点击的名字
    private static final String TITLE_NAME = "TITLE_NAME";//传递过来的标题名
    private static final int DUB_SHOW_LIST = 1;
    private static final int NEXT_PAGE = 2;
    private static final int ADD_ATTENTION = 7;
    private String searchIden;
    private String searchName;
    private String titleName;
    private PageLoadingView loadingView;
    /**
     * Last page loaded successfully; only setNextPageData moves it forward, and a refresh sets it
     * back to 1.
     */
    private int currentPage = 1;
    private TwinklingRefreshLayout refreshLayout;
    public static final String USER_NAME = "userName";
    public static final String VIDEO_NAME = "videoName";
    /**
     * Rows asked for per page; a reply holding fewer rows than this turns load-more off.
     */
    private static final int PAGE_ROWS = 14;
    private DubShowTimeAdapter dubAdapter;
    /**
     * Raw item maps from the reply; each first-page reply replaces this list and each next-page
     * reply appends to it.
     */
    private List dubList;
    /**
     * Total page count reported by the first-page reply, used to bound load-more.
     */
    private int pagenoall;
    private ListView lsv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_show_time);

        getJumpData();

        setView();

        // The first request uses DUB_SHOW_LIST, so its reply goes through setListData, which
        // creates the adapter and the list and refresh listeners.
        sendRequest(currentPage, DUB_SHOW_LIST);
    }

    /**
     * 获取传递过来的数据
     */
    private void getJumpData() {
        Intent intent = getIntent();
        searchIden = intent.getStringExtra(SEARCH_IDEN);
        searchName = intent.getStringExtra(SEARCH_NAME);
        titleName = intent.getStringExtra(TITLE_NAME);
    }

    /**
     * 跳转进入
     *
     * @param context    上下文
     * @param searchIden 搜索类型
     * @param searchName 搜索关键字
     * @param titleName  标题名
     * @return intent
     */
    public static Intent getJumpIntent(Context context, String searchIden, String searchName, String titleName) {
        Intent intent = new Intent(context, UserShowTimeActivity.class);
        intent.putExtra(SEARCH_IDEN, searchIden);
        intent.putExtra(SEARCH_NAME, searchName);
        intent.putExtra(TITLE_NAME, titleName);
        return intent;
    }

    /**
     * 请求数据
     *
     * @param currentPage 当前页
     * @param whichPage   返回的消息类型
     */
    private void sendRequest(int currentPage, int whichPage) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());//userToken
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());//currentTime
            jsonStore.putPageValue("pageno", currentPage);//pageno
            jsonStore.putPageValue("pagerows", PAGE_ROWS);//pagerow
            // Only a searchIden equal to VIDEO_NAME or USER_NAME adds a filter, using that
            // constant as the JSON key; any other value, null included, sends no filter field.
            if (VIDEO_NAME.equals(searchIden)) {
                jsonStore.putPojo(VIDEO_NAME, searchName);//videoName
            } else if (USER_NAME.equals(searchIden)) {
                jsonStore.putPojo(USER_NAME, searchName);//userName
            }
            // The reply reaches handler with what set to whichPage. If building the request
            // throws, the exception is printed, nothing is sent, and the loading overlay stays up.
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshow/dubShowList", handler, whichPage, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the refresh and the load-more indicators stop on every message, whatever its
            // type.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case DUB_SHOW_LIST:
                    setListData(msg.obj.toString());
                    break;
                case NEXT_PAGE:
                    setNextPageData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.show(UserShowTimeActivity.this, R.string.network_error);
                    break;
                case -1:
                    // Failure code -1 passes msg.arg1 and the loading overlay to
                    // NetRequestFailManager; once the first page has loaded, loadingView is null
                    // here.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case ADD_ATTENTION:
                    JsonStore store = new JsonStore(msg.obj.toString());
                    // On success the follow flag of the tapped item is flipped, "0" to "1" or "1"
                    // to "0", and any other value is left as it is. index holds the position
                    // recorded by the click listener.
                    if ("0000".equals(store.getRtCode())) {
                        Map map = (Map) dubList.get(index);
                        String isFollow = String.valueOf(map.get("isFollow"));
                        if ("0".equals(isFollow)) {
                            map.put("isFollow", "1");
                        } else if ("1".equals(isFollow)) {
                            map.put("isFollow", "0");
                        }
                        dubList.set(index, map);
                        dubAdapter.notifyDataSetChanged();
                    } else if (JsonStore.code0003.equals(store.getRtCode())) {
                        ToastUtil.show(UserShowTimeActivity.this, R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.showToast("关注失败，请重试~");
                    }
                    break;

            }
        }
    };

    /**
     * 设置列表数据
     *
     * @param json 返回的数据
     */
    private void setListData(String json) {
        JsonStore jsonStore = new JsonStore(json);
        // The loading overlay is removed on any first-page reply, success or failure.
        stopPageLoading();
        if ("0000".equals(jsonStore.getRtCode())) {//成功
            pagenoall = (Integer) jsonStore.getPageValue("pagenoall");
            dubList = jsonStore.getOutList();
            dubAdapter = new DubShowTimeAdapter(UserShowTimeActivity.this, dubList);
            // The follow button saves the item position in index before sending the request,
            // because the reply message is matched to an item only through that field.
            dubAdapter.setClickListener2(((userId, position) -> {
                index = position;
                DubRequests.focusUser(handler, userId, ADD_ATTENTION, position, getTag());
            }));
            lsv.setAdapter(dubAdapter);
            lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String dubId = ((Map) dubList.get(position)).get("dubId").toString();
                    startActivity(UserDubVideoDetailActivity.getJumpIntent(UserShowTimeActivity.this, dubId));
                }
            });

            // The refresh listener is registered again on every successful first-page load,
            // including loads started by a refresh.
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // Example: pagenoall 3 and currentPage 2 requests page 3; with currentPage 3,
                    // a "no data" toast is shown instead and the spinner stops.
                    if (pagenoall >= currentPage + 1) {
                        sendRequest(currentPage + 1, NEXT_PAGE);
                    } else {
                        ToastUtil.show(UserShowTimeActivity.this, R.string.no_data);
                        refreshLayout.finishLoadmore();//取消刷新
                    }
                }

                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // currentPage goes back to 1 before the request, and the DUB_SHOW_LIST reply
                    // builds a new adapter over the fresh list.
                    currentPage = 1;
                    sendRequest(currentPage, DUB_SHOW_LIST);
                }
            });
            if (refreshLayout != null) {
                // Load-more is enabled only when the first page is full: 14 items enable it, and 9
                // items disable it.
                refreshLayout.setEnableLoadmore(dubList.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(dubList.size() >= PAGE_ROWS);
            }
        } else {
            ToastUtil.show(UserShowTimeActivity.this, "获取配音列表失败，请重试~");
        }
    }

    /**
     * 设置下一页数据
     *
     * @param json 返回的数据
     */
    private void setNextPageData(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if ("0000".equals(jsonStore.getRtCode())) {//成功
            // The page counter advances only after a successful reply, so a failed next-page
            // request asks for the same page again.
            ++currentPage;
            List list = jsonStore.getOutList();
            if (list != null && list.size() != 0) {
                dubList.addAll(list);
                dubAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(UserShowTimeActivity.this, R.string.data_load_error);
            }
            if (refreshLayout != null) {
                // A page with fewer than 14 items, or an empty one, turns off load-more and auto
                // load-more.
                refreshLayout.setEnableLoadmore(list != null && list.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(list != null && list.size() >= PAGE_ROWS);
            }
        } else {
            ToastUtil.show(UserShowTimeActivity.this, "获取配音列表失败，请重试~");
        }
    }

    /**
     * Position of the item whose follow button was tapped most recently; the ADD_ATTENTION branch
     * of handler reads it.
     */
    private int index;

    /**
     * 设置View
     */
    @SuppressLint("WrongConstant")
    private void setView() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        TextView tvTitle = ((TextView) findViewById(R.id.tv_title));
        RelativeLayout rlBack = ((RelativeLayout) findViewById(R.id.rl_back));
        tvTitle.setText(titleName);

        lsv = (ListView) findViewById(R.id.lsv);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);

        ImageView ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
        // The search icon is hidden; tapping the ll_search bar opens the search screen instead.
        ivSearch.setVisibility(View.INVISIBLE);
        rlBack.setOnClickListener(this);

        LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llSearch.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_search_text)).setText("搜索你感兴趣的视频/用户");

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload always asks for page 1 as DUB_SHOW_LIST and does not change currentPage.
                sendRequest(1, DUB_SHOW_LIST);
            }
        });
    }

    /**
     * 停止加载页
     */
    private void stopPageLoading() {
        // After the first call loadingView is null, so later calls do nothing and the overlay is
        // never added back.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back://点击左上角的返回
                finish();
                break;
            case R.id.ll_search:
                startActivity(SearchVideoActivity.getJumpIntent(this, 0));
                break;
        }
    }
}
