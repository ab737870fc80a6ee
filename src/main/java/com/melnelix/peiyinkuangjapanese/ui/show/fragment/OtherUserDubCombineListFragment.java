/*
 * Shows a paged list of joint-dubbing records for the user whose id comes from the fragment
 * arguments, and opens a video preview or a share menu for a row. Loading starts the first time
 * the fragment becomes visible: a loading view is added, page 1 is requested, and the reply comes
 * back through the handler as SELECT_PAGE_USER_JOIN into setDubListData, which builds or refills
 * the adapter. Scrolling to the last row while isMoreDub is set and no request is pending
 * increments musicPage and asks for the next page, and a paging failure decrements it again. A
 * row's preview callback may first fetch subtitles through the same handler, and a
 * RefreshCombineListEvent from EventBus restarts the list at page 1.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshCombineListEvent;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherUserDubCombineListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.PreviewUserInfo;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 他人作品页面合配列表
 */
public class OtherUserDubCombineListFragment extends ViewPagerFragment {

    /**
     * Created once, by the first successful page-1 reply; until then it is null, and the preview
     * and share paths return early.
     */
    private OtherUserDubCombineListAdapter adapter;
    private LinearLayout vs_no_content;
    private TextView tv_no_data_click;
    private RecyclerView rcv;
    private PageLoadingView loadingView;
    private TextView tv_content;
    private Context context;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * A reply with at least this many rows counts as a full page, so another page may follow.
     */
    private static final int PAGE_ROWS = 15;    // 每页条数
    /**
     * Message codes for the handler; it also handles -1 for a failed request and 0 for a failed
     * page.
     */
    private static final int SELECT_SUB_TITLES = 1;
    private static final int SELECT_PAGE_USER_JOIN = 2;

    /**
     * True while a next-page request is in flight, which stops the scroll listener from sending
     * another; any list reply or failure clears it.
     */
    private boolean isLoadMore;
    /**
     * Set only when the last page was full (or after a page failure, to allow a retry); gates
     * scroll paging.
     */
    private boolean isMoreDub;
    /**
     * Row chosen by the share listener, read later by shareDubAssign when a menu item is picked.
     */
    private int index;
    /**
     * position, videoPath and title are saved by the preview callback so the subtitle reply can
     * open the preview for the same row.
     */
    private int position;
    private String videoPath;
    private String title;
    /**
     * One-based page number sent as pageno; page 1 replaces the adapter data, higher pages append
     * to it.
     */
    private int musicPage = 1;
    /**
     * Whose records are listed; if it stays empty, onCreateView returns no view.
     */
    private String userId = "";

    /**
     * Makes the first-visible load run only once.
     */
    private boolean isFirst = true;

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
        // Needed for onRefreshCombineListEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (TextUtils.isEmpty(userId)){
            return null;
        }
        // The view is kept across view recreation, so initView and setListener run once and the
        // scroll listener is not added twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    private void initView(View view) {
        if (getActivity() == null) {
            return;
        }
        rcv = view.findViewById(R.id.rcv);
        vs_no_content = view.findViewById(R.id.ll_do_data);
        tv_no_data_click = view.findViewById(R.id.tv_no_data_click);
        tv_content = view.findViewById(R.id.tv_content);
        rcv.setBackgroundColor(getResources().getColor(R.color.f4_bg_gary));
    }

    /**
     * 加载合配列表数据
     */
    private void sendSearchDubCombineList() {
        try {
            // The body carries the listed user, the current token, a timestamp and paging;
            // musicPage must already hold the page wanted.
            JsonStore sendStore = new JsonStore();
            sendStore.putPojo("userId", userId);
            sendStore.putPojo("token", SettingUtil.getUserToken());
            sendStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            sendStore.putPageValue("pageno", musicPage);
            sendStore.putPageValue("pagerows", PAGE_ROWS);

            // The reply arrives at the handler with SELECT_PAGE_USER_JOIN; an exception while
            // building the body is only printed.
            HttpUtil.sendPostEncodeAndResultDecode(sendStore.toJson(), "https://api.dubapp.example/api/app/v1/vshowJoin/selectpageUserJoin", handler, SELECT_PAGE_USER_JOIN, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches by msg.what: subtitle reply, list reply, request failure (-1) and page
            // failure (0).
            switch (msg.what) {
                case SELECT_SUB_TITLES://配音字幕
                    // A success with no subtitles still opens the preview, without subtitles;
                    // code0003 shows a permission toast, any other code a generic load error.
                    JsonStore store = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store.getRtCode())) {//成功
                        List list = store.getOutList();

                        if (list == null || list.isEmpty()) {
                            showDubbingPreview(videoPath, title, position, null);
                        } else {
                            // The raw list is serialized and parsed again to turn its maps into
                            // DubEntity objects.
                            Gson gson = new Gson();
                            List<DubEntity> subList = gson.fromJson(gson.toJson(list),
                                    new TypeToken<List<DubEntity>>(){
                                    }.getType());
                            showDubbingPreview(videoPath, title, position, subList);
                        }
                    } else if (JsonStore.code0003.equals(store.getRtCode())) {
                        ToastUtil.show(context,R.string.user_permission_error);
                    } else {
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;
                case SELECT_PAGE_USER_JOIN://作品列表
                    setDubListData(msg.obj.toString());
                    break;
                case -1://网络请求失败
                    // Clearing the flag lets a later scroll retry; loadingView is null once a page
                    // has loaded.
                    isLoadMore = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0://分页加载失败
                    ToastUtil.show("分页加载失败，请重试~");
                    // Undoes the scroll listener's increment so the retry asks for the same page;
                    // the page never drops below 1.
                    if (musicPage > 1) {
                        musicPage--;
                    }
                    isMoreDub = true;
                    isLoadMore = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 配置适配器
     */
    private void setAdapter() {
        //禁止改变刷新动画
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        rcv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rcv.setLayoutManager(linearLayoutManager);
        // Spacing of 8dp between rows, converted to pixels.
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
    }

    @SuppressLint("WrongConstant")
    private void setDubListData( String json) {
        // Cleared before anything else so every reply unblocks paging, even when the fragment has
        // lost its context.
        isLoadMore = false;
        if(getContext() == null){
            return;
        }
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {//成功
            List list;
            // A missing out list is treated as empty, so page 1 still reaches the empty state.
            if (store.getOutList() == null) {
                list = new ArrayList();
            } else {
                list = store.getOutList();
            }
            stopPageLoading();
            // Page 1, from the first load, a reload or a refresh event.
            if (musicPage == 1) {
                if (adapter == null) {
                    adapter = new OtherUserDubCombineListAdapter( context, list);
                    // Looks up the row: if subTitleType is missing or "0", or infoId is empty, the
                    // preview opens at once; for example subTitleType "1" with infoId "42" sends a
                    // subtitle request answered as SELECT_SUB_TITLES.
                    adapter.setDubbingPreView((videoPath, title, position) -> {
                        this.videoPath = videoPath;
                        this.title = title;
                        this.position = position;
                        Map map = (Map) adapter.getData().get(position);
                        String subTitleType = map.get("subTitleType") == null?"0":map.get("subTitleType").toString();
                        String infoId = map.get("infoId") == null?"":map.get("infoId").toString();
                        //如果没有字幕ID就直接播放
                        if("0".equals(subTitleType)){
                            showDubbingPreview(videoPath, title, position, null);
                        }else {
                            if(TextUtils.isEmpty(infoId)){
                                showDubbingPreview(videoPath, title, position, null);
                            }else {
                                //查询字幕
                                DubRequests.requestSubtitles(handler,infoId, SELECT_SUB_TITLES);
                            }
                        }
                    });
                    // The menu item's id goes to shareDubAssign, which acts on ids 1 and 2.
                    adapter.setShareListener(index -> {
                        this.index = index;
                        OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
                        operatePopupWindow.setTitle("分享到");
                        operatePopupWindow.setOperateListener(item -> shareDubAssign(item.getId()));
                        operatePopupWindow.show(rcv);
                    });
                    // Runs only with the first adapter, so the item decoration is added once.
                    setAdapter();
                    rcv.setAdapter(adapter);
                } else {
                    // A later page-1 reply replaces the rows instead of appending.
                    adapter.setmData(list);
                }
                // Empty first page: the reload link is hidden and the no-records text shown.
                if (list.isEmpty()) {
                    tv_no_data_click.setVisibility(View.GONE);
                    tv_content.setText("暂无合配发起和接收记录~");
                    vs_no_content.setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.fl_parent).setVisibility(View.GONE);
                }
            } else {
                // Later pages append; they are only requested after a page-1 success has created
                // the adapter.
                adapter.addAll(list);
            }
            // For example 15 rows sets isMoreDub and hides the bottom view; 7 rows clears it and
            // shows the bottom view.
            if (list.size() >= PAGE_ROWS) {
                isMoreDub = true;
            } else {
                isMoreDub = false;
            }
            if (adapter != null) {
                adapter.showBottomView(list.size() < PAGE_ROWS);
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.show(context,R.string.user_permission_error);
            // Permission failure: the login popup is anchored on the list.
            new LoginPopupWindow(getActivity())
                    .show(rcv);
            stopPageLoading();
        } else {
            // Only an unknown error code turns the loading view into its reload state. Reload
            // re-sends the current musicPage. A failed later page goes to the page-failure message.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            } else if (musicPage > 1) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 设置RecyclerView滑动监听
     */
    private void setListener() {
        // Checks only on scroll-state changes, not on every scrolled pixel.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isMoreDub && !isLoadMore) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int visibleCount = recyclerView.getChildCount();
                    // Fires when the last visible position is the last adapter item; with 15 items
                    // and position 14 visible, page 2 is requested.
                    if ((lastVisibleItemPosition == itemCount - 1) && visibleCount > 0) {
                        // Set before sending so another state change cannot request the same page
                        // twice.
                        isLoadMore = true;
                        musicPage++;
                        sendSearchDubCombineList();
                    }
                }
            }
        };
        rcv.addOnScrollListener(scrollListener);

    }

    /**
     * Id 1 opens the fans picker and id 2 the share chooser, both with a message built from the
     * chosen row; any other id does nothing. Both need a logged-in user id, otherwise the login
     * popup shows.
     */
    private void shareDubAssign(int shareType) {
        if (adapter == null) return;
        if (null == getActivity()) return;

        if (shareType == 1) {
            if (TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                toLogin();
                return;
            }
            // index was stored by the share listener; a null row ends the share.
            Map map = (Map) adapter.getDataForPosition(index);
            if (map == null) {
                return;
            }
            FansSelectActivity.start(context, "选择分享", true, TIMSendMessageUtils.getShareDubJoinMessage(map), false, "");
        } else if (shareType == 2) {
            if (TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                toLogin();
                return;
            }
            Map map = (Map) adapter.getDataForPosition(index);
            if (map == null) {
                return;
            }

            startActivity(ShareChooseListActivity.createShareIntent(context, true, TIMSendMessageUtils.getShareDubJoinMessage(map)));
        }
    }

    /**
     * 点击头像显示配音预览
     */
    private void showDubbingPreview(String videoPath, String title, int position, List<DubEntity> subTitles) {
        if(adapter == null){
            return;
        }
        Map map = (Map) adapter.getData().get(position);
        // The row's userId, compared with the logged-in user to choose the buttons.
        String orsignbyId = map.get("userId") == null?"":map.get("userId").toString();
        // Shadows the userId field: this is the logged-in user's id, and it is also passed into
        // PreviewUserInfo.
        String userId = SettingUtil.getUserInfo(
                context).getUserId();
        String joinId = map.get("joinId") == null?"":map.get("joinId").toString();
        String signature = map.get("signature") == null?"":map.get("signature").toString();
        String sponsorUserName = map.get("sponsorUserName") == null?"":map.get("sponsorUserName").toString();
        String headPicture = map.get("headPicture") == null?"":map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null?"":map.get("levelIcon").toString();
        String remark = map.get("remark") == null?"":map.get("remark").toString();

        PreviewUserInfo previewUserInfo = new PreviewUserInfo(
                userId,
                headPicture,
                sponsorUserName,
                levelIcon,
                signature,
                remark
        );
        VideoPreviewView videoPreviewView = new VideoPreviewView(
                context,
                videoPath,
                title,
                previewUserInfo
        );
        // The user's own row shows no button; another user's row shows the join button only when
        // joinId is empty.
        if (!TextUtils.isEmpty(userId) && userId.equals(orsignbyId)) {//发起者
            videoPreviewView.setBtnViewVisibility(View.GONE);
        } else {//接收者
            //根据joinId判断是否参与过
            if (TextUtils.isEmpty(joinId)) {
                videoPreviewView.setBottomViewText("参与合配");
                videoPreviewView.setBtnViewVisibility(View.VISIBLE);
            } else {
                videoPreviewView.setBtnViewVisibility(View.GONE);
            }
        }
        // The play view is initialised before the listener is set and the preview started.
        videoPreviewView.initPlayView();
        // The join button builds a DubActivity intent from the row's videoId and sponsorId with
        // dubType 3.
        videoPreviewView.setListener(() -> {
            Map map1 = (Map) adapter.getData().get(position);
            String videoId = map1.get("videoId") == null?"":map1.get("videoId").toString();
            String sponsorId = map1.get("sponsorId") == null?"":map1.get("sponsorId").toString();

            Bundle bundle = new Bundle();
            bundle.putString("videoId", videoId);
            bundle.putString("sponsorId", sponsorId);
            bundle.putInt("dubType", 3);
            Intent intent = DubActivity.getJumpIntent(context, bundle);
            // The activity starts either directly when this returns true or later from onGranted;
            // onDenied shows the permission dialog.
            boolean isStartActivity = GeneralUtils.applyRecordAudioPower(getContext(),
                    getResources().getString(R.string.apply_record_permission_desc),
                    new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            context.startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showPermissionDialog(getContext(), getResources().getString(R.string.apply_record_permission_desc));
                        }
                    });
            if (isStartActivity) {
                context.startActivity(intent);
            }
        });
        // Each DubEntity becomes a DiySubTitle with its begin time, end time and text.
        if (subTitles != null) {//配音中带有字幕
            List<DiySubTitle> subTitleList = new ArrayList<>();
            for (DubEntity subTitle : subTitles) {
                subTitleList.add(
                        new DiySubTitle(subTitle.getBeginTime(), subTitle.getEndTime(), subTitle.getSubTitleContent()));
            }
            videoPreviewView.startPreview(rcv, subTitleList);
        } else {
            videoPreviewView.startPreview(rcv);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        // The first visible moment with a context adds a loading view to fl_parent and requests
        // the current page.
        if (isFirst && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Reload re-sends with the current musicPage.
                loadingView.setOnReLoadClickListener(() -> sendSearchDubCombineList());
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
                frameLayout.addView(loadingView);
            }
            sendSearchDubCombineList();

            isFirst = false;
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the register call in onCreate.
        super.onDestroy();
        stopPageLoading();
        EventBus.getDefault().unregister(this);
        if (rcv != null && scrollListener != null) {
            rcv.removeOnScrollListener(scrollListener);
        }
        if (handler != null) {
            // Drop pending paging-failure, subtitle and list replies so they are not handled
            // after destruction.
            handler.removeMessages(0);
            handler.removeMessages(SELECT_SUB_TITLES);
            handler.removeMessages(SELECT_PAGE_USER_JOIN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCombineListEvent(RefreshCombineListEvent event) {
        // Reset to page 1 so the reply replaces the adapter data instead of appending.
        musicPage = 1;
        sendSearchDubCombineList();
    }

    /**
     * Shows the login popup anchored on the list; does nothing without an activity.
     */
    private void toLogin() {
        if (null == getActivity()) return;

        new LoginPopupWindow(getActivity()).show(rcv);
    }
}
