/*
 * Shows the signed-in user's uploaded materials as a paged list with pull-to-refresh and
 * load-more. firstLoadPager puts a loading overlay into fl_parent and fires the first request.
 * sendRequest posts the token, a timestamp, the page number and the page size, and the reply comes
 * back on the handler as GET_DATA, where setData parses it. currentPage is shared state: refresh
 * and an ActivityFinishEvent of type 1 reset it to 1, load-more raises it, and a failed request
 * lowers it again. A page-1 reply builds the adapter or replaces its data, later pages append, and
 * load-more stays on only while full pages arrive.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.ActivityFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialProductionAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 我的素材
 */
@BindEventBus
public class MyMaterialFragment extends BaseFragment {
    /**
     * Message code handed to HttpUtil with each request; the handler's switch matches it to send
     * the reply to setData, next to the failure codes -1 and 0.
     */
    private static final int GET_DATA = 2;
    /**
     * Sent as pagerows; a reply shorter than this is taken as the last page and turns load-more
     * off in setData.
     */
    private static final int PAGE_ROWS = 20;

    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private MaterialProductionAdapter adapter;
    private View rootView;
    private RecyclerView rcv;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case -1:
                    //网络请求失败
                    // A failed load-more gives its page back.
                    if (currentPage > 1) {
                        // Example: load-more raised the page from 2 to 3 and the request failed,
                        // so it drops back to 2 and the next pull asks for page 3 again.
                        currentPage--;
                    }
                    // The overlay, or null once it has been removed, goes to NetRequestFailManager
                    // together with arg1 from the failure message.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);//网络错误
                    break;
                case GET_DATA:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };
    private int currentPage = 1;

    private void initView() {
        // When detached, nothing is looked up and refreshLayout stays null, which is why the
        // handler checks it before use.
        if (this.getContext() == null) return;
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(true);
        rcv = (RecyclerView) rootView.findViewById(R.id.rcv);
    }

    public static MyMaterialFragment newInstance() {
        return new MyMaterialFragment();
    }

    /**
     * 我的素材
     */
    private void sendRequest() {
        // Any exception while building the request is only printed, and no request is sent.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.put("token", SettingUtil.getUserToken());//token
            jsonStore.put("currentTime", GlobalUtil.getCurrentTime());//时间戳

            // The page number is read at call time, so callers set currentPage before calling.
            jsonStore.putInt("pageno", currentPage);//当前页
            jsonStore.putInt("pagerows", PAGE_ROWS);//每页行数

            HttpUtil.sendPostEncode(jsonStore.toJsonString(), "https://api.appserver.example/api/app/v1/element/selectUserElements", handler, GET_DATA, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数据
     *
     * @param data 网络请求到的数据
     */
    private void setData(String data) {
        // A reply can arrive after the fragment has detached; the adapter and the toasts below
        // need a context.
        if (getContext() == null) return;

        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getCode())) {
            List jsonStores = jsonStore.getList();
            // A missing list counts as zero rows, so the empty-state and load-more checks still
            // work.
            int mySize = (jsonStores == null) ? 0 : jsonStores.size();
            // Page 1 covers the first load, pull-to-refresh and the reload after an
            // ActivityFinishEvent.
            if (currentPage == 1) {
                //第一页
                if (mySize == 0 && loadingView != null) {
                    // An empty first page keeps the overlay and switches it to the no-content
                    // message.
                    loadingView.showNoContentView(true
                            , -1, "你还没有上传素材，快去上传素材吧~");
                } else {
                    //结束加载
                    stopPageLoading();
                }

                // The adapter is built only once, and later page-1 replies replace its data.
                if (adapter == null) {
                    //第一次请求数据,创建适配器
                    adapter = new MaterialProductionAdapter(getContext(), jsonStores);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                    // 6 dp of item spacing is converted to pixels for the decoration, which also
                    // draws after the last row.
                    rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6.0F)).drawLastRowAfter(true));
                    rcv.setAdapter(adapter);
                } else {
                    //刷新数据
                    adapter.setmData(jsonStores);
                }
            } else {
                //上拉加载更多
                if (adapter != null) {
                    adapter.addAll(jsonStores);
                }
            }
            // Example: 20 rows leave load-more and auto-load on, while 7 rows turn both off.
            refreshLayout.setEnableLoadmore(mySize >= PAGE_ROWS);       // 是否允许上拉加载
            refreshLayout.setAutoLoadMore(mySize >= PAGE_ROWS);         //自动加载
        } else if (JsonStore.code0003.equals(jsonStore.getCode())) {
            // Code 0003 shows the login popup anchored on the list.
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getMessage());
            stopPageLoading();
        }
    }

    /**
     * Load-more raises currentPage before requesting, and refresh resets it to 1, so sendRequest
     * always sends the page the gesture means.
     */
    private void setListener() {
        //刷新或者加载更多监听
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage += 1;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * 停止进入页面加载的动画
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Removing the overlay from fl_parent and nulling the field makes later calls no-ops, so
        // once data has shown, the overlay cannot come back.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(8);
            FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so the layout is inflated and the listeners
        // are set only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_material, container, false);
            initView();
            setListener();
        }
        return rootView;
    }

    @Override
    protected boolean firstLoadPager() {
        // Returns false without building the overlay when detached, and true once the first
        // request has been sent. A reload click on the overlay repeats sendRequest with the
        // current page.
        if (getContext() == null) return false;
        //正在加载动画
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        //点击重新加载
        loadingView.setOnReLoadClickListener(this::sendRequest);
        sendRequest();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ActivityFinishEvent event) {
        // Only type 1 events reload, and only when isLoad() is true; the list then restarts from
        // page 1.
        if (event != null && event.getType() == 1) {
            if (isLoad()) {
                currentPage = 1;
                sendRequest();
            }
        }
    }
}
