/*
 * Shows another user's combined dubs as a paged list and lets the viewer preview each video, share
 * an item, or start dubbing it. Network replies come back to messageHandler, and msg.what picks
 * the branch: 2 for a list page, 1 for subtitles, 0 for a failed later page and -1 for a network
 * failure. The first page is requested once, the first time the fragment becomes visible. Later
 * pages come from the scroll listener, and a RefreshCombineListEvent starts again from page one.
 * pageNo, hasMore and loadingMore are shared by the scroll listener, the handler and
 * handleDubListResponse, so that no second page is requested while one is still loading.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshCombineListEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.OtherUserDubCombineListAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.show.model.PreviewUserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

/**
 * Loading is driven by the pager visibility callback from ViewPagerFragment, not by onCreateView.
 */
public class OtherUserDubCombineListFragment extends ViewPagerFragment {


    /**
     * For what -1, the failure code in arg1 is handed to NetRequestFailManager together with the
     * loading view. For what 0, a failed later page is rolled back. For what 1, the subtitle reply
     * for a clicked row is parsed. For what 2, a list page is processed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == -1) {
                loadingMore = false;
                new NetRequestFailManager(loadingView, msg.arg1);
            } else if (i == 0) {
                ToastUtil.show("分页加载失败，请重试~");
                // The scroll listener advances pageNo before sending the request. Stepping it back
                // here, and setting hasMore, lets the next scroll to the bottom request the same
                // page again: if page 3 fails, pageNo returns to 2 and the next bottom scroll asks
                // for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
                hasMore = true;
                loadingMore = false;
            } else if (i == 1) {
                // 字幕信息请求结果
                ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                    // 加载成功
                    List<Map<String, Object>> data = apiResponse.getList();
                    List<DubEntity> dubEntityList = null;
                    // When there are no subtitle rows the list stays null, so startVideoPreview
                    // plays the video without subtitles.
                    if (data == null || data.isEmpty()) {
                        // 没有字幕文件
                        // 启动视频播放
                        startVideoPreview(videoUrl, subtitleUrl, itemPosition, dubEntityList);
                    } else {

                        // 有字幕信息，先解析字幕
                        Gson gson = new Gson();

                        Type type = new TypeToken<List<DubEntity>>() {
                        }.getType();

                        // The generic maps are serialised back to JSON and read again with the
                        // TypeToken, which turns each row into a typed DubEntity.
                        dubEntityList = gson.fromJson(gson.toJson(data), type);

                        // 启动视频播放
                        startVideoPreview(videoUrl, subtitleUrl, itemPosition, dubEntityList);
                    }


                } else if (ApiResponse.PERMISSION_DENIED_CODE.equals(apiResponse.getCode())) {
                    // 登录过期
                    ToastUtil.show(context, R.string.user_permission_error);
                } else {
                    ToastUtil.showToast(R.string.data_load_error);
                }
            } else if (i == 2) {
                // 获取配音合集列表
                handleDubListResponse(msg.obj.toString());
            }
        }
    };

    /**
     * Saved by handleItemClick so that the asynchronous subtitle reply (what 1) can still start
     * the preview for the row that was clicked.
     */
    private String videoUrl;
    private String subtitleUrl;
    private int itemPosition;

    // 确认进入,直接播放视频
    private void startVideoPreview(String videoUrl, String subtitleUrl, int pos, List<DubEntity> list) {

        if (adapter == null) {
            return;
        }

        // pos indexes the adapter's current data, so the row must still be at that position when
        // the subtitle reply arrives. Any missing key is read as an empty string.
        Map<String, Object> dataMap = (Map<String, Object>) adapter.getData().get(pos);
        String userId = dataMap.get("userId") == null ? "" : dataMap.get("userId").toString();
        String findUserId = SettingUtil.getUserInfo(context).getUserId();
        String joinId = dataMap.get("joinId") == null ? "" : dataMap.get("joinId").toString();
        String signature = dataMap.get("signature") == null ? "" : dataMap.get("signature").toString();
        String sponsorUserName = dataMap.get("sponsorUserName") == null ? "" : dataMap.get("sponsorUserName").toString();
        String headPicture = dataMap.get("headPicture") == null ? "" : dataMap.get("headPicture").toString();
        String levelIcon = dataMap.get("levelIcon") == null ? "" : dataMap.get("levelIcon").toString();
        String remark = dataMap.get("remark") == null ? "" : dataMap.get("remark").toString();

        // The preview header uses the signed-in user's id rather than the row's userId, together
        // with the row's avatar, sponsor name, level icon, signature and remark.
        PreviewUserInfo previewUserInfo = new PreviewUserInfo(findUserId, headPicture, sponsorUserName, levelIcon, signature, remark);


        VideoPreviewView videoPreviewView = new VideoPreviewView(context, videoUrl, subtitleUrl, previewUserInfo);

        // The join button is hidden when the row belongs to the signed-in user or when joinId is
        // set. It shows "参与合配" only for another user's row that has no joinId. An empty signed-in
        // id never matches, so a logged-out viewer sees the button whenever joinId is empty.
        if (!TextUtils.isEmpty(findUserId) && findUserId.equals(userId)) {
            // 是当前用户，配音入口隐藏
            videoPreviewView.setBtnViewVisibility(View.GONE);

        } else {
            if (TextUtils.isEmpty(joinId)) {
                videoPreviewView.setBottomViewText("参与合配");
                videoPreviewView.setBtnViewVisibility(View.VISIBLE);
            } else {

                videoPreviewView.setBtnViewVisibility(View.GONE);
            }

        }

        // 初始化
        videoPreviewView.initPlayView();

        // 配音点击监听
        videoPreviewView.setListener(() -> {
            // 点击参与合配，进入配音
            enterDub(pos);
        });

        // 启动视频播放

        if (list != null) {

            // 截取字幕的信息
            List<DiySubTitle> subTitleList = new ArrayList<>();
            DiySubTitle subTitle;
            // Each DubEntity becomes one DiySubTitle with its begin time, end time and text,
            // keeping the order of the server list.
            for (DubEntity DubEntity : list) {
                subTitle = new DiySubTitle(DubEntity.getBeginTime(), DubEntity.getEndTime(), DubEntity.getSubTitleContent());
                subTitleList.add(subTitle);
            }

            // The preview is anchored on recyclerView, with subtitles only when a list was parsed.
            videoPreviewView.startPreview(recyclerView, subTitleList);
        } else {
            videoPreviewView.startPreview(recyclerView);

        }

    }

    /**
     * A missing subTitleType counts as "0", meaning no subtitles, and the video plays at once. A
     * non-zero type with an empty infoId also plays at once. Otherwise the info request replies
     * with what 1, and messageHandler starts the preview from the saved fields.
     */
    private void handleItemClick(String videoUrl, String subtitleUrl, int pos) {
        this.videoUrl = videoUrl;
        this.subtitleUrl = subtitleUrl;
        itemPosition = pos;

        // 判断是否请求字幕
        Map<String, Object> dataMap = (Map<String, Object>) adapter.getData().get(itemPosition);
        String subTitleType = dataMap.get("subTitleType") == null ? "0" : dataMap.get("subTitleType").toString();
        String infoId = dataMap.get("infoId") == null ? "" : dataMap.get("infoId").toString();
        if ("0".equals(subTitleType)) {
            // 不需要加载字幕
            startVideoPreview(this.videoUrl, this.subtitleUrl, itemPosition, null);

        } else {
            if (TextUtils.isEmpty(infoId)) {
                // 字幕id为空，不需要加载字幕
                startVideoPreview(this.videoUrl, this.subtitleUrl, itemPosition, null);
            } else {
                // 获得字幕信息
                ActionRequests.requestInfo(messageHandler, infoId, 1);
            }
        }
    }

    /**
     * The chosen menu item's id selects the share target: 1 shares to followers and 2 opens
     * private messaging. Any other id does nothing.
     */
    private void onOperateItemClick(OperateItem operateEntry) {
        handleShareAction(operateEntry.getId());

    }

    // 显示操作item
    private void showShareMenu(int position) {
        // Remembered here because handleShareAction only receives the menu item id and needs this
        // position to find the row being shared.
        selectedPosition = position;
        OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
        operatePopupWindow.setTitle("分享到");
        operatePopupWindow.setOperateListener(this::onOperateItemClick);
        operatePopupWindow.show(recyclerView);
    }

    private void handleShareAction(int pos) {

        if (adapter == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (pos == 1) {

            // Both branches need a signed-in user, meaning a non-empty id, and show the login
            // popup otherwise. The message is built from the row at selectedPosition, and nothing
            // happens if that row is no longer there.
            String userId = SettingUtil.getUserInfo(getActivity()).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // 已登录
                Map<String, Object> dataMap = (Map<String, Object>) adapter.getDataForPosition(selectedPosition);
                if (dataMap != null) {
                    String diyMessage = TIMSendMessageUtils.getShareDubJoinMessage(dataMap);


                    FansSelectActivity.startShare(context, "选择分享", true, diyMessage, false, "");
                }
            } else {
                // 未登录
                showLoginPopup();
            }
        } else if (pos == 2) {

            // 私信
            String userId = SettingUtil.getUserInfo(getActivity()).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // 已登录
                Map<String, Object> dataMap = (Map<String, Object>) adapter.getDataForPosition(selectedPosition);
                if (dataMap != null) {
                    String diyMessage = TIMSendMessageUtils.getShareDubJoinMessage(dataMap);


                    // Private messaging opens the chat chooser with the same share message that
                    // the follower share uses.
                    Intent intent = ShareChooseListActivity.createIntent(context, true, diyMessage);
                    startActivity(intent);

                }
            } else {
                // 未登录
                showLoginPopup();
            }
        }
    }

    private void showLoginPopup() {
        if (getActivity() == null) {
            return;
        }

        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());

        View popupView = recyclerView;
        loginPopupWindow.show(popupView);
    }

    private RecyclerView.OnScrollListener scrollListener;

    /**
     * The bottom is checked only when the scroll state changes, not on every scroll offset.
     */
    private void addLoadMoreListener() {
        // 设置滚到底部加载更多的监听
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // 还有更多数据且不是加载状态
                if (hasMore && !loadingMore) {
                    // 判断是否滚动到底部
                    LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

                    int totalItemCount = view.getAdapter().getItemCount();

                    //获取最后一个可见view的位置
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // The bottom counts as reached when the last visible position is the last item
                    // and children are laid out; for example, with 15 items a last visible
                    // position of 14 requests page 2. loadingMore is set before the fetch so later
                    // scroll events are ignored until handleDubListResponse clears it.
                    int childCount = view.getChildCount();

                    //判断是否滚动到底部
                    if (lastVisibleItemPosition == (totalItemCount - 1) && childCount > 0) {

                        // 到达底部，加载更多
                        loadingMore = true;
                        //加载更多功能
                        pageNo++;
                        fetchDubList();

                    }
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Opens DubActivity for the row's videoId and sponsorId with dubType 3. It starts at once when
     * applyRecordAudioPower returns true, and otherwise from the permission callback once
     * permission is granted. On denial, a dialog explains that recording needs the permission.
     */
    private void enterDub(int pos) {
        Map<String, Object> dataBean = (Map<String, Object>) adapter.getData().get(pos);
        String videoId = dataBean.get("videoId") == null ? "" : dataBean.get("videoId").toString();
        String sponsorId = dataBean.get("sponsorId") == null ? "" : dataBean.get("sponsorId").toString();
        Bundle args = new Bundle();
        args.putString("videoId", videoId);
        args.putString("sponsorId", sponsorId);
        args.putInt("dubType", 3);


        Intent intent = DubActivity.createIntent(context, args);
        // 申请录音权限
        String permissionDesc = getResources().getString(R.string.apply_record_permission_desc);
        if (GeneralUtils.applyRecordAudioPower(getContext(), permissionDesc, new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
                // 提示用户不允许录音会导致无法录制
                GeneralUtils.showPermissionDialog(getContext(), permissionDesc);
            }
        })) {
            context.startActivity(intent);
        }
    }

    // 分页页码
    private int pageNo = 1;
    // 是否有更多
    private boolean hasMore;
    /**
     * True while a page request started by the scroll listener is outstanding. It is cleared at
     * the start of handleDubListResponse and by the page-failure message.
     */
    private boolean loadingMore;
    /**
     * Id of the user whose list is shown, read from the userId argument. When it is empty,
     * onCreateView returns no view.
     */
    private String userId = "";
    /**
     * Set in onAttach, and used for toasts, the adapter and starting activities.
     */
    private Context context;

    private RecyclerView recyclerView;
    private LinearLayout doDataLayout;
    private TextView noDataClickText;
    private TextView contentText;

    private int selectedPosition;

    // 加载中view
    private PageLoadingView loadingView;

    /**
     * Created only on the first successful page-one response and null before that, which is why
     * several methods return early when it is missing.
     */
    private OtherUserDubCombineListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        // Registered here and unregistered in onDestroy, so refresh events are received for the
        // whole life of the fragment, even while its view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no user id there is nothing to list, so no view is created.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // Inflation, view lookup and the scroll listener are set up only while rootView is null. A
        // rootView that is already set is returned as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            addLoadMoreListener();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 移除掉刷新布局
        removeLoadingView();
        EventBus.getDefault().unregister(this);
        if (recyclerView != null) {
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }

        if (messageHandler != null) {
            // Pending page-failure, subtitle and list-response messages are dropped so they are
            // not handled after destroy.
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(1);
            messageHandler.removeMessages(2);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        if (getContext() == null) {
            return;
        }
        // Runs only the first time the fragment becomes visible. A full-page loading view, whose
        // retry fetches again, is placed in fl_parent and page pageNo is requested. Clearing
        // firstLoad stops later visibility changes from fetching again.
        if (firstLoad && isVisible) {

            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();

                // 设置网络重试监听
                loadingView.setOnReLoadClickListener(() -> {
                    fetchDubList();
                });

                FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
                frameLayout.addView(loadingView);
            }

            fetchDubList();
            firstLoad = false;
        }
    }

    private boolean firstLoad = true;

    /**
     * Returns early when there is no activity, which leaves the view fields null.
     */
    private void initView(View rootView) {

        if (getActivity() == null) {
            return;
        }

        recyclerView = rootView.findViewById(R.id.rcv);
        doDataLayout = rootView.findViewById(R.id.ll_do_data);
        noDataClickText = rootView.findViewById(R.id.tv_no_data_click);
        contentText = rootView.findViewById(R.id.tv_content);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.f4_bg_gary));
    }

    /**
     * Stops and detaches the loading view and clears the field. handleDubListResponse relies on
     * the field being null to tell that the first page has already loaded.
     */
    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Posts the page request for userId at pageNo, and the reply arrives on messageHandler as what
     * 2. Exceptions while building or sending the request are only printed.
     */
    private void fetchDubList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("userId", userId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            // The page size of 15 has to match the checks in handleDubListResponse that set
            // hasMore and show the bottom view.
            apiResponse.putInt("pagerows", 15);

            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(),
                    "https://api.service.example/api/app/v1/vshowJoin/selectpageUserJoin", messageHandler, 2, true, getCurrTag());

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Called only when the adapter is first created, so the 8dp spacing decoration is added just
     * once. Change animations are turned off so that item updates redraw without a cross-fade.
     */
    private void initRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        // item不改变，设置为true，这样效率高
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8.0F),
                true, false));

    }

    // 获取合配的列表
    @SuppressLint("WrongConstant")
    private void handleDubListResponse(String json) {
        // Cleared before any other check, so every reply, even one arriving after the fragment is
        // detached, lets the scroll listener request again.
        loadingMore = false;

        if (getContext() == null) {
            return;
        }

        ApiResponse apiResponse = new ApiResponse(json);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map<String, Object>> pData;
            // A missing list is treated as an empty page.
            if (apiResponse.getList() == null) {
                pData = new ArrayList<>();
            } else {
                pData = apiResponse.getList();
            }

            removeLoadingView();


            // On page one the adapter is either created, with its play and item-click callbacks
            // and the RecyclerView setup, or it has its data replaced, as happens after a refresh
            // event.
            if (pageNo == 1) {
                // 第一页
                if (adapter == null) {
                    // 还没有数据
                    adapter = new OtherUserDubCombineListAdapter(context, pData);
                    adapter.setPlayListener((videoUrl, subtitleUrl, pos) -> {
                        // 开始播放
                        handleItemClick(videoUrl, subtitleUrl, pos);
                    });

                    adapter.setItemClickListener(pos -> {

                        showShareMenu(pos);
                    });

                    initRecyclerView();
                    recyclerView.setAdapter(adapter);

                } else {
                    // 刷新数据
                    adapter.setmData(pData);
                }

                // An empty first page shows the no-data layout without its click text. Otherwise
                // the fl_parent container that held the loading view is hidden.
                if (pData.isEmpty()) {
                    noDataClickText.setVisibility(View.GONE);
                    contentText.setText("暂无合配发起和接收记录~");
                    doDataLayout.setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.fl_parent).setVisibility(View.GONE);
                }
            } else {
                // 加载更多
                adapter.addAll(pData);
            }

            // A full page of 15 means more pages may follow. For example, 15 rows keep paging on,
            // while 9 rows stop it and show the adapter's bottom view.
            hasMore = pData.size() >= 15;
            if (adapter != null) {
                adapter.showBottomView(pData.size() < 15);
            }

        } else if (ApiResponse.PERMISSION_DENIED_CODE.equals(apiResponse.getCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            // An expired login shows a toast and the login popup, and removes the loading view.
            new LoginPopupWindow(getActivity()).show(recyclerView);
            removeLoadingView();
        } else {
            // After the first page loadingView is null, so a failed later page is handed to the
            // page-failure message.
            if (loadingView != null) {
                // On the first page the loading view switches to its error state, and its retry
                // click calls fetchDubList again.
                loadingView.setNetLoadError();
            } else if (pageNo > 1) {
                messageHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Resets to page one and fetches again, so the page-one branch replaces the adapter's data
     * instead of appending to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCombineListEvent(RefreshCombineListEvent event) {
        pageNo = 1;
        fetchDubList();
    }
}
