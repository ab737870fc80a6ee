/*
 * Loads the user's uploaded material page by page into a refreshable list. firstLoadPager shows a
 * loading overlay and sends the first request, and pull-to-refresh and load-more change pageNo
 * before they request again. Responses come back through the handler: success goes to
 * handleResponse, which builds the adapter or replaces its data for page 1 and appends for later
 * pages, while errors roll pageNo back. The loading overlay is removed once data or a server
 * message arrives, and an empty first page shows a no-content view instead.
 */
package com.melnelix.peiyinkuangjapanese.material.fragment;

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
import com.melnelix.peiyinkuangjapanese.material.adapter.MaterialProductionAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.PageAnnotation;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

@PageAnnotation
public class MyMaterialFragment extends BaseFragment {

    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MaterialProductionAdapter materialAdapter;

    /**
     * The page to request; it is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int pageNo = 1;

    private PageLoadingView pageLoadingView;    //初始页面加载框

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            // On failure, a load-more request's page is taken back, so that the next load-more
            // asks for the same page again; page 1 is never lowered.
            if ((msg.what == 0 || msg.what == -1) && pageNo > 1) pageNo--;
            switch (msg.what) {
                case 0:    //网络错误
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:    //请求失败
                    // The failure code is passed, together with the loading overlay, to
                    // NetRequestFailManager.
                    new NetRequestFailManager(pageLoadingView, msg.arg1);
                    break;
                case 2:    //请求成功
                    handleResponse(msg.obj.toString());
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The view is kept across view recreation, so the refresh listener is added only once.
            rootView = inflater.inflate(R.layout.fragment_my_material, container, false);
            initView();
            setupRefreshListener();

        }
        return rootView;
    }

    public static MyMaterialFragment newInstance() {
        return new MyMaterialFragment();
    }

    /**
     * 请求素材信息
     */
    private void requestMaterials() {
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", 20);
            // The request asks for 20 rows, and handler reply code 2 routes success to
            // handleResponse.
            HttpUtil.sendPostEncode(params.buildParams(), "https://api.example/api/app/v1/element/selectUserElements", handler, 2, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        if (getContext() == null) return;
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setFloatRefresh(true);

        recyclerView = rootView.findViewById(R.id.rcv);
    }

    /**
     * 处理响应
     *
     * @param response
     */
    private void handleResponse(String response) {
        if (getContext() == null) return;
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {    //成功
            List<Map<String, Object>> list = apiResponse.getList();
            int size = list == null ? 0 : list.size();

            // For page 1, an empty result shows the no-content message only while the loading
            // overlay still exists; after it has been removed, an empty refresh just clears the
            // list.
            if (pageNo == 1) {
                if (size == 0 && pageLoadingView != null) {
                    pageLoadingView.showNoContentView(true, -1, "你还没有上传素材，快去上传素材吧~");
                } else {
                    removePageLoading();//有返回数据的情况下，移除初始页面加载框
                }

                // The adapter, layout manager and divider are set up on the first successful page,
                // so the item decoration is not added twice on a refresh.
                if (materialAdapter == null) {
                    materialAdapter = new MaterialProductionAdapter(getContext(), list);
                    recyclerView.setHasFixedSize(true);

                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6)).drawLastRowAfter(true));

                    recyclerView.setAdapter(materialAdapter);
                } else {
                    // A refresh replaces the list contents instead of appending.
                    materialAdapter.setmData(list);
                }

            } else {
                // Later pages are appended; if no adapter exists yet the page is dropped.
                if (materialAdapter != null) {
                    materialAdapter.addAll(list);
                }
            }

            // A full page of 20 rows keeps load-more on; for example, 20 rows enable it and 7 rows
            // turn it off because the end has been reached.
            refreshLayout.setEnableLoadmore(size >= 20);
            refreshLayout.setAutoLoadMore(size >= 20);

        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getStatus())) {    //重新登录
            // When the server asks for login, a login popup is anchored to the list.
            LoginPopupWindow windows = new LoginPopupWindow(getContext());
            windows.show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
            removePageLoading();//移除初始页面加载框
        }

    }

    /**
     * 设置刷新
     */
    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page number goes up before the request; the handler lowers it again if the
                // request fails.
                pageNo++;
                requestMaterials();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always starts over from the first page.
                pageNo = 1;
                requestMaterials();
            }
        });
    }

    /**
     * 移除页面加载的view
     */
    @SuppressLint("WrongConstant")
    private void removePageLoading() {
        if (pageLoadingView != null) {
            pageLoadingView.stopLoading();
            pageLoadingView.setVisibility(View.GONE);
            FrameLayout parent = rootView.findViewById(R.id.fl_parent);
            parent.removeView(pageLoadingView);
            // Setting the field to null makes later calls do nothing and stops handleResponse from
            // showing the no-content view on it.
            pageLoadingView = null;
        }
    }

    @Override
    protected boolean firstLoadPager() {
        if (getContext() == null) return false;

        // The overlay is added to the fl_parent container on top of the list until the first reply
        // arrives.
        pageLoadingView = new PageLoadingView(getContext());
        pageLoadingView.startLoading();

        FrameLayout parent = rootView.findViewById(R.id.fl_parent);
        parent.addView(pageLoadingView);

        // A reload tap repeats the request with the current pageNo.
        pageLoadingView.setOnReLoadClickListener(() -> requestMaterials());

        requestMaterials();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ActivityFinishEvent event) {
        if (event != null) {
            // Type 1 reloads from page 1, but only after the first load has already run.
            if (event.getType() == 1 && isLoad()) {//重新刷新数据
                pageNo = 1;
                requestMaterials();
            }
        }
    }

}
