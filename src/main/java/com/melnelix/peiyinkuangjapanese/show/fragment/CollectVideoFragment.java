/*
 * Lists the user's collected videos in a two-column grid and lets the user uncollect them,
 * fetching the first page as soon as the view is first created. loadCollects posts a page request
 * whose reply reaches the handler as what 1 and is merged into dataList by handleCollects.
 * cancelCollect posts a removal whose reply arrives as what 3. Refresh sets pageNo back to 1,
 * load-more increments it, and a failed page rolls it back. After list changes, updateTabStatus
 * tells a hosting MyCollectActivity whether there is anything to edit, and setEditMode switches
 * the adapter into or out of edit mode.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.CollectVideoAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;

public class CollectVideoFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Holds the list first given to the adapter; later responses change this list in place rather
     * than replacing it.
     */
    private List dataList;
    private CollectVideoAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;

    /**
     * Message codes: -1 is a request failure with arg1 handed to NetRequestFailManager, 1 is a
     * collect-list page reply, 0 stops the refresh animations and shows a network error toast, and
     * 3 is the reply to an uncollect request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1:
                    if (pageNo > 1) pageNo--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleCollects(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(R.string.network_error);
                    break;
                case 3:
                    String result = msg.obj.toString();
                    ApiResponse response = new ApiResponse(result);
                    // On success the adapter drops the cancelled item and the tab status is
                    // recomputed, because the list may now be empty.
                    if ("0000".equals(response.getStatus())) {
                        if (adapter != null) {
                            adapter.removeCancelledItem();
                            updateTabStatus();
                            ToastUtil.showToast("取消收藏成功~");
                        }
                    } else {
                        ToastUtil.showToast("取消收藏失败，请重试~");
                    }
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the view, sets it up and requests page 1 only once per fragment instance; a
        // recreated view reuses rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collect_video, container, false);
            setupView(rootView);
            pageNo = 1;
            loadCollects(pageNo);
        }
        return rootView;

    }


    /**
     * Requires a stored user token: without one it shows a login popup and sends nothing. The
     * reply is handled by the what 3 branch of handler.
     */
    private void cancelCollect(String videoId, String collectId) {
        String userToken = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            ToastUtil.show(getActivity(), "请先注册或登录，以便记录学习结果~");
            new LoginPopupWindow(getActivity()).show(recyclerView);
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("videoId", videoId);
            apiResponse.put("token", userToken);
            apiResponse.put("collectId", collectId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            ToastUtil.showLongToast("收藏删除请求中...");
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.app.example/api/app/v1/vshow/videoCollect", handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int pageNo = 1;

    /**
     * The parameter shadows the field, and callers pass the current pageNo. It asks for 14 rows,
     * and handleCollects uses the same 14 to decide whether more pages may exist.
     */
    private void loadCollects(int pageNo) {

        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 14);
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.app.example/api/app/v1/vshow/getUserCollects", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCollects(String result) {
        if (getActivity() == null) return;
        ApiResponse response = new ApiResponse(result);
        // On any non-success status the shown list is left unchanged, the load-more increment is
        // undone and the overlay is removed.
        if (!"0000".equals(response.getStatus())) {
            ToastUtil.show(getActivity(), "收藏列表获取失败~");
            if (pageNo > 1) pageNo--;
            hideLoadingView();
            return;
        }

        List list = response.getList() == null ? new ArrayList<>() : response.getList();

        // The first successful response builds the adapter over the returned list, sends each
        // item's cancel action to cancelCollect, uses a 2-column grid, and turns off the default
        // item animator's change animation, assuming that animator is a SimpleItemAnimator.
        if (adapter == null) {
            dataList = list;
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter = new CollectVideoAdapter(getActivity(), dataList);
            adapter.setItemActionListener((videoId, collectId) -> cancelCollect(videoId, collectId));
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(manager);
            if (list.isEmpty()) {
                if (loadingView != null)
                    loadingView.showNoContentView(true, -1, "暂无收藏~");
                else
                    hideLoadingView();
            } else
                hideLoadingView();

        } else {
            hideLoadingView();
            // Page 1 replaces every row, and later pages append.
            if (pageNo == 1) {
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                // start is the row count before appending: with 14 rows shown and 14 new rows,
                // this gives notifyItemRangeInserted(14, 14).
                int start = adapter.getItemCount();
                dataList.addAll(list);
                adapter.notifyItemRangeInserted(start, list.size());
            }
        }
        if (refreshLayout != null) {
            // Only a full page of 14 keeps load-more on; a shorter page is treated as the last
            // one.
            refreshLayout.setEnableLoadmore(list.size() >= 14 ? true : false);
            refreshLayout.setAutoLoadMore(list.size() >= 14 ? true : false);
            updateTabStatus();
        }
    }

    /**
     * The overlay is added to fl_parent before the list is looked up, so it covers the list until
     * the first response.
     */
    private void setupView(View rootView) {
        if (getActivity() == null) return;
        //初始化loadingView
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);


        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);


        //点击重新加载时从第一页请求
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo = 1;
                loadCollects(pageNo);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadCollects(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadCollects(pageNo);
            }
        });
    }

    /**
     * Leaves the activity's mode alone while the adapter is in edit mode and items remain.
     * Otherwise it sets mode 0 when the list has items and mode 2 when it is empty, so removing
     * the last item switches to 2. This applies only when the host is a MyCollectActivity.
     */
    private void updateTabStatus() {
        int recordCount = dataList.size();
        boolean hasData = recordCount > 0;
        if (adapter != null && adapter.isEditMode() && hasData) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof MyCollectActivity) {
            int mode = hasData ? 0 : 2;
            ((MyCollectActivity) activity).setMode(mode);
        }
    }

    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        // Clearing the field makes repeated calls do nothing; the lookup goes through rootView,
        // not getView().
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) (rootView.findViewById(R.id.fl_parent))).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        // Discards every message still queued on handler, so replies already posted are not
        // processed after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Mode 0 enters edit mode and mode 1 leaves it, returning the adapter's result. Any other
     * mode, or a call before the first list has loaded, returns false.
     */
    public boolean setEditMode(int mode) {
        switch (mode) {
            case 0: // 进入编辑模式
                if (adapter != null && dataList != null) {
                    return adapter.setEditMode(true);
                }
                break;
            case 1: // 取消编辑模式
                if (adapter != null && dataList != null) {
                    return adapter.setEditMode(false);
                }
                break;
        }
        return false;
    }
}
