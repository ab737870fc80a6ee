/*
 * Pages the dub-invite comment list for one commentStatus, taken from newInstance's "type",
 * requesting 20 rows at a time. The first time the page becomes visible it adds a loading overlay
 * and requests page 1. Pull-to-refresh resets pageNo to 1, load-more increments it, and the
 * handler routes each reply into handleCommentsResponse. pageNo is the page being requested, while
 * loadedPageNo is the last page that succeeded; the failure paths that pass through the handler or
 * handleCommentsResponse roll pageNo back to loadedPageNo, so the next load-more asks for the same
 * page again. An EventBus subscription registered in onCreate and released in onDestroy removes a
 * row when a DubStarCommentEvent arrives.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.DubStarCommentEvent;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubStarCommentInviteRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class DubStarCommentNotFragment extends ViewPagerFragment {

    /**
     * Stays 1 if no arguments exist, and getInt also falls back to 1 when "type" is absent.
     */
    private int commentStatus = 1;
    private PageLoadingView loadingView;
    private DubStarCommentInviteRcvAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Example: with loadedPageNo 2, load-more sets pageNo to 3. If that request fails, pageNo
     * returns to 2, and the next load-more asks for 3 again.
     */
    private int pageNo = 1;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Cleared only after a request is sent from onFragmentVisibleChange.
     */
    private boolean firstLoad=true;
    private int loadedPageNo = 1;
    public static DubStarCommentNotFragment newInstance(int type) {
        DubStarCommentNotFragment fragment=new DubStarCommentNotFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            commentStatus = getArguments().getInt("type", 1);
        }
        // Must stay paired with the unregister call in onDestroy; otherwise EventBus keeps a
        // reference to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_star_comment_not, container, false);
            initView(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubStarCommentEvent(DubStarCommentEvent event) {
        // Removes the row at the position carried by the event. Before the first page arrives
        // there is no adapter, and the event is dropped.
        if (adapter != null) {
            adapter.remove(event.getPosition());
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleCommentsResponse(msg.obj.toString());
                    break;
                case 0:
                    // A failure restores the last successful page so the page counter does not run
                    // ahead of the loaded data.
                    pageNo = loadedPageNo;
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                case -1:
                    // NetRequestFailManager gets the overlay, which is null once the first page
                    // has been shown.
                    pageNo = loadedPageNo;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    private void requestComments() {
        try {
            ApiResponse param = new ApiResponse();
            // Unlike the leaderboard request, the token is always sent. handleCommentsResponse
            // deals with a missing login through the no-permission code.
            param.put("token", SettingUtil.getUserToken());
            param.put("currentTime", GlobalUtil.getCurrentTime());
            param.put("commentStatus", commentStatus);
            param.putInt("pageno", pageNo);
            // The same 20 is the full-page threshold used to decide whether load-more stays
            // enabled.
            param.putInt("pagerows", 20);
            HttpUtil.sendPostEncode(param.toEncodedString(), "https://api.dubapp.example/api/app/v1/vshowRim/selectDubInviteComments", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);
        emptyView = rootView.findViewById(R.id.ll_do_data);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        recyclerView.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
    }

    //=====================================================================
    private void handleCommentsResponse(String data) {
        if (getContext()==null){
            return;
        }
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // The page number is committed only when the reply carries the success code.
            loadedPageNo = pageNo;
            List commentArr;
            // A missing list is treated as empty, so the size checks below need no null check.
            if (response.getList() == null) {
                commentArr = new ArrayList<>();
            } else {
                commentArr = response.getList();
            }
            // Page 1 replaces the content. The adapter, layout manager and decoration are set up
            // only once, and later refreshes swap the data through setmData, so decorations do not
            // stack.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new DubStarCommentInviteRcvAdapter(getContext(), commentArr);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(commentArr);
                }
                if (commentArr.size() == 0) {
                    // A null overlay means it was already removed by an earlier load, so the
                    // static empty view is shown instead. Otherwise the overlay switches to its
                    // no-content state and stays on screen.
                    if (loadingView == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }
                } else {
                    //有数据就隐藏状态提示
                    emptyView.setVisibility(View.GONE);
                    hideLoading();
                }
            } else {
                // Later pages are appended, and nothing is done if no adapter exists yet.
                if (adapter != null) {
                    adapter.addAll(commentArr);
                }
            }
            // A full page suggests more data may exist. For example, 20 rows keep load-more on and
            // 7 rows turn it off. The same check also applies to page 1.
            refreshLayout.setEnableLoadmore(commentArr.size() >= 20);
            refreshLayout.setAutoLoadMore(commentArr.size() >= 20);
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(response.getCode())) {
            pageNo = loadedPageNo;
            ToastUtil.showToast(R.string.user_permission_error);
            // The login popup is anchored on the list view, and the overlay is removed so the
            // popup is not hidden behind it.
            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
            popupWindow.show(recyclerView);
            hideLoading();
        } else {
            pageNo = loadedPageNo;
            if (loadingView != null) {
                // This shows the overlay's error state, whose reload button re-sends the request.
                // Once the overlay is gone, other codes only roll the page back.
                loadingView.setNetLoadError();
            }
        }
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The counter is advanced before the request is sent, and the handler rolls it
                // back on failure.
                pageNo++;
                requestComments();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from the first page, which makes
                // handleCommentsResponse replace rather than append.
                pageNo = 1;
                requestComments();
            }
        });
    }
    //=====================================================================

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Returning before firstLoad is cleared lets a later visible call still perform the first
        // load.
        if (getContext()==null){
            return;
        }
        if (firstLoad&&isVisible){
            // If visibility is reported before the view exists, the request still goes out but
            // without an overlay.
            if (rootView!=null){
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                FrameLayout flParent = rootView.findViewById(R.id.fl_parent);
                // The reload button re-sends whatever pageNo currently holds.
                loadingView.setOnReLoadClickListener(()-> requestComments());
                flParent.addView(loadingView);
            }
            requestComments();
            firstLoad=false;
        }
    }

    private void hideLoading() {
        // Without a view, the reference is kept, so a later call with a view can still remove the
        // overlay.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = getView().findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView = null;
        }
    }
}
