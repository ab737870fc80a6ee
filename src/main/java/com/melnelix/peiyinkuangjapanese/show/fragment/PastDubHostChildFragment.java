/*
 * Shows the past hot dub list for one month, given as monthIden, in a two-column grid with
 * pull-to-refresh and load-more, 20 rows per page. setUserVisibleHint or onStart starts page one
 * after a 300 ms delay on the handler, and the refresh listener changes pageNo before each later
 * request. Replies come back through the handler: 1 goes to handleResponse, while -1 and 0 are
 * failures. Every handler branch resets the refresh layout, and each failure path, including an
 * error code or an exception, moves pageNo back one when it is above 1 so the same page is asked
 * for next time.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.NetFriendRecommendAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.SimpleRefreshListener;

public class PastDubHostChildFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout parentLayout;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //网络故障
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    break;
                case 1:
                    //刷新状态复位
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleResponse(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    removeLoadingView();
                    ToastUtil.showToast(R.string.network_error);
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    break;
            }
        }
    };

    /**
     * The month number passed here is read back in onCreate, and PastDubHostFragment builds one
     * instance per tab.
     */
    public static PastDubHostChildFragment newInstance(int monthIden) {
        PastDubHostChildFragment fragment = new PastDubHostChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("monthIden", monthIden);
        fragment.setArguments(bundle);
        return fragment;
    }

    private NetFriendRecommendAdapter adapter;
    /**
     * Stays -1 until onCreate reads the arguments, which tells setUserVisibleHint whether it can
     * load yet.
     */
    private int monthIden = -1;
    private int pageNo = 1;
    private PageLoadingView loadingView;//异步加载页
    private boolean needLoad;

    /**
     * Fragment生命周期：onAttach->onCreate-> onCreateView->onActivityCreated->onStart->onResume->onPause->onStop->onDestroyView->onDestroy->onDetach
     */

    //第二步：onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 1 when the argument bundle has no "monthIden" key.
            monthIden = getArguments().getInt("monthIden", 1);
        }
    }


    //第三步：onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past_dub_host_child, container, false);
        initView(view);
        return view;
    }

    //第四步：onActivityCreated()方法-->Activity的onCreate方法返回时调用。
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRefreshListener();
    }

    //第五步：onStart
    @Override
    public void onStart() {
        super.onStart();
        // Handles the case where setUserVisibleHint ran before onCreate, when monthIden was still
        // -1 and needLoad was left true. It also covers a fragment shown again with an adapter
        // already built: that leaves needLoad true too, so page one is fetched again here.
        if (needLoad) {
            needLoad = false;
            showLoadingView();
            pageNo = 1;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPage();
                    }
                }, 300);
            } else {
                requestPage();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next page-one reply rebuild the grid, decoration and
        // adapter on the new RecyclerView, instead of updating an adapter tied to the destroyed
        // view.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        if (handler != null) {
            // Removes the delayed requestPage runnables and any late replies, so nothing runs
            // after destruction.
            handler.removeCallbacksAndMessages(null);//删除所有的消息
        }
    }

    private void requestPage() {
        try {
            ApiResponse response = new ApiResponse();
            String userToken = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                response.put("token", userToken);
            }
            response.put("dateIden", "month");
            response.put("monthIden", monthIden);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.putInt("pageno", pageNo);
            // The page size of 20 matches the threshold that enables load-more in handleResponse.
            response.putInt("PAGE_ROWS", 20);
            // The reply arrives on the handler with what 1.
            HttpUtil.sendPostEncodeAndResultDecode(response.toParams(), "https://api.app.example/api/app/v1/vshow/pastHotDubList",
                    handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            if (pageNo > 1) {
                pageNo -= 1;
            }
            removeLoadingView();
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        parentLayout = view.findViewById(R.id.fl_parent);
        refreshLayout.setFloatRefresh(true);
    }

    private void handleResponse(String result) {

        // Replies that arrive after the fragment has detached are ignored.
        if (getContext() == null) {
            return;
        }

        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> newData = response.getList() == null ? new ArrayList<>() : response.getList();

            //设置数据
            if (pageNo == 1) {
                //如果配音师资料是空，直接构造器赋值data；否则更新数据
                if (adapter == null) {
                    // The first page-one reply builds the adapter, a 2-span GridLayoutManager and
                    // a spacing decoration of 19 dp converted to pixels. These are added only
                    // here, so later refreshes do not stack more decorations.
                    adapter = new NetFriendRecommendAdapter(getContext(), newData);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19.0F))
                            .drawFirstColBefore(true)
                            .drawLastColAfter(true)
                            .drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);

                    // An empty first page turns the overlay into a "no content" message instead of
                    // removing it.
                    if (newData.isEmpty()) {
                        if (loadingView != null) {
                            loadingView.showNoContentView(true, -1, "暂无作品");
                        } else {
                            removeLoadingView();
                        }
                    } else {
                        removeLoadingView();
                    }
                } else {
                    if (adapter != null) {
                        // A refresh when an adapter already exists replaces its data with page
                        // one.
                        adapter.setmData(newData);
                    }
                    removeLoadingView();
                }
            } else {
                if (adapter != null) {
                    // Later pages are appended to what the adapter already holds.
                    adapter.addAll(newData);
                }
            }
            if (refreshLayout != null) {
                // Load-more stays on only after a full page, e.g. a reply of 12 rows turns it off
                // and 20 rows keeps it on.
                refreshLayout.setEnableLoadmore(newData.size() >= 20);
                refreshLayout.setAutoLoadMore(newData.size() >= 20);
            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
            if (pageNo > 1) {
                pageNo -= 1;
            }
            removeLoadingView();
        }
    }

    //设置刷新事件
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // pageNo moves ahead before the request, and each failure path moves it back.
                pageNo += 1;
                requestPage();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh always restarts from page one.
                pageNo = 1;
                requestPage();
            }
        });
    }

    /**
     * 异步加载视图:
     */
    //显示加载动画
    private void showLoadingView() {

        if (getContext() == null) {
            return;
        }

        try {
            // A new overlay goes on top of parentLayout. Its reload button restarts at page one.
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            parentLayout.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    pageNo = 1;
                    requestPage();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    //移除加载视图
    @SuppressLint("WrongConstant")
    private void removeLoadingView() {

        // Without a context the overlay is left in place. Otherwise it is detached and the
        // reference cleared, so repeat calls do nothing.
        if (getContext() == null) {
            return;
        }


        if (loadingView != null) {
            parentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//ViewPager加载FragmentViewPager中显示当前的Fragment会被调用
        // Loads only when the month is known and no adapter exists yet. In every other visible
        // case needLoad stays true and the load is left to onStart.
        if (isVisibleToUser) {//Fragment可见，走数据加载
            needLoad = true;
            if (monthIden != -1) {//有月份值,并且是第一次刷新，则请求数据
                if (adapter == null) {
                    needLoad = false;
                    showLoadingView();
                    pageNo = 1;
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestPage();
                            }
                        }, 300);
                    } else {
                        requestPage();
                    }

                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
