/*
 * Shows a paged list of joinable combined-dub entries fetched from the server, filtered by a sex
 * option and an order option picked from two drop-down popups. Each request is posted through
 * HttpUtil and answered on the shared handler, where the message code picks the path: -1 network
 * failure, 0 refresh ended without data, 1 list page, 2 subtitle list for a preview. The pageNo
 * field is shared by refresh, load-more, filter changes and the event bus: page 1 replaces the
 * adapter data, later pages append, and a failed later page rolls pageNo back. Tapping a row's
 * media opens a video preview whose join button starts DubActivity after an audio permission
 * check, and tapping a row opens a share menu.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshCombineListEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubAssignListAdapter;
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
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapter.OptionListAdapter;

import network.ApiResponse;

/**
 * Loading is lazy: the first request is sent when the fragment first becomes visible in
 * setUserVisibleHint, not on creation, and the inflated root view is kept and returned again on
 * later onCreateView calls.
 */
@SuppressLint("WrongConstant")
public class UserDubAssignListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stored in onAttach and used for adapters, popups, dialogs and starting activities, so those
     * paths require the fragment to have been attached.
     */
    private Context context;
    protected View rootView;
    private UserDubAssignListAdapter adapter;

    private FrameLayout sexFilterLayout;
    private FrameLayout timeFilterLayout;
    private TextView sexLabel;
    private TextView timeLabel;

    private PopupWindow sexPopup;
    private PopupWindow timePopup;

    private OptionListAdapter sexAdapter;
    private OptionListAdapter timeAdapter;
    private TextView noDataText;
    /**
     * Read only once in initView, so it keeps the login state seen when the view was first built;
     * onResume uses it to decide whether to reload.
     */
    private String currentUserId;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * videoUrl, selectedPosition and videoTitle hold the row being previewed while the subtitle
     * request is in flight, because the code 2 reply carries only the response body and needs them
     * to open the preview.
     */
    private String videoUrl;
    private int selectedPosition;
    private String videoTitle;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the fragment; every request in this class reports back here by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // 请求失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // Code 0 only ends the refresh and load-more indicators; no list data arrives with
                // it.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                // Code 1 is the list reply requested by requestDubList; the indicators are stopped
                // before parsing so they end even if parsing shows an error state.
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleDubListResponse(msg.obj.toString());
                    break;
                // Code 2 is the subtitle reply requested in previewVideo; an empty or missing list
                // still opens the preview, just without subtitles.
                case 2:
                    ApiResponse mApiResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS.equals(mApiResponse.getStatus())){
                        List<Map<String,Object>> list = mApiResponse.getList();
                        if (list==null||list.isEmpty()){
                            showPreview(videoUrl,videoTitle,selectedPosition,null);
                        }else {
                            // getList returns generic maps, so they are turned back into JSON and
                            // parsed with a TypeToken to get typed DubEntity objects.
                            Gson gson = new Gson();
                            List<DubEntity> dubEntityList = gson.fromJson(gson.toJson(list),new TypeToken<List<DubEntity>>(){}.getType());
                            showPreview(videoUrl,videoTitle,selectedPosition,dubEntityList);
                        }
                    } else if(ApiResponse.NO_PERMISSION.equals(mApiResponse.getStatus())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                    } else {
                        // 数据获取错误
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;
            }
        }
    };

    private RecyclerView recyclerView;
    /**
     * True until the first visible load has been started; it separates the initial load with a
     * full-page loading view from later plain visibility reports.
     */
    private boolean firstLoad = true;
    /**
     * One-based page index; each page asks for 30 rows, and that same 30 decides whether more
     * pages may exist.
     */
    private int pageNo = 1;
    /**
     * Filled once from the first successful page's types value, with an extra entry inserted at
     * index 0.
     */
    private List typeList;
    private OnStateChangeListener callback;
    /**
     * sexIndex is the chosen row in the sex array, where 0 means no filter and is sent as null;
     * clickedPosition is the row whose share menu was opened last.
     */
    private int sexIndex = 0, clickedPosition;
    /**
     * Index of the chosen row in the order array, sent to the server unchanged.
     */
    private int orderIndex = 0;

    public static UserDubAssignListFragment newInstance() {
        return new UserDubAssignListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The callback is set only when the host implements OnStateChangeListener; otherwise every
        // state report in this class is skipped.
        if (context instanceof OnStateChangeListener) {
            callback = (OnStateChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscription spans the
        // fragment's life rather than its view's life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and refresh setup are created only once; a recreated view reuses
        // rootView together with its adapter and list state.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_user_dub_assign_list, container,false);
            initView(rootView);
            setupRefresh();
        }
        return rootView;
    }

    private void setupRefresh() {
        // Load-more only advances the page after the adapter exists, that is after page 1 has
        // arrived; refresh always restarts at page 1. Neither shows the loading dialog, since the
        // pull indicator already shows progress.
        refreshLayout.setOnRefreshListener(new y0.f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (adapter != null) {
                    pageNo += 1;
                    requestDubList(false);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestDubList(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the full-page loading view if the first load never finished.
        removeLoadingView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The popup and its adapter are built on the first tap only; notifyDataSetChanged
            // redraws the selection mark before the popup drops below the filter bar.
            case R.id.fl_dub_sex: {
                if (sexPopup == null) {
                    showSexFilter();
                }
                sexAdapter.notifyDataSetChanged();
                sexPopup.showAsDropDown(sexFilterLayout, 0, 0);
                break;
            }
            case R.id.fl_dub_time: {
                if (timePopup == null) {
                    showOrderFilter();
                }
                timeAdapter.notifyDataSetChanged();
                timePopup.showAsDropDown(timeFilterLayout, 0, 0);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callback != null){
            // Status 2 tells the host the fragment is no longer shown.
            callback.onStateChanged(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCombineListEvent(RefreshCombineListEvent event) {
        pageNo = 1;
        requestDubList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on each resume after the first load, but only when no user id was found
        // in initView.
        if (TextUtils.isEmpty(currentUserId) && !firstLoad) {
            pageNo = 1;
            requestDubList(false);
        }
        if (getUserVisibleHint()) {
            if (callback != null){
                callback.onStateChanged(1);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On the first visible call a loading view is laid over fl_parent and page 1 is requested
        // with the loading dialog; its reload button repeats the same request. If the view is not
        // built yet, the request is still sent but no loading view is shown.
        if (firstLoad && isVisibleToUser) {
            pageNo = 1;
            if (rootView != null) {
                loadingView = new PageLoadingView(context);
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> retryLoad());
                ((FrameLayout)rootView.findViewById(R.id.fl_parent)).addView(loadingView);
                scheduleParentRefresh();
            }
            requestDubList(true);
            firstLoad = false;
        }else {
            if (callback != null){
                if (isVisibleToUser){
                    callback.onStateChanged(1);
                }else {
                    callback.onStateChanged(2);
                }
            }
        }
    }

    private void retryLoad() {
        requestDubList(true);
    }

    private void initView(View view) {
        // The refresh layout lives in this view, so setupRefresh must run after initView.
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        currentUserId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
        sexLabel = rootView.findViewById(R.id.tv_dub_sex);
        sexFilterLayout = rootView.findViewById(R.id.fl_dub_sex);
        timeLabel = rootView.findViewById(R.id.tv_dub_time);
        timeFilterLayout = rootView.findViewById(R.id.fl_dub_time);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        sexFilterLayout.setOnClickListener(this);
        timeFilterLayout.setOnClickListener(this);

        // When the fragment is already visible while its view is built, the host is told to
        // refresh after the same delay used by the first load.
        if (getUserVisibleHint()) {
            scheduleParentRefresh();
        }
    }

    /**
     * Builds the request and sends it encoded; the reply comes to the handler as code 1. Example:
     * sexIndex 2, orderIndex 1 and pageNo 3 send sex 2, order 1, pageno 3 and pagerows 30, while
     * sexIndex 0 sends sex as null. The token is added only when the user has one.
     */
    private void requestDubList(boolean isShowLoadingDialog) {
        /**
         * 配音列表
         * sex 性别
         * order 排序类型
         * currentTime 当前时间
         */
        try {
            ApiResponse mApiResponse = new ApiResponse();
            String token = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                mApiResponse.put("token", token);
            }
            mApiResponse.put("sex", sexIndex == 0 ? null : sexIndex);
            mApiResponse.put("order", orderIndex);
            mApiResponse.putInt("pageno", pageNo);
            mApiResponse.putInt("pagerows", 30);
            mApiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(mApiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/vshowJoin/dubJoinPlaza", handler,
                    1, isShowLoadingDialog, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once, right after the adapter is first set. Turning off change animations keeps item
     * updates from cross-fading, and rows are spaced 8 dp apart.
     */
    private void setupRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void handleDubListResponse(String result) {
        // Replies that arrive after the fragment is detached are dropped.
        if (getContext()==null) return;
        ApiResponse mApiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(mApiResponse.getStatus())) {
            // A missing list is treated as an empty page, so the checks below still run.
            List<Map<String,Object>> list = mApiResponse.getList()==null?new ArrayList<>():mApiResponse.getList();
            if (pageNo == 1) {
                dismissLoadingDialog();
                // The adapter and its two row listeners are created on the first page only; later
                // first pages (refresh, filter change, event) replace its data.
                if (adapter == null) {
                    adapter = new UserDubAssignListAdapter(context, list);
                    adapter.setFileListener((url, title, position) -> previewVideo(url, title, position));
                    adapter.setItemClickListener(position -> showShareMenu(position));
                    recyclerView.setAdapter(adapter);
                    setupRecyclerView();
                } else {
                    adapter.setmData(list);
                }

                removeLoadingView();
                if(list.size() == 0) noDataText.setVisibility(View.VISIBLE);
                else noDataText.setVisibility(View.GONE);

                // Example: server types [A, B] become [all, A, B], with the new first entry
                // carrying type_id -1.
                if (typeList == null) {
                    Object types = mApiResponse.getValue("types");
                    if (types instanceof List) {
                        typeList = (List) types;
                        Map<String, Object> typeAll = new HashMap<>();
                        typeAll.put("type_name", "全部");
                        typeAll.put("type_id", -1);
                        typeList.add(0, typeAll);
                    }
                }
            } else {
                // Later pages are appended; load-more only runs once the adapter exists, so it is
                // set here.
                adapter.addAll(list);
            }
            // A full page of 30 keeps load-more enabled; a short page of, say, 12 turns it off and
            // shows the list's bottom view.
            refreshLayout.setEnableLoadmore(list.size() >= 30);
            refreshLayout.setAutoLoadMore(list.size() >= 30);
            if (adapter != null) adapter.showBottomView(!(list.size() >= 30));

        } else if (ApiResponse.NO_PERMISSION.equals(mApiResponse.getStatus())) {
            ToastUtil.show(context, R.string.user_permission_error);
            // Rolling pageNo back makes the next load-more ask for the same page again: a failed
            // page 3 sets pageNo to 2, and the next load-more requests 3.
            if (pageNo > 1) pageNo -= 1;
            dismissLoadingDialog();
            removeLoadingView();
        } else {
            if (pageNo > 1) pageNo -= 1;
            dismissLoadingDialog();
            // If the full-page loading view is still shown, it switches to its error state with
            // the reload button.
            if (loadingView != null) loadingView.setNetLoadError();
        }

    }

    /**
     * The popup is half the display width and focusable, with a transparent background, so
     * touching outside dismisses it. A pick always updates the label and closes the popup, but
     * reloads page 1 with the loading dialog only when the index changed.
     */
    private void showSexFilter() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_dubbing_preview_filter, null);
        ListView mListView = root.findViewById(R.id.lv_item_list);
        String[] item = getResources().getStringArray(R.array.sex);
        sexAdapter = new OptionListAdapter(context, item);
        mListView.setAdapter(sexAdapter);
        sexPopup = new PopupWindow(root, DensityUtil.getDisplayWidth(context) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        sexPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        sexPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sexPopup.setFocusable(true);
        sexPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sexLabel.setText(item[position]);
                if (position != sexIndex) {
                    sexAdapter.setSelectedPosition(position);
                    sexIndex = position;
                    pageNo = 1;
                    showLoadingDialog();
                    requestDubList(false);
                }
                sexPopup.dismiss();
            }
        });

    }

    /**
     * Same popup setup as the sex filter, driven by the order array and orderIndex.
     */
    private void showOrderFilter() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_dubbing_preview_filter, null);
        ListView mListView = root.findViewById(R.id.lv_item_list);
        String[] item = getResources().getStringArray(R.array.order);
        timeAdapter = new OptionListAdapter(context, item);
        mListView.setAdapter(timeAdapter);
        timePopup = new PopupWindow(root, DensityUtil.getDisplayWidth(context) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        timePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        timePopup.setFocusable(true);
        timePopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeLabel.setText(item[position]);
                if (position != orderIndex) {
                    timeAdapter.setSelectedPosition(position);
                    timeAdapter.setSelectedPosition(position);
                    orderIndex = position;
                    pageNo = 1;
                    showLoadingDialog();
                    requestDubList(false);
                }
                timePopup.dismiss();
            }
        });
    }

    //试听
    private void previewVideo(String url, String name, int position) {
        // Saved before any request so that the code 2 reply can reuse them.
        videoUrl = url;
        videoTitle = name;
        selectedPosition = position;
        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(selectedPosition);
        String subTitleType = item.get("subTitleType") == null?"0":item.get("subTitleType").toString();
        String infoId = item.get("infoId") == null?"":item.get("infoId").toString();
        // A missing subTitleType counts as 0, meaning no subtitles; other types need an infoId,
        // and without one the preview opens without subtitles.
        if ("0".equals(subTitleType)){
            showPreview(videoUrl,videoTitle,selectedPosition,null);
        }else {
            if (TextUtils.isEmpty(infoId)){
                showPreview(videoUrl,videoTitle,selectedPosition,null);
            }else {
                // The reply reaches the handler as code 2, which then calls showPreview with the
                // saved fields.
                ActionRequests.requestSubtitleList(handler,infoId,2);
            }
        }
    }

    private void showPreview(String url,String name,int position,List<DubEntity> list){
        // The position must be a valid index into the adapter's current data.
        if (adapter == null) {return;}
        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
        //参加该组合配音的创建者id
        String videoUserId = item.get("userId") == null ? "" : item.get("userId").toString();
        String currUserId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
        //joinId有值代表已经参与这个组合配音
        String joinId = item.get("joinId") == null?"":item.get("joinId").toString();
        String signature = item.get("signature") == null ? "" : item.get("signature").toString();
        String headImg = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String userLevelPic = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
        String auth = item.get("remark") == null ? "" : item.get("remark").toString();
        PreviewUserInfo userInfo = new PreviewUserInfo(currUserId, headImg, userName,userLevelPic, signature, auth);
        VideoPreviewView videoPreviewView = new VideoPreviewView(context, url, name, userInfo);
        // The join button is hidden when the entry was created by the current user or has a
        // joinId; only then is it shown.
        if (!TextUtils.isEmpty(currUserId) && currUserId.equals(videoUserId)) {
            //自己不显示参与配音按钮
            videoPreviewView.setBtnViewVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(joinId)){
            //已经参加了该配音，不显示参与配音按钮
            videoPreviewView.setBtnViewVisibility(View.GONE);
        } else {
            videoPreviewView.setBtnViewVisibility(View.VISIBLE);
        }
        videoPreviewView.initPlayView();
        // The preview's join button goes to startDubActivity with the same row position.
        videoPreviewView.setListener(() -> startDubActivity(position));
        if (list!=null){
            List<DiySubTitle> subTitleList = new ArrayList<>();
            // Each DubEntity is copied into a DiySubTitle with its begin time, end time and text,
            // in list order.
            for (DubEntity diySubTitle:list){
                DiySubTitle title = new DiySubTitle(diySubTitle.getBeginTime(),diySubTitle.getEndTime(),diySubTitle.getSubTitleContent());
                subTitleList.add(title);
            }
            videoPreviewView.startPreview(recyclerView,subTitleList);
        }else {
            videoPreviewView.startPreview(recyclerView);
        }

    }

    /**
     * The dialog is built once and reused; show is skipped when it is already on screen.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(context, R.style.dialog);
            loadingDialog.setDarkTheme(true);
            loadingDialog.setTitle("正在加载，请稍等...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Clearing the field makes later calls no-ops, and setUserVisibleHint only adds a new loading
     * view on the first load.
     */
    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout)rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    private void scheduleParentRefresh() {
        // Runs only when a host callback exists, and posts status 0 to the host after 600 ms.
        if (callback != null)
            handler.postDelayed(() -> notifyParentRefresh(),600);
    }

    private void notifyParentRefresh() {
        callback.onStateChanged(0);
    }

    private void onShareItemClick(OperateItem item) {
        int itemType = item.getId();
        handleShareAction(itemType);
    }

    private void showShareMenu(int position) {
        // Stored because the share choice arrives later through onShareItemClick, which does not
        // carry the row.
        clickedPosition = position;
        OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
        operatePopupWindow.setTitle("分享到");
        operatePopupWindow.setOperateListener(item -> onShareItemClick(item));
        operatePopupWindow.show(recyclerView);
    }

    private void startDubActivity(int position) {
        // The intent carries videoId, sponsorId and dubType 3, with missing values sent as empty
        // strings.
        Map<String, Object> dubDetail = (Map<String, Object>) adapter.getData().get(position);
        String videoId = dubDetail.get("videoId") == null ? "" : dubDetail.get("videoId").toString();
        String userId = dubDetail.get("sponsorId") == null ? "" : dubDetail.get("sponsorId").toString();
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", userId);
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(context, bundle);
        //判断录音权限
        if (GeneralUtils.applyRecordAudioPower(context, context.getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {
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
    }

    private void showLoginPopup() {
        LoginPopupWindow loginWindow = new LoginPopupWindow(getActivity());
        loginWindow.show(recyclerView);
    }

    private void handleShareAction(int actionId) {
        // Action 1 opens FansSelectActivity and action 2 opens ShareChooseListActivity, both with
        // the same share message; other ids do nothing. Both need a logged-in user id, else the
        // login popup is shown, and a row missing from the adapter is skipped.
        if (adapter != null && getActivity() != null) {
            if (actionId == 1) {
                if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                    Map<String, Object> dubDetail = (Map<String, Object>) adapter.getDataForPosition(clickedPosition);
                    if (dubDetail != null) {
                        FansSelectActivity.startShare(context, "选择分享", true,
                                TIMSendMessageUtils.getShareDubJoinMessage(dubDetail), false,"");
                    }
                } else {
                    showLoginPopup();
                }
            } else if (actionId == 2) {
                if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                    Map<String, Object> dubDetail = (Map<String, Object>) adapter.getDataForPosition(clickedPosition);
                    if (dubDetail != null) {
                        startActivity(ShareChooseListActivity.createIntent(context, true, TIMSendMessageUtils.getShareDubJoinMessage(dubDetail)));
                    }
                } else {
                    showLoginPopup();
                }
            }
        }
    }

    // 定义接口
    public interface OnStateChangeListener {
        // 使用 int 类型的 status 来表示状态
        // 1: fragment可见
        // 2： fragment不可见
        void onStateChanged(int status);
    }

}
