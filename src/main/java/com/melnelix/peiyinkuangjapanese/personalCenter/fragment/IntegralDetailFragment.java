/*
 * Shows one paged list of integral records, choosing between two endpoints by the type passed to
 * newInstance. Loading starts the first time the fragment becomes visible. A PageLoadingView laid
 * over the list shows progress, the empty message or a load error until dismissLoadingView removes
 * it. Each reply comes back to the handler as message 1 and is parsed by handleListResult;
 * load-more raises pageNo before the request, and the failure branches lower it again.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.IntegralDetailRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class IntegralDetailFragment extends ViewPagerFragment {
    /**
     * 0 selects selectIntegralInfo and any other value selects selectIntegralUse; it is also
     * passed to the adapter.
     */
    private int integralType;

    private IntegralDetailRcvAdapter adapter;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Set to null by dismissLoadingView; the list-result branches check for null before using it.
     */
    private PageLoadingView loadingView;


    /**
     * -1 rolls back the page and hands the loading view and msg.arg1 to NetRequestFailManager; 0
     * only calls s() and r() on the refresh layout; 1 does the same and then parses the list body.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (pageNo > 1) pageNo--;
                    new NetRequestFailManager(
                            loadingView,
                            msg.arg1);
                    break;
                case 0:
                    if(refreshLayout!=null){
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                case 1:
                    if(refreshLayout!=null){
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleListResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public static IntegralDetailFragment newInstance(int type) {
        IntegralDetailFragment integralDetailFragment = new IntegralDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        integralDetailFragment.setArguments(bundle);
        return integralDetailFragment;
    }

    /**
     * Sends the token, the time, the page and a page size of 15, with the reply routed to message
     * 1.
     */
    private void loadData() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(
                    apiResponse.buildParams(),
                    integralType == 0 ? "https://api.dubbing.example/api/app/v1/integral/selectIntegralInfo"
                            : "https://api.dubbing.example/api/app/v1/integral/selectIntegralUse",
                    handler, 1, true,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListResult(String body) {
        // A reply that arrives after the fragment has lost its context is ignored.
        if (getContext() == null)
            return;
        ApiResponse apiResponse = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {
            List<Map<String, Object>> data = apiResponse.getList();//数据
            // A null list is treated as empty, so the size checks below cannot throw.
            if (data == null) {
                data = new ArrayList<>();
            }
            if (pageNo == 1) {
                // The item decoration is added only when the adapter is first created, so
                // refreshes replace the data without stacking another 6 dp spacing each time.
                if (adapter == null) {
                    adapter = new IntegralDetailRcvAdapter(getContext(), data, integralType);
                    LinearLayoutManager manager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(manager);
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6))
                            .drawLastRowAfter(true)
                    );
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                } else {
                    if (adapter != null) {
                        adapter.setmData(data);
                    }
                }
                // Only page 1 chooses between the no-content message and removing the loading
                // view.
                if (data.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }
                } else {
                    dismissLoadingView();
                }
            } else {
                if (adapter != null) adapter.addAll(data);
            }
            // A page of 15 rows may have more behind it, so load-more stays on: for example, 15
            // rows leaves it enabled and 4 rows disables it.
            refreshLayout.setEnableLoadmore(data.size() >= 15);
            refreshLayout.setAutoLoadMore(data.size() >= 15);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getStatus())) {
            // Both failure branches undo the load-more increment, for example taking pageNo from 2
            // back to 1; page 1 is never lowered.
            if (pageNo > 1) pageNo--;
            ToastUtil.showToast(R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            dismissLoadingView();
        } else {
            if (pageNo > 1) pageNo--;
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void initView(View view) {
        // The loading view is created in code, has startLoading called on it, and is laid over the
        // list inside fl_parent before any request is made.
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        FrameLayout frameLayout = view.findViewById(R.id.fl_parent);
        frameLayout.addView(loadingView);
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    private void setListeners() {
        // Reload retries with the current pageNo.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadData();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            integralType = getArguments().getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so inflation, initView and listener setup happen only
        // once even when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail,
                    container, false);
            initView(rootView);
            setListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingView();
    }

    /**
     * Needs getView() to find fl_parent; before the view exists or after it is gone, nothing
     * changes and loadingView is kept.
     */
    private void dismissLoadingView() {
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * One-based page index shared by the refresh callbacks, loadData and the handler's rollback
     * branches.
     */
    private int pageNo = 1;
    private boolean firstLoad = true;

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // firstLoad limits the automatic load to the first time the fragment is shown; after that,
        // loading relies on pull-to-refresh, load-more or the reload button.
        if (firstLoad && isVisible) {
            loadData();
            firstLoad = false;
        }
    }
}
