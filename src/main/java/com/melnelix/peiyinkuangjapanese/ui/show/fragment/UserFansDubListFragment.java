/*
 * Shows a paged list of dub entries fetched from the friendDub endpoint, with pull-to-refresh and
 * load-more, and opens a share sheet when an item's operate action is clicked. The first request
 * is sent from setUserVisibleHint once the fragment is visible and a user id is stored, and it
 * overlays a PageLoadingView on fl_parent. Later reloads come from pull refresh, load more, a
 * LoginEvent of type 0, or onResume after a login. sendRequest posts the page request, the reply
 * reaches the handler, and FRIEND_DUB replies go to setDubListData, which replaces or appends
 * items. currentPage is shared state: callers set it before sendRequest, and failure paths step it
 * back.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserFansDubListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class UserFansDubListFragment extends BaseFragment {

    protected View rootView;
    private RecyclerView rcv;
    private PageLoadingView loadingView;
    /**
     * Set only when page 1 arrives, to the same list handed to the adapter; item clicks index into
     * it, and onLoadMore treats null as "first page not loaded yet".
     */
    private List<Map<String, Object>> dubList;

    private Context context;
    private UserFansDubListRcvAdapter adapter;
    private String userId;

    private TwinklingRefreshLayout refreshLayout;
    private int currentPage = 1;//现在的页数
    private static final int pagerows = 15;//每页的条数

    /**
     * Message code for the friendDub reply; the handler also handles codes 0 and -1.
     */
    private static final int FRIEND_DUB = 1;

    /**
     * Every branch finishes both the refresh and load-more animations, so the spinner stops
     * whatever the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case FRIEND_DUB:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setDubListData(msg.obj.toString());
                    break;
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Undoes the increment made by onLoadMore so the next load-more asks for the
                    // same page again: a failure while loading page 3 leaves currentPage at 2, and
                    // the retry requests 3. Page 1 is never decremented.
                    if (currentPage > 1) {
                        currentPage -= 1;
                    }
                    // loadingView may already be null here if the overlay was removed after an
                    // earlier successful load.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };


    public UserFansDubListFragment() {
    }

    public static UserFansDubListFragment newInstance() {
        return new UserFansDubListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same tree without
        // running initView and setListener again, which keeps the refresh listener registered
        // once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_fans_dub_list, container, false);
            initView(rootView);
            setListener();
        }

        return rootView;
    }

    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);

        // This snapshot of the user id is what onResume compares against to detect a login made
        // since the view was created; onResume updates it when it reloads.
        userId = SettingUtil.getUserInfo(context).getUserId();
    }

    /**
     * Builds the body with token, current time, pageno set to currentPage and pagerows set to 15.
     * The reply is delivered to the handler with code FRIEND_DUB. If building the request throws,
     * the exception is only printed and no message is sent.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", pagerows);
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.example/api/app/v1/vshow/friendDub", handler, FRIEND_DUB, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDubListData(String json) {
        // Skips replies that arrive after the fragment is detached, since the code below needs a
        // context.
        if (getContext() == null){
            return;
        }

        JsonStore rrs = new JsonStore(json);
        if (JsonStore.code0000.equals(rrs.getRtCode())) {
            List<Map<String, Object>> outList;
            // A missing list is treated as empty, so the size checks and the adapter below always
            // get a non-null list.
            outList = rrs.getOutList() == null ? new ArrayList<>() : rrs.getOutList();

            if (currentPage == 1) {
                // The first page creates the adapter and runs setAdapter. That setup happens only
                // once, because the adapter is non-null afterwards. Adding the item decoration
                // again would stack the spacing.
                if (adapter == null) {
                    dubList = outList;
                    adapter = new UserFansDubListRcvAdapter(context, outList);
                    rcv.setAdapter(adapter);
                    setAdapter();
                } else {
                    dubList = outList;
                    adapter.setmData(outList);
                }
                // On an empty first page the overlay is kept and switched to its no-content state
                // instead of being removed.
                if (outList.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        stopPageLoading();
                    }
                } else {
                    stopPageLoading();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(outList);
                }
            }


            // a full page means more pages may follow
            if (refreshLayout != null) {
                // The threshold equals pagerows. For example, 15 returned items keep load-more on,
                // while 14 turn it off, so onLoadMore no longer fires until a refresh brings back
                // a full page.
                refreshLayout.setEnableLoadmore(outList.size() >= 15);
                refreshLayout.setAutoLoadMore(outList.size() >= 15);
            }

        } else if (JsonStore.code0003.equals(rrs.getRtCode())) {
            // Permission error code: shows a toast and the login popup anchored on the list, then
            // drops the loading overlay.
            ToastUtil.show(context, R.string.user_permission_error);
            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
            popupWindow.show(rcv);
            stopPageLoading();
        } else {
            // Any other code rolls back a load-more page, the same way the handler does for
            // failures, and shows the overlay's error state if it still exists.
            if (currentPage > 1) {
                currentPage -= 1;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Turning off change animations stops item updates from cross-fading. The decoration adds 8dp
     * spacing, including after the last row.
     */
    private void setAdapter() {
        rcv.setHasFixedSize(true);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rcv.setLayoutManager(manager);
        rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 8)).drawLastRowAfter(true));
        adapter.setOperateListener(new OnItemClickListener() {
            @Override
            public void onClick(int item) {
                // item is used as a position in dubList. Each missing field becomes an empty
                // string before it is copied into the share model. Note that coverFile is stored
                // as the cover path.
                Map<String, Object> map = dubList.get(item);
                String userName = map.get("userName") == null ? "" : map.get("userName").toString();
                String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                String coverFile = map.get("coverFile") == null ? "" : map.get("coverFile").toString();
                String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
                String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
                String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();
                DubShareModel dubShareModel = new DubShareModel();
                dubShareModel.setUserName(userName);
                dubShareModel.setCoverPath(coverFile);
                dubShareModel.setVideoName(videoName);
                dubShareModel.setDubId(dubId);
                dubShareModel.setHeadPicture(headPicture);
                dubShareModel.setVideoPath(videoPath);
                ShareSdkUtil.showShare(context, dubShareModel, rcv);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // The null check makes repeated calls harmless, which matters because the success path and
        // onDestroy both call this. Afterwards, later code sees loadingView as null.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl = rootView.findViewById(R.id.fl_parent);
            fl.removeView(loadingView);
            loadingView = null;
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Before the first page has loaded, load-more does not advance the page or send a
                // request.
                if (dubList != null) {
                    currentPage += 1;
                    sendRequest();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull refresh always starts again from page 1, and setDubListData then replaces
                // the adapter data instead of appending.
                currentPage = 1;
                sendRequest();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // before the first load, setUserVisibleHint does the request
        if (isFirst) {
            return;
        }

        // Only type 0 events trigger a reload from page 1; other types are ignored.
        if (event.getType() == 0) {
            currentPage = 1;
            sendRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentUserId = SettingUtil.getUserInfo(context).getUserId();
        // Reloads once when there was no user at view creation, there is one now, and the first
        // load has already happened.
        if (TextUtils.isEmpty(userId) && !TextUtils.isEmpty(currentUserId) && !isFirst) {
            userId = currentUserId;
            currentPage = 1;
            sendRequest();
        }
    }

    /**
     * Stays true until setUserVisibleHint sends the first request; onLoginEvent and onResume do
     * nothing while it is true.
     */
    private boolean isFirst = true;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without a stored user id, isFirst stays true, so a later visibility change with a
        // logged-in user can still perform the first load.
        if (isFirst && isVisibleToUser && !TextUtils.isEmpty(SettingUtil.getUserId())) {
            currentPage = 1;
            // If the hint arrives before the view exists, no overlay is added, but the request is
            // still sent and isFirst is cleared.
            if (rootView != null) {
                loadingView = new PageLoadingView(context);
                loadingView.startLoading();
                // A reload click resends the current page, which is page 1 during the first load.
                loadingView.setOnReLoadClickListener(() -> sendRequest());
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
                frameLayout.addView(loadingView);
            }
            sendRequest();
            isFirst = false;
        }
    }
}
