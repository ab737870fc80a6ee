/*
 * Shows the user's collected videos in a two-column grid, with pull-to-refresh, load-more and
 * removal of single entries. onCreateView inflates the layout once, covers it with a loading
 * overlay and requests page 1 from getUserCollects. Replies return through handler, which routes
 * list replies to setCollectList and removal replies to an adapter update. dataList is the list
 * the adapter was built with, and it is later cleared or appended in place; currentPage is shared
 * by the listeners, the request and the error paths. After changes, setViewState tells a hosting
 * MyCollectActivity which delete controls to show, and isDelete switches the adapter's delete
 * mode.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CollectVideoAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CollectVideoFragment extends BaseFragment {

    private final static int USER_COLLECT_LIST = 1;//用户收藏列表
    private final static int ADD_SHOW_COLLECT = 3;//取消收藏

    private View view;
    private PageLoadingView loadingView;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private CollectVideoAdapter collectVideoAdapter;

    private List dataList;
    /**
     * Rows asked for per page; a shorter page is taken as the last one.
     */
    private static final int pagerows = 14;


    /**
     * Without a token nothing is sent, and a login prompt is shown over the list. Otherwise the
     * video and collect ids are posted, and the reply comes back as ADD_SHOW_COLLECT.
     */
    private void sendCancelCollect(String vidoeId, String collectId) {
        String token = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(getActivity(), "请先注册或登录，以便记录学习结果~");
            new LoginPopupWindow(getActivity()).show(rcv);
            return;
        }
        try {
            JsonStore store = new JsonStore();
            store.putPojo("videoId", vidoeId);
            store.putPojo("token", token);
            store.putPojo("collectId", collectId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            ToastUtil.showLongToast("收藏删除请求中...");
            HttpUtil.sendPostEncode(store.toJson(), "https://api.service.example/api/app/v1/vshow/videoCollect", handler,
                    ADD_SHOW_COLLECT, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dispatches replies by msg.what; list replies and failures also end any running refresh or
     * load-more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_COLLECT_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setCollectList(msg.obj.toString());
                    break;

                case ADD_SHOW_COLLECT:
                    String message = msg.obj.toString();
                    JsonStore jsonStore = new JsonStore(message);
                    // Success is judged by the "0000" return code; on success the adapter drops
                    // the entry and the delete controls are updated.
                    if ("0000".equals(jsonStore.getRtCode())) {
                        if (collectVideoAdapter != null) {
                            collectVideoAdapter.removeIndex();
                            setViewState();
                            ToastUtil.showToast("取消收藏成功~");
                        }
                    } else {
                        ToastUtil.showToast("取消收藏失败，请重试~");
                    }
                    break;

                // Code 0 ends the pull indicators and shows a network error toast without changing
                // currentPage.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;

                case -1:
                    // A failed load-more steps currentPage back so the next attempt asks for the
                    // same page.
                    if (currentPage > 1) currentPage--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
            }
        }
    };
    /**
     * Posts the token, the current time and the given page with 14 rows per page; the reply is
     * delivered as USER_COLLECT_LIST.
     */
    private void sendRequest(int pageNo) {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", pageNo);
            store.putPageValue("pagerows", pagerows);
            HttpUtil.sendPostEncode(store.toJson(),
                    "https://api.service.example/api/app/v1/vshow/getUserCollects",
                    handler, USER_COLLECT_LIST, true, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts at 1; refresh and reload reset it, load-more increments it, and errors roll it back.
     */
    private int currentPage = 1;
    private void setCollectList(String message) {

        // Replies that arrive after the fragment is detached are ignored.
        if (getActivity() == null) {
            return;
        }
        JsonStore jsonStore = new JsonStore(message);
        if ("0000".equals(jsonStore.getRtCode())) {
            List newList;
            // A missing list counts as an empty page.
            if (jsonStore.getOutList() == null) {
                newList = new ArrayList();
            } else {
                newList = jsonStore.getOutList();
            }
            // On the first successful reply, dataList becomes the reply list itself, and the
            // adapter, grid and cancel callback are set up once.
            if (collectVideoAdapter == null) {
                dataList = newList;
                ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
                collectVideoAdapter = new CollectVideoAdapter(getActivity(), dataList);
                collectVideoAdapter.setCancelListener(new CollectVideoAdapter.OnCancelListener() {
                    @Override
                    public void onCancel(String vidoeId, String collectId) {
                        sendCancelCollect(vidoeId, collectId);
                    }
                });
                rcv.setAdapter(collectVideoAdapter);
                rcv.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                rcv.setLayoutManager(gridLayoutManager);
                // An empty first result turns the overlay into a no-content message; otherwise the
                // overlay is removed.
                if (newList.isEmpty()) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无收藏~");
                    } else {
                        stopPageLoading();
                    }
                } else {
                    stopPageLoading();
                }
            } else {
                // Once the adapter exists, the overlay is removed on every successful reply, even
                // an empty one.
                stopPageLoading();
                // Page 1 refills dataList in place, so the adapter keeps the same list object.
                if (currentPage == 1) {
                    dataList.clear();
                    dataList.addAll(newList);
                    collectVideoAdapter.notifyDataSetChanged();
                } else {
                    // Appended rows start at the old count: with 14 shown and 5 new, items 14 to
                    // 18 are reported as inserted.
                    int start = collectVideoAdapter.getItemCount();
                    dataList.addAll(newList);
                    collectVideoAdapter.notifyItemRangeInserted(start, newList.size());
                }
            }
            // Without refreshLayout, the load-more flags and the delete-control update are
            // skipped.
            if (refreshLayout == null) {
                return;
            }
            // Load-more stays on only while full pages of 14 arrive; a page of 5 turns it off.
            refreshLayout.setEnableLoadmore(newList.size() >= pagerows);
            refreshLayout.setAutoLoadMore(newList.size() >= pagerows);
            setViewState();
        } else {
            ToastUtil.show(getActivity(), "收藏列表获取失败~");
            // A failed reply rolls back a load-more page and removes the overlay instead of
            // showing an error in it.
            if (currentPage > 1) currentPage--;
            stopPageLoading();
        }

    }
    /**
     * Adds the loading overlay to fl_parent, finds the list and refresh views, and wires reload,
     * refresh and load-more, all of which go through sendRequest.
     */
    private void setView(View view) {
        if (getActivity() == null) {
            return;
        }
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) view.findViewById(R.id.fl_parent)).addView(loadingView);
        rcv = (RecyclerView) view.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);//悬浮刷新
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload always starts again from page 1.
                currentPage = 1;
                sendRequest(currentPage);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                sendRequest(currentPage);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest(currentPage);
            }
        });
    }
    /**
     * emptyData is true when dataList has items. While the adapter is in delete mode and items
     * remain, nothing changes. Otherwise a hosting MyCollectActivity gets 0 when items exist and 2
     * when the list is empty.
     */
    private void setViewState() {
        boolean emptyData = dataList.size() > 0;
        if (collectVideoAdapter != null && collectVideoAdapter.isCanDelete() && emptyData) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MyCollectActivity) {
            ((MyCollectActivity) activity).showDeleteView(emptyData ? 0 : 2);
        }
    }
    /**
     * Detaches the overlay from fl_parent in the inflated view and clears the field, so repeated
     * calls do nothing.
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout)view.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
    /**
     * TAG 0 turns the adapter's delete mode on and 1 turns it off, returning the adapter's result;
     * any other TAG, or a call before the first list loads, returns false.
     */
    public boolean isDelete(int TAG) {
        if (TAG == 0) {
            if (collectVideoAdapter != null && dataList != null) {
                return collectVideoAdapter.setCanDelete(true);
            }
        } else if (TAG == 1) {
            if (collectVideoAdapter != null && dataList != null) {
                return collectVideoAdapter.setCanDelete(false);
            }
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is kept when the view is recreated, so the layout, the listeners and the first
        // request are set up once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_collect_video, container, false);
            setView(view);
            currentPage = 1;
            sendRequest(currentPage);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay if it is still present, then drops queued messages so that no reply
        // is handled after destruction.
        stopPageLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
