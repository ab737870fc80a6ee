/*
 * Shows a paged list of dub assignments fetched from the server by POST, with sex and order
 * filters, pull-to-refresh, load-more, video preview and sharing. sendRequest posts the filters
 * and currentPage, and the Handler routes each reply by its what code to setDubListData or to the
 * subtitle branch. setDubListData builds, refills or appends to the adapter and decides whether
 * more pages exist. The first load runs when the fragment first becomes visible. The preview first
 * stores the chosen row in fields, so the subtitle reply can finish it later. Visibility changes
 * are reported to the host through OnMeetPlanetChangeState as states 0, 1 and 2.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshCombineListEvent;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubFilterItemListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubAssignListAdapter;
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
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 配音任务列表的fragemnt
 * 此页面参数包括：筛选,分享，预览等，回显配音任务列表
 */
@SuppressLint("WrongConstant")
public class UserDubAssignListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached so onCreateView inflates and wires the views only once, and returns the same view
     * when it is called again.
     */
    protected View rootView;
    private RecyclerView rcv;
    /**
     * One-based page number sent as pageno. Refresh, filter changes and the refresh event reset it
     * to 1, load-more adds 1, and failure paths step a load-more page back.
     */
    private int currentPage = 1;
    /**
     * Set only by onLoadMore, so the failure case in the handler can tell a load-more request from
     * a page-1 request.
     */
    private boolean isLoadingMore;
    /**
     * Page size. A reply with fewer rows counts as the last page: 12 rows turns load-more off,
     * while exactly 30 leaves it on.
     */
    private static final int pagerows = 30;
    private UserDubAssignListAdapter adapter;
    private PageLoadingView loadingView;
    private TextView tv_no_data;
    /**
     * Message codes passed to the request helpers and matched in the handler, keeping list replies
     * apart from subtitle replies.
     */
    private static final int DUB_JOIN_PLAZA = 1;
    private static final int SELECT_SUB_TITLES = 2;
    private String userId;

    /**
     * Stays true until setUserVisibleHint first sees the fragment visible and starts the first
     * load.
     */
    private boolean isFirst = true;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Non-null only when the attached context implements the interface.
     */
    private OnMeetPlanetChangeState changeState;

    /**
     * Index into R.array.sex. Index 0 is sent as a null sex; any other index is sent as its
     * number.
     */
    private int sexPosition = 0;
    /**
     * Index into R.array.order, sent unchanged as order.
     */
    private int orderPosition = 0;

    private TextView tv_dub_sex;

    private FrameLayout fl_dub_sex;

    public static UserDubAssignListFragment newInstance() {
        return new UserDubAssignListFragment();
    }
    private Context context;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only on the first call; later calls skip inflation and listener setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_dub_assign_list, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    private void initView(View parentView) {
        rcv = parentView.findViewById(R.id.rcv);

        refreshLayout = parentView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        // Read once when the view is built. onResume uses an empty value here to decide whether to
        // reload.
        userId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();

        tv_dub_sex = rootView.findViewById(R.id.tv_dub_sex);
        fl_dub_sex = rootView.findViewById(R.id.fl_dub_sex);
        tv_dub_time = rootView.findViewById(R.id.tv_dub_time);
        fl_dub_time = rootView.findViewById(R.id.fl_dub_time);
        tv_no_data = rootView.findViewById(R.id.tv_no_data);

        fl_dub_sex.setOnClickListener(this);
        fl_dub_time.setOnClickListener(this);

        // Covers the case where the fragment is already visible before its view exists;
        // setUserVisibleHint covers the other order.
        if(getUserVisibleHint()){
            loadMeetPlanetView();
        }
    }

    /**
     * 进入预览界面
     */
    private void showDubbingPreview(String videoUrl, String videoId, int position, List<DubEntity> subList) {
        // Builds the preview popup for the row at position and wires its dub button to open
        // DubActivity. position must be a valid index in adapter data, and any missing map key
        // reads as an empty string.
        if(adapter == null){
            return;
        }

        Map<String, Object> data = adapter.getData().get(position);
        String videoPosterUserId = (data.get("userId") == null) ? "" : data.get("userId").toString();
        // Re-read here rather than taken from the field, so it reflects the login state at preview
        // time.
        String userId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
        String joinId = (data.get("joinId") == null) ? "" : data.get("joinId").toString();
        String signature = (data.get("signature") == null) ? "" : data.get("signature").toString();
        String userName = (data.get("userName") == null) ? "" : data.get("userName").toString();
        String headPicture = (data.get("headPicture") == null) ? "" : data.get("headPicture").toString();
        String levelIcon = (data.get("levelIcon") == null) ? "" : data.get("levelIcon").toString();
        String remark = (data.get("remark")==null)?"":data.get("remark").toString();

        PreviewUserInfo previewUserInfo = new PreviewUserInfo(userId, headPicture,userName, levelIcon, signature, remark);
        //当前用户 不能配音自己的视频，已经配音过的视频不能配音
        VideoPreviewView vpv = new VideoPreviewView(context, videoUrl, videoId, previewUserInfo);
        // The dub button shows only for a logged-in user who is not the poster and whose row has
        // no joinId. An empty userId falls through to the joinId check.
        if(!TextUtils.isEmpty(userId) && userId.equals(videoPosterUserId)){
            vpv.setBtnViewVisibility(View.GONE);
        }else{
            if(TextUtils.isEmpty(joinId)){
                vpv.setBtnViewVisibility(View.VISIBLE);
            }else{
                vpv.setBtnViewVisibility(View.GONE);
            }
        }
        vpv.initPlayView();
        // Reads the row again at click time and passes videoId, sponsorId and dubType in the
        // extras bundle.
        vpv.setListener(() -> {
            Map<String, Object> result = adapter.getData().get(position);
            String videoId1 = (result.get("videoId") == null) ? "" : result.get("videoId").toString();
            String sponsorId = result.get("sponsorId") != null ? result.get("sponsorId").toString() : "";

            Bundle extras = new Bundle();
            extras.putString("videoId", videoId1);
            extras.putString("sponsorId", sponsorId);
            extras.putInt("dubType", 3);
            Intent intent = DubActivity.getJumpIntent(context, extras);
            // A true return starts DubActivity at once. Otherwise the start waits for the
            // callback, and a denial shows the permission dialog instead.
            if (GeneralUtils.applyRecordAudioPower(context,
                    context.getResources().getString(R.string.apply_record_permission_desc),
                    new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            context.startActivity(intent);
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showPermissionDialog(context, context.getResources().getString(R.string.apply_record_permission_desc));
                        }
                    })) {
                context.startActivity(intent);
            }
        });
        // Each subtitle entity is copied into a DiySubTitle with its begin time, end time and
        // text. A null list gives a preview with no subtitles.
        if (subList != null) {
            List<DiySubTitle> diySubTitles = new ArrayList<>();
            for (DubEntity entity : subList) {
                diySubTitles.add(new DiySubTitle(entity.getBeginTime(), entity.getEndTime(), entity.getSubTitleContent()));
            }
            vpv.startPreview(rcv, diySubTitles);
        } else {
            vpv.startPreview(rcv);
        }
    }

    /**
     * Stops and detaches the full-page overlay and clears the reference. Because of the null
     * guard, later calls do nothing, and the handler then passes null to NetRequestFailManager.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Builds the request body from the token, filters and paging, and posts it. Any exception is
     * only printed, so no message reaches the handler and the refresh or loading state stays as it
     * was.
     */
    private void sendRequest(boolean isNeedLoading) {
        try {
            JsonStore json= new JsonStore();
            String token = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
            // The token is added only when the user has one, so a logged-out user gets a request
            // without it.
            if(!TextUtils.isEmpty(token)){
                json.putPojo("token", token);
            }

            Integer sex = (sexPosition==0?null:Integer.valueOf(sexPosition));
            json.putPojo("sex",sex);
            json.putPojo("order",orderPosition);
            json.putPageValue("pageno",currentPage);
            json.putPageValue("pagerows",pagerows);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply arrives on the handler under DUB_JOIN_PLAZA. isNeedLoading is true for the
            // first load and for overlay retries, and false for refresh, filter and load-more
            // requests.
            HttpUtil.sendPostEncode(json.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/dubJoinPlaza", handler, DUB_JOIN_PLAZA, isNeedLoading, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * index is the row being shared. position, title and videoPath keep the preview request for
     * the subtitle reply; title holds the videoId.
     */
    private int index,position;
    private String title,videoPath;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1: {//网络错误
                    // loadingView is null once the first load has removed the overlay.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                }
                case 0:{
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // A failed filter or load-more request also closes the filter dialog and steps
                    // a load-more page back, so the next load-more asks for it again.
                    cancelLoadingMoreDialog();
                    if (isLoadingMore && currentPage > 1) {
                        currentPage = currentPage - 1;
                    }
                    isLoadingMore = false;
                    break;
                }
                case DUB_JOIN_PLAZA: {
                    // Cleared before parsing, so a later failure does not roll back a page that
                    // was already received.
                    isLoadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setDubListData(msg.obj.toString());
                }break;
                case SELECT_SUB_TITLES:{
                    JsonStore js = new JsonStore(msg.obj.toString());
                    // Any success, even with no subtitle rows, opens the preview. A permission
                    // code or any other code shows a toast and no preview.
                    if (JsonStore.code0000.equals(js.getRtCode())) {
                        List list = js.getOutList();
                        if (list == null || list.isEmpty()) {
                            showDubbingPreview(videoPath, title, position, null);
                        } else {
                            // Converts the generic list of maps to JSON and parses it back as
                            // DubEntity objects.
                            Gson gson = new Gson();
                            String str = gson.toJson(list);
                            List<DubEntity> subtitleEntities = gson.fromJson(str, new TypeToken<List<DubEntity>>(){}.getType());
                            showDubbingPreview(videoPath, title, position, subtitleEntities);
                        }
                    } else if (JsonStore.code0003.equals(js.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                    }else{
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                }break;
            }
        }
    };

    /**
     * Records the tapped row, then shows the share menu. The id of the chosen menu item decides
     * the target in shareDubAssign.
     */
    private UserDubAssignListAdapter.ShareListener shareListener=new UserDubAssignListAdapter.ShareListener() {
        @Override
        public void onShare(int index) {
            UserDubAssignListFragment.this.index=index;//当前分享位置
            OperatePopupWindow window=new OperatePopupWindow(getContext(),0);
            window.setTitle("分享到");
            window.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                @Override
                public void onOperate(OperateItem item) {
                    shareDubAssign(item.getId());
                }
            });
            window.show(rcv);
        }
    };

    /**
     * 分享配音任务
     */
    private void shareDubAssign(int operate){
        if(adapter==null||getActivity() ==null){
            return;
        }
        // Item id 1 opens FansSelectActivity and id 2 opens ShareChooseListActivity; other ids do
        // nothing. Both paths need a non-empty userId and otherwise show the login popup.
        if(operate == 1){
            //分享给好友
            if(!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                // Returns null for an unknown position, and in that case nothing is shared.
                Map<String, Object> item = adapter.getDataForPosition(index);
                if (item != null) {
                    FansSelectActivity.start(context, "选择分享", true,
                            TIMSendMessageUtils.getShareDubJoinMessage(item), false, "");
                }
            }else{
                toLogin();
            }
        }else  if(operate == 2){
            //分享到消息
            if(!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> item = adapter.getDataForPosition(index);
                if (item != null) {
                    startActivity(ShareChooseListActivity.createShareIntent(context, true,
                            TIMSendMessageUtils.getShareDubJoinMessage(item)));
                }
            }else{
                toLogin();
            }
        }
    }

    /**
     * Handles a list reply. Page 1 replaces the data, or creates the adapter on the first success;
     * later pages append. Load-more availability is then set from the row count.
     */
    private void setDubListData(String jsonStr) {
        // Skips replies that arrive after the fragment is detached.
        if(getContext() == null){
            return;
        }
        JsonStore js = new JsonStore(jsonStr);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List list = js.getOutList();
            // A missing list counts as an empty page, so the size checks below show the no-data
            // text and turn load-more off.
            if (list == null) {
                list = new ArrayList();
            }
            if(currentPage == 1) {
                cancelLoadingMoreDialog();
                // The adapter, its preview and share callbacks, and the RecyclerView layout are
                // set up once, on the first successful page-1 reply.
                if(adapter == null) {
                    adapter = new UserDubAssignListAdapter(context, list);
                    adapter.setDubbingPreView((videoUrl, videoId, position1) -> {
                        this.videoPath=videoUrl;
                        this.title=videoId;
                        this.position=position1;
                        Map<String, Object> result = adapter.getData().get(position1);
                        // A missing subTitleType reads as "0", which previews at once. Any other
                        // value fetches subtitles, unless infoId is empty.
                        String isTitleVip = result.get("subTitleType") == null ? "0" : result.get("subTitleType").toString();
                        String infoId = result.get("infoId") == null ? "" : result.get("infoId").toString();
                        if ("0".equals(isTitleVip)) {
                            showDubbingPreview(videoUrl, videoId, position1, null);
                        } else {
                            if (TextUtils.isEmpty(infoId)) {
                                showDubbingPreview(videoUrl, videoId, position1, null);
                            } else {
                                // The reply comes back to the handler as SELECT_SUB_TITLES, which
                                // opens the preview from the fields saved above.
                                DubRequests.requestSubtitles(handler, infoId, SELECT_SUB_TITLES);
                            }
                        }
                    });
                    adapter.setShareListener(shareListener);
                    rcv.setAdapter(adapter);
                    setAdapter();
                } else {
                    adapter.setmData(list);
                }

                stopPageLoading();
                if(list.size() == 0){
                    tv_no_data.setVisibility(View.VISIBLE);
                }else{
                    tv_no_data.setVisibility(View.GONE);
                }
                // Filled only once, from the first page-1 reply that carries a types list. An
                // entry named 全部 with id -1 goes in front, so [a, b] becomes [全部, a, b].
                if (types == null) {
                    Object typesObj = js.getPojoValue("types");
                    if (typesObj instanceof List) {
                        types = (List) typesObj;
                        Map map = new HashMap();
                        map.put("type_name", "全部");
                        map.put("type_id", -1);
                        types.add(0, map);
                    }
                }
            } else {
                // Later pages are reached only through onLoadMore, which needs an adapter, so
                // adapter is set here.
                adapter.addAll(list);
            }
            // A full page of 30 rows keeps load-more and auto load-more on. For 29 rows both turn
            // off and the adapter shows its bottom view.
            refreshLayout.setEnableLoadmore(list.size() >= pagerows);
            refreshLayout.setAutoLoadMore(list.size() >= pagerows);
            if (adapter != null) {
                adapter.showBottomView(list.size() >= pagerows ? false : true);
            }
        } else if (JsonStore.code0003.equals(js.getRtCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            // Steps a load-more page back so the next attempt asks for the same page again.
            if (currentPage > 1) currentPage -= 1;
            cancelLoadingMoreDialog();
            stopPageLoading();
        } else {
            if (currentPage > 1) currentPage -= 1;
            cancelLoadingMoreDialog();
            if(loadingView != null){
                loadingView.setNetLoadError();
            }
        }
    }

    private List types;

    private PopupWindow mOrderPopupWindow;

    private PopupWindow mSexPopupWindow;
    private DubFilterItemListAdapter sexAdapter;

    private DubFilterItemListAdapter orderAdapter;
    private LoadingMoreDialog2 moreDialog2;


    /**
     * Builds the sex filter popup on its first use, half the display width, with a transparent
     * background.
     */
    private void initSexWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dubbing_preview_filter, null);
        ListView lv_item_list = view.findViewById(R.id.lv_item_list);
        final String[] data = getResources().getStringArray(R.array.sex);

        sexAdapter = new DubFilterItemListAdapter(context, data);
        lv_item_list.setAdapter(sexAdapter);

        mSexPopupWindow = new PopupWindow(view, DensityUtil.getDisplayWidth(context)/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSexPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mSexPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSexPopupWindow.setFocusable(true);
        mSexPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        lv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                // The label updates on every tap, but only a new position resets to page 1, shows
                // the loading dialog and sends a request. setDubListData or the failure path
                // closes the dialog.
                tv_dub_sex.setText(data[position]);
                if (position != sexPosition) {
                    sexAdapter.setSelectPosition(position);
                    sexPosition = position;
                    currentPage = 1;
                    showLoadingMoreDialog();
                    sendRequest(false);
                }
                mSexPopupWindow.dismiss();
            }
        });
    }

    private TextView tv_dub_time;
    private FrameLayout fl_dub_time;
    /**
     * Builds the order filter popup the same way as the sex popup, but updates orderPosition and
     * the time label.
     */
    private void initOrderWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dubbing_preview_filter, null);
        ListView lv_item_list = view.findViewById(R.id.lv_item_list);
        final String[] data = getResources().getStringArray(R.array.order);

        orderAdapter = new DubFilterItemListAdapter(context, data);
        lv_item_list.setAdapter(orderAdapter);

        mOrderPopupWindow = new PopupWindow(view, DensityUtil.getDisplayWidth(context)/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOrderPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mOrderPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mOrderPopupWindow.setFocusable(true);
        mOrderPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        lv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                tv_dub_time.setText(data[position]);
                if (position != orderPosition) {
                    orderAdapter.setSelectPosition(position);
                    orderAdapter.setSelectPosition(position);
                    orderPosition = position;
                    currentPage = 1;
                    showLoadingMoreDialog();
                    sendRequest(false);
                }
                mOrderPopupWindow.dismiss();
            }
        });
    }

    /**
     * Called once, when the adapter is first created, so the 8dp spacing decoration is added only
     * once. Change animations are off, so item updates redraw without a cross-fade.
     */
    private void setAdapter() {
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        rcv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        /**
         * 设置间隔建，默认间隔为8dp
         */
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
        rcv.setLayoutManager(layoutManager);
    }


    /**设置下拉刷新和加载更多的监听**/
    private void setListener(){
        // Pull-to-refresh reloads page 1. Load-more waits until an adapter exists, and marks the
        // request so a failure can roll the page back.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (adapter != null) {
                    isLoadingMore = true;
                    currentPage = currentPage + 1;
                    sendRequest(false);
                }
            }
        });
    }

    /**
     * Reloads page 1 on the main thread. The subscription lasts from onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCombineListEvent(RefreshCombineListEvent event) {
        currentPage = 1;
        sendRequest(false);
    }


    /**
     * The first time the fragment becomes visible, it resets to page 1, adds a retryable overlay
     * when the view exists, and requests with loading on. Later calls report state 1 when visible
     * and 2 when hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFirst && isVisibleToUser) {
            currentPage = 1;
            if(rootView != null) {
                loadingView = new PageLoadingView(context);
                loadingView.startLoading();

                // A retry tap sends the same request with loading on.
                loadingView.setOnReLoadClickListener(() -> sendRequest(true));
                ((FrameLayout)rootView.findViewById(R.id.fl_parent)).addView(loadingView);
                loadMeetPlanetView();
            }
            sendRequest(true);
            isFirst = false;
        }else{
            if(changeState != null){
                if(isVisibleToUser){
                    changeState.onChange(1);
                }else{
                    changeState.onChange(2);
                }
            }
        }
    }

    /**
     * Keeps the context for adapters, popups and dialogs. The host is used as the state listener
     * only if it implements the interface.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if(context instanceof OnMeetPlanetChangeState) {
            changeState = (OnMeetPlanetChangeState) context;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on resume only after the first load, and only when no user id was found
        // at view creation.
        if (TextUtils.isEmpty(userId) && !isFirst) {
            currentPage = 1;
            sendRequest(false);
        }
        // Reports state 1 again on resume while the fragment is the visible page.
        if(getUserVisibleHint()){
            if(changeState != null){
                changeState.onChange(1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(changeState != null){
            changeState.onChange(2);
        }
    }

    /**
     * Ends the event subscription and removes any overlay still attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopPageLoading();
    }

    /**
     * Builds each filter popup on its first click. It refreshes the adapter so the selected row is
     * marked, then drops the popup below its label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_dub_sex: // 性別
                if (mSexPopupWindow == null) {
                    initSexWindow();
                }
                sexAdapter.notifyDataSetChanged();
                mSexPopupWindow.showAsDropDown(fl_dub_sex, 0, 0);
                break;
            case R.id.fl_dub_time:// 时间
                if (mOrderPopupWindow == null) {
                    initOrderWindow();
                }
                orderAdapter.notifyDataSetChanged();
                mOrderPopupWindow.showAsDropDown(fl_dub_time, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Only dismisses the dialog; the same instance is shown again by later filter changes.
     */
    private void cancelLoadingMoreDialog() {
        if (moreDialog2 != null) {
            moreDialog2.dismiss();
        }
    }
    /**
     * Creates a cancelable dark dialog once. It shows only when hidden, so fast filter changes do
     * not stack dialogs.
     */
    private void showLoadingMoreDialog() {
        if (moreDialog2 == null) {
            moreDialog2 = new LoadingMoreDialog2(context, R.style.dialog);
            moreDialog2.setDarkTheme(true);
            moreDialog2.setTitle("正在加载，请稍等...");
            moreDialog2.setCancelable(true);
        }
        if (!moreDialog2.isShowing()) {
            moreDialog2.show();
        }
    }

    /**
     * 延迟600毫秒通知状态改变
     */
    private void loadMeetPlanetView() {
        // Posts state 0 through the handler; nothing is posted when no host listener is attached.
        if (changeState != null) {
            handler.postDelayed(() -> changeState.onChange(0), 600);
        }
    }
    /**
     * Receives state 0 after the view loads, 1 when the fragment is visible or resumed, and 2 when
     * it is hidden or paused.
     */
    public interface OnMeetPlanetChangeState {
        void onChange(int state);
    }
    /**
     * Shows the login popup anchored to the list, and is used when a share needs a logged-in user.
     */
    private void toLogin() {
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
        loginPopupWindow.show(rcv);
    }
}
