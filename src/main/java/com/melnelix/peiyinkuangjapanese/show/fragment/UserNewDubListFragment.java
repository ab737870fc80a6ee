/*
 * Shows a paginated two-column grid of dub entries, fetched by POST at 20 rows per page.
 * onCreateView builds the views once and requests page 1. Replies come back through handler: a
 * success is passed to onResponse, and every outcome stops the refresh indicators. onResponse
 * builds the adapter on the first page-1 reply, replaces the data on later page-1 replies and
 * appends any other page. Pull-to-refresh resets pageNo to 1, while load-more increments it until
 * totalPage is reached. A scroll listener sums vertical movement to show or hide a go-to-top
 * button.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.activity.SearchVideoActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserNewDubListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.RcvPauseOnScrollListener;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p1.d_2;

import network.ApiResponse;

import y0.f_2;

@SuppressLint("WrongConstant")
public class UserNewDubListFragment extends BaseFragment {

    private Context context;
    private View rootView;
    private PageLoadingView loadingView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private ImageView gotoTopView;
    private String userId;
    /**
     * 1-based page index shared by requestDubList and onResponse; onResponse reads it to decide
     * between replacing and appending, so it must name the page whose reply is arriving.
     */
    private int pageNo = 1;
    /**
     * Taken from "pagenoall" on each successful reply; stays 0 until then.
     */
    private int totalPage = 0;
    /**
     * Running sum of every dy seen by the scroll listener; the go-to-top click resets it to 0.
     */
    private int scrollY = 0;
    /**
     * True while the button is in its hidden state, so the next pass above 150 may show it; set
     * false once shown and back to true once hidden or tapped.
     */
    private boolean gotoTopShown = true;


    /**
     * Null until the first successful page-1 reply; after that it is changed in place and followed
     * by adapter notify calls.
     */
    private List<Map<String, Object>> dubList;

    private UserNewDubListRcvAdapter adapter;

    /**
     * The loading overlay is added to fl_parent so it covers the page until a successful reply
     * removes it; userId is read once here and checked again in onResume.
     */
    private void initView(View rootView) {
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        recyclerView = rootView.findViewById(R.id.rcv);
        gotoTopView = rootView.findViewById(R.id.iv_goto_top);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        userId = SettingUtil.getUserInfo(context).getUserId();

        gotoTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
                // scrollToPosition(0) does not reset the running sum, so it is cleared by hand;
                // otherwise the next small scroll would compare against the old offset.
                scrollY = 0;
                v.setVisibility(View.GONE);
                gotoTopShown = true;
            }
        });
    }

    /**
     * Posts the current pageNo with 20 rows; handleMessage's case 1 passes the reply body to
     * onResponse.
     */
    private void requestDubList() {
        try {
            ApiResponse jsReq = new ApiResponse();
            jsReq.putInt("pageno", pageNo);
            jsReq.putInt("pagerows", 20);
            HttpUtil.sendPost(jsReq.toJsonString(), "https://api.app.example/api/app/v1/vshow/dubShowList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            // A failure while building the request is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so a later onCreateView returns the same tree without refetching or
        // adding listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_new_dub_list, container, false);
            initView(rootView);
            setListeners();
            requestDubList();
        }
        return rootView;
    }

    /**
     * Runs only from onResponse, on the first successful page-1 reply, after dubList has been set.
     */
    private void setupRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // Two columns; the span lookup below lets the header take both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 (the search header) spans both columns
                if (recyclerView.getAdapter().getItemViewType(position) == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserNewDubListRcvAdapter(context, dubList);

        // The search header opens SearchVideoActivity and is added before setAdapter.
        View header = View.inflate(context, R.layout.layout_search, null);
        ((TextView) header.findViewById(R.id.tv_search_text)).setText("搜索你感兴趣的视频/用户");
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchVideoActivity.createIntent(context, 0));
            }
        });
        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);
        // 8dp is converted to pixels for the gap between grid cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(context, 8)));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure: NetRequestFailManager gets loadingView, which may already be null after
                // a successful reply, together with msg.arg1.
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    // msg.obj is expected to be the response body; it is parsed before the
                    // indicators are stopped.
                    onResponse(msg.obj.toString());
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
            }
        }
    };

    private void onResponse(String response) {
        ApiResponse js = new ApiResponse(response);
        // Only status "0000" counts as success; any other status puts the loading view, if still
        // present, into its error state.
        if ("0000".equals(js.getStatus())) {
            removeLoadingView();
            // A missing "pagenoall" gives 0; otherwise the value is turned into a string and
            // parsed.
            totalPage = js.get("pagenoall") == null ? 0 : Integer.valueOf(js.get("pagenoall") + "");
            // A null list is treated as empty, so the size checks below see 0.
            List data = js.getList() == null ? new ArrayList() : js.getList();
            if (pageNo == 1) {
                if (adapter == null) {
                    // The first page-1 reply adopts the returned list object as dubList.
                    dubList = data;
                    setupRecyclerView();
                } else {
                    // A later refresh keeps the same list object and swaps its contents.
                    dubList.clear();
                    dubList.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            } else {
                dubList.addAll(data);
                // getItemCount() already includes the new rows, so subtracting data.size() gives
                // the first new position; for example, a count of 41 with 20 new rows notifies
                // positions 21 to 40.
                adapter.notifyItemRangeInserted(adapter.getItemCount() - data.size(), data.size());
            }
            // A full page of 20 suggests more may follow; for example, a reply of 13 rows turns
            // load-more off.
            refreshLayout.setEnableLoadmore(data.size() >= 20);
            refreshLayout.setAutoLoadMore(data.size() >= 20);
        } else {
            if (loadingView != null) loadingView.setNetLoadError();
        }
    }

    /**
     * Must run after initView, because it uses loadingView, refreshLayout and recyclerView.
     */
    private void setListeners() {
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestDubList();
            }
        });
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // No page has loaded yet, so there is nothing to extend.
                if (dubList == null) return;
                // For example, with totalPage 3 and pageNo 3, a toast is shown and the load-more
                // indicator is stopped without a request.
                if (pageNo >= totalPage) {
                    ToastUtil.show(context, "全部数据已加载完毕");
                    refreshLayout.r();
                    return;
                }
                pageNo++;
                requestDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes onResponse replace the list instead of appending.
                pageNo = 1;
                requestDubList();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so the sum tracks the distance from the top.
                scrollY += dy;
                if (scrollY > 150 && gotoTopShown) {
                    if (gotoTopView.getVisibility() == View.GONE) {
                        gotoTopView.setVisibility(View.VISIBLE);
                        gotoTopView.clearAnimation();
                        gotoTopView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_enter));
                        gotoTopShown = false;
                    }
                } else if (scrollY < 150 && !gotoTopShown) {
                    if (gotoTopView.getVisibility() == View.VISIBLE) {
                        gotoTopView.setVisibility(View.GONE);
                        gotoTopView.clearAnimation();
                        gotoTopView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_exit));
                        gotoTopShown = !gotoTopShown;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RcvPauseOnScrollListener(d_2.l(), true, true));

    }

    /**
     * Nulling loadingView lets this run twice safely, from the first successful reply and again
     * from onDestroy.
     */
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        if (handler != null) {
            // Pending success messages are dropped before handler is nulled.
            handler.removeMessages(1);
            handler = null;
        }
        // d_2.l().c() and System.gc() run only after more than two pages have been requested.
        if (pageNo > 2) {
            d_2.l().c();
            System.gc();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("New可见");
        // Refetches page 1 only when userId was empty at initView time and the stored user info
        // now has a non-empty id.
        if (TextUtils.isEmpty(userId)) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                pageNo = 1;
                requestDubList();
            }
        }
    }
}
