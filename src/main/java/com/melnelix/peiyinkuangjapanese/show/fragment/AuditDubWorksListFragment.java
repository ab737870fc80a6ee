/*
 * Shows a paged two-column grid of records fetched from the server, sending the first request only
 * when the fragment first becomes visible. Each request goes through HttpUtil with the shared
 * handler, which stops the refresh layout's animations and passes the response text to
 * parseResponse, where the adapter is built or refilled. pageNo is shared state: refresh resets it
 * to 1, load-more advances it before requesting, and every failure path steps it back. A
 * PageLoadingView overlay covers the list until the first non-empty page arrives. EventBus events
 * carrying a position remove that item from the grid.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.DubHotAuditEvent;
import com.melnelix.peiyinkuangjapanese.show.adapter.AuditDubWorksRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

public class AuditDubWorksListFragment extends ViewPagerFragment {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private AuditDubWorksRcvAdapter adapter;
    private View emptyView;

    /**
     * Receives the outcome of requestData on the main thread: what 1 carries the response body in
     * obj, while -1 and 0 are failure outcomes that roll back pageNo, and -1 also hands the
     * overlay and arg1 to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both calls run before parsing, so the header or footer animation ends even
                    // when parseResponse returns early because the fragment has no context.
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    parseResponse(msg.obj.toString());
                    break;
                case -1:
                    // A failed load-more has already advanced pageNo, so stepping back makes the
                    // next pull ask for the same page; a failure at page 3 leaves pageNo at 2, and
                    // the next load-more asks for 3 again. Page 1 is never stepped below.
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Page currently requested or last loaded, starting at 1; read by requestData and
     * parseResponse, changed by the refresh listener and by every failure path.
     */
    private int pageNo = 1;
    /**
     * Ensures the initial request and overlay happen only the first time the fragment becomes
     * visible.
     */
    private boolean firstLoad = true;

    public static AuditDubWorksListFragment newInstance() {
        AuditDubWorksListFragment fragment = new AuditDubWorksListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the token, time, current pageNo and a fixed page size of 20 rows, with the reply
     * arriving through handler. An exception while building the parameters is only printed, so no
     * handler message and no page rollback follow.
     */
    private void requestData() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 20);
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/vshowRim/selectUnauditHotDub", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept in rootView, so when the pager asks for the view again the same
        // tree, adapter and listener are reused rather than rebuilt.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
            initView(rootView);
            setListeners();
        }

        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);
        emptyView = rootView.findViewById(R.id.ll_do_data);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    private void parseResponse(String response) {
        // Responses that arrive after the fragment has lost its context are dropped.
        if (getContext() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            List data;

            // A null data field counts as an empty page, so the size checks below still hold.
            if (null == apiResponse.getData()) {
                data = new ArrayList<>();
            } else {
                data = apiResponse.getData();
            }

            if (pageNo == 1) {
                // The adapter, grid and spacing decoration are set up only on the first successful
                // page 1. Later refreshes just replace the data, which also keeps the decoration
                // from being added a second time and doubling the spacing.
                if (null == adapter) {
                    adapter = new AuditDubWorksRcvAdapter(getContext(), data);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(), 14.0F), true, false));
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(data);
                }
                // An empty first page shows the no-content state inside the overlay while the
                // overlay exists, and the layout's own empty view once it has been removed.
                if (0 == data.size()) {
                    if (null != loadingView) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    removeLoadingView();
                }
            } else {
                if (null != adapter) {
                    adapter.addAll(data);
                }
            }

            // Load-more stays enabled only after a full page: 20 rows means another page may
            // exist, while 7 rows marks the last page and turns pulling for more off.
            refreshLayout.setEnableLoadmore(data.size() >= 20);
            refreshLayout.setAutoLoadMore(data.size() >= 20);
        } else if (ApiResponse.CODE_PERMISSION_ERROR.equals(apiResponse.getCode())) {
            // On a permission error the page is rolled back, a login popup is shown anchored on
            // the list, and the overlay is dropped.
            if (pageNo > 1) {
                pageNo -= 1;
            }
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(recyclerView);
            removeLoadingView();
        } else {
            // Any other code rolls back the page and puts the overlay, if still present, into its
            // error state, whose reload click listener calls requestData again.
            if (pageNo > 1) {
                pageNo -= 1;
            }
            if (null != loadingView) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo is advanced before the request; the handler and parseResponse undo this
                // on failure.
                pageNo += 1;
                requestData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestData();
            }
        });
    }

    private void removeLoadingView() {
        // Needs the attached view to find fl_parent. Clearing loadingView afterwards tells
        // parseResponse and the handler that the overlay is gone.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        // Pairs with the registration in onCreate, so the bus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubHotAuditEvent(DubHotAuditEvent dubHotAuditEvent) {
        if (null != adapter) {
            adapter.remove(dubHotAuditEvent.getPosition());
            if (adapter.getData().size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        // The overlay is added only if the view already exists, but the request is sent either
        // way. The overlay's reload click re-requests whatever pageNo holds at that moment.
        if (firstLoad && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> {
                    requestData();
                });
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
                frameLayout.addView(loadingView);
            }
            requestData();
            firstLoad = false;
        }
    }
}
