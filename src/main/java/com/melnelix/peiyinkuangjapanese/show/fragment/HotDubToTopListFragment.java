/*
 * Shows a paged two-column grid of hot dubs that are not yet pinned, and lets the user pin one
 * from its video preview. Nothing loads until the fragment first becomes visible. Every request
 * goes through HttpUtil with the shared handler, whose message codes send list replies to
 * handleListResponse and pin replies to handleTopResponse; failure codes undo an unfinished
 * load-more. pageNo and loadMorePending work together: refresh resets pageNo to 1, load-more
 * advances it, and a failed page is stepped back so it can be asked for again. A pin is confirmed
 * in a dialog, sent by dubId, and on success that row is removed from the adapter.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.adapter.HotDubToTopRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.PreviewUserInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class HotDubToTopListFragment extends ViewPagerFragment {

    /**
     * Next page to request, counted from 1. When it is 1, the reply replaces the adapter data;
     * when it is higher, the reply is appended.
     */
    private int pageNo = 1;
    /**
     * True while a load-more request is in flight, so its page number can be stepped back if it
     * fails.
     */
    private boolean loadMorePending;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Stays true until the first visible load, so onFragmentVisibleChange starts the initial
     * request only once.
     */
    private boolean needLoad = true;

    /**
     * Created on the first successful page-1 reply and null before that. indexOfDub and
     * showVideoPreview assume it already exists.
     */
    private HotDubToTopRcvAdapter adapter;
    private PageLoadingView loadingView;

    /**
     * Row of the item most recently opened for preview.
     */
    private int selectedPosition;//选择置顶的热门配音的索引
    /**
     * dubId of the item whose pin request was last sent. Its row is removed once that succeeds.
     */
    private String selectedDubId;

    /**
     * The Bundle is empty because the fragment reads no arguments.
     */
    public static HotDubToTopListFragment newInstance() {
        HotDubToTopListFragment fragment = new HotDubToTopListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView and the refresh listener are set up
        // once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
            initView(rootView);
            setRefreshListener();
        }
        return rootView;
    }

    /**
     * Routes replies by what: 1 is a list page, 2 is a pin reply, and 0 and -1 are failures. Both
     * failures undo a pending load-more. Case -1 also hands msg.arg1 and the loading overlay to
     * NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    revertLoadMore();
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                case 1: //加载热门配音列表
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // The refresh indicators are ended before the page is applied, whatever the
                    // reply code.
                    handleListResponse(msg.obj.toString());
                    break;
                case 2://用户置顶
                    handleTopResponse(msg.obj.toString());
                    break;
                case -1:
                    revertLoadMore();
                    new NetRequestFailManager(loadingView, msg.arg1);
            }
        }
    };

    /**
     * 加载热门配音列表
     **/
    private void requestHotDubList() {
        try {
            ApiResponse resp = new ApiResponse();
            resp.put("token", SettingUtil.getUserToken());
            resp.put("currentTime", GlobalUtil.getCurrentTime());
            resp.putInt("pageno", pageNo);
            // Sixteen rows per page. This must match the 16 used at the load-more threshold in
            // handleListResponse.
            resp.putInt("pagerows", 16);
            String request = resp.build();
            // Message code 1 routes the reply to handleListResponse through the handler.
            HttpUtil.sendPostEncodeAndResultDecode(request, "https://api.dubbing.example/api/app/v1/vshowRim/selectUntopHotDubList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 置顶
     **/
    private void requestTopHotDub(String dubId) {
        try {
            ApiResponse resp = new ApiResponse();
            resp.put("token", SettingUtil.getUserToken());
            resp.put("currentTime", GlobalUtil.getCurrentTime());
            resp.put("dubId", dubId);
            // Stored before sending so handleTopResponse can find the row. A second pin sent
            // before the first reply arrives overwrites it.
            selectedDubId = dubId;
            String request = resp.build();
            ToastUtil.showToast("正在请求，请稍等...");
            // Message code 2 routes the reply to handleTopResponse.
            HttpUtil.sendPostEncode(request, "https://api.dubbing.example/api/app/v1/vshowRim/userTopHotDub", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载热门配音列表的返回结果
     */
    private void handleListResponse(String responseStr) {
        // The reply is ignored once the fragment is detached, because building the adapter and the
        // spacing needs a Context.
        if (getContext() == null) {
            return;
        }
        ApiResponse resp = new ApiResponse(responseStr);
        //success
        if (ApiResponse.CODE_SUCCESS.equals(resp.getCode())) {
            // A null list is treated as empty, so page 1 shows the empty state and load-more is
            // switched off.
            List list = resp.getList() == null ? new ArrayList<>() : resp.getList();
            // The page has arrived, so clearing the flag stops a later revertLoadMore from
            // stepping pageNo back.
            loadMorePending = false;
            if (pageNo == 1) {
                // The first page-1 success sets up spacing, a two-column layout manager and the
                // adapter. Later refreshes only swap the data, so the item decoration is never
                // added twice.
                if (adapter == null) {
                    adapter = new HotDubToTopRcvAdapter(getContext(), list);
                    adapter.setListener(this::showVideoPreview);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawLastRowAfter(true).drawFirstColBefore(true).drawLastColAfter(true));
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page uses the loading overlay's no-content message if the overlay
                // still exists. Otherwise it shows the layout's own empty view.
                if (list.size() == 0) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    else
                        emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    removeLoadingView();
                }
            } else {
                if (adapter != null)
                    adapter.addAll(list);
            }
            // A full page of 16 keeps load-more and auto load-more on. A page of 10 marks the end
            // of the list and turns both off.
            refreshLayout.setEnableLoadmore(list.size() >= 16);
            refreshLayout.setAutoLoadMore(list.size() >= 16);
            //no permission
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(resp.getCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            removeLoadingView();
            revertLoadMore();
        } else {
            // Any other code shows the overlay's reload error, if the overlay is still present,
            // and rolls the page back.
            if (loadingView != null)
                loadingView.setNetLoadError();
            revertLoadMore();
        }
    }

    /**
     * 刷新监听
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request and flagged as pending. For example,
                // pageNo goes from 2 to 3; if the request fails it returns to 2, and the next pull
                // asks for 3 again.
                pageNo++;
                loadMorePending = true;
                requestHotDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Clearing the flag here means a late failure of an earlier load-more cannot push
                // pageNo below 1.
                pageNo = 1;
                loadMorePending = false;
                requestHotDubList();
            }
        });
    }

    /**
     * 初始化控件
     ***/
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        emptyView = view.findViewById(R.id.ll_do_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeLoadingView does nothing once the view is gone or the overlay was already removed.
        removeLoadingView();
    }

    /**
     * 置顶的返回结果
     */
    private void handleTopResponse(String responseStr) {
        ApiResponse resp = new ApiResponse(responseStr);
        //success
        if (ApiResponse.CODE_SUCCESS.equals(resp.getCode())) {
            ToastUtil.showToast("置顶成功!");
            // The row is found by dubId rather than selectedPosition, so the right row goes even
            // if the list was refreshed after the preview opened. An index of -1 means nothing is
            // removed.
            int index = indexOfDub(selectedDubId);
            if (index >= 0)
                adapter.remove(index);
            //no permission
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(resp.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    /**
     * 置顶
     **/
    private void onTopClick(String dubId) {
        showTopConfirmDialog(dubId);
    }

    /**
     * 显示置顶热门配音的对话框
     **/
    private void showTopConfirmDialog(String dubId) {
        // The dialog's listener calls onTopConfirmed with the dubId captured here.
        GeneralUtils.showToastDialog(getContext(), "", "确定置顶当前热门作品?",
                "取消", "确定", (dialog, which) -> onTopConfirmed(dubId, dialog, which));
    }

    /**
     * 确定置顶对话框
     * 置顶
     **/
    private void onTopConfirmed(String dubId, DialogInterface dialog, int which) {
        // The dialog is closed before the pin request is sent.
        dialog.dismiss();
        requestTopHotDub(dubId);
    }

    /**
     * 视频预览
     */
    private void showVideoPreview(int position) {
        this.selectedPosition = position;
        // Each row is a Map from the list reply. Missing string keys become "", and a missing
        // isTop counts as false.
        Map<String, Object> map = (Map<String, Object>) adapter.getData().get(position);
        String filePath = map.get("filePath") == null ? "" : map.get("filePath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String createId = map.get("createId") == null ? "" : map.get("createId").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String dubId = map.get("dubId") != null ? map.get("dubId").toString() : "";
        // The cast expects isTop to hold a Boolean whenever it is present.
        boolean isTop = map.get("isTop") != null && (boolean) map.get("isTop");

        PreviewUserInfo previewUserInfo = new PreviewUserInfo(createId, headPicture, userName, levelIcon, signature, "");

        VideoPreviewView videoPlayView = new VideoPreviewView(getContext(), filePath, videoName, previewUserInfo);

        // Already-pinned rows get a different label and an unselected button state.
        if (isTop) {
            videoPlayView.setBottomViewText("您已置顶该作品");
            videoPlayView.setBtnTextSelect(false);
        } else {
            videoPlayView.setBottomViewText("置顶此作品");
            videoPlayView.setBtnTextSelect(true);
        }
        // The dubId is captured here. The row to remove is looked up by that dubId.
        videoPlayView.setListener(() -> onTopClick(dubId));

        // initPlayView must run before startPreview, which anchors the preview on the grid.
        videoPlayView.initPlayView();
        videoPlayView.startPreview(recyclerView);
    }

    /**
     * Steps the page number back if a load-more request did not deliver its page.
     */
    private void revertLoadMore() {
        // Only an unfinished load-more is undone, so failures on page 1 leave pageNo at 1.
        if (loadMorePending) {
            pageNo--;
            loadMorePending = false;
        }
    }

    /**
     * Index of the adapter row with the given dubId, or -1 if none.
     */
    private int indexOfDub(String dubId) {
        // A linear scan that compares each row's dubId as text and returns the first match.
        List data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            Object id = ((Map) data.get(i)).get("dubId");
            if (id != null && id.toString().equals(dubId))
                return i;
        }
        return -1;
    }

    /**
     * 移除加载布局
     */
    private void removeLoadingView() {
        // Needs both the overlay and an attached view. The overlay is detached from fl_parent and
        // the field is set to null, so later calls skip this block and handleListResponse falls
        // back to emptyView.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null){
            return;
        }
        // On the first visible change with a Context, an overlay is added whose reload button
        // repeats the request. needLoad then blocks any further automatic loads.
        if (needLoad && isVisible) {

            // If rootView is still null, the request is sent without an overlay.
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> requestHotDubList());
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }

            requestHotDubList();
            needLoad = false;
        }
    }
}
