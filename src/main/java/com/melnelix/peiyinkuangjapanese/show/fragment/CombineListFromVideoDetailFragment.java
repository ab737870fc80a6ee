/*
 * Shows a paged list of join-dubbing rows for one video and rule, 15 rows per page, inside a tab
 * of a view pager. Values from newInstance reach the fields in onCreate; the first time the tab
 * becomes visible it either shows a list handed in through setPendingList or posts a request whose
 * reply comes back to messageHandler and on to handleResponse, setupList and updateLoadState.
 * Tapping play on a row goes through onItemClick, which may fetch subtitles first, then
 * showPreview, whose dub button leads to startDub. Tapping share stores the row in
 * operatePosition, opens a menu and ends in shareToTarget; previewUrl and selectedPosition
 * likewise carry the tapped row to the later handler reply.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.show.activity.CombineListFormVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.CombineListForVideoDetailAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import y0.f_2;

/**
 * 视频详情界面  合配页面
 */
public class CombineListFromVideoDetailFragment extends ViewPagerFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout pageContainer;

    private String videoId;
    private String coverPath;
    private String videoName;
    private String ruleId;
    private String ruleName;
    private String ruleSex;
    private CombineListForVideoDetailAdapter adapter;
    /**
     * Tab position, passed back to the host activity together with the total row count.
     */
    private int index;

    //更多的弹窗
    private int operatePosition;

    //弹窗播放
    private String previewUrl;
    /**
     * Set by onItemClick so that a subtitle reply arriving later in messageHandler knows which row
     * and URL to preview.
     */
    private int selectedPosition;


    /**
     * Page sent as pageno; page 1 replaces the list when its reply arrives, while any other page
     * is appended.
     */
    private int pageNo = 1;

    /**
     * Rows given through setPendingList before the first visible show; when set, that show uses
     * them and makes no request.
     */
    private List pendingList;

    /**
     * Cleared on the first visible show so the initial load runs once; later shows keep the list
     * as it is.
     */
    private boolean isFirstLoad = true;

    /**
     * Created by showLoading and set back to null by hideLoading, so null means no loading view is
     * attached.
     */
    private PageLoadingView loadingView;

    /**
     * Puts every value into the arguments bundle, which Android keeps when it recreates the
     * fragment; onCreate copies them back into the fields.
     */
    public static CombineListFromVideoDetailFragment newInstance(String videoId, String ruleId, String ruleName, String ruleSex, String videoName, String coverPath, int index) {
        CombineListFromVideoDetailFragment fragment = new CombineListFromVideoDetailFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreate.
        bundle.putString("videoId", videoId);
        bundle.putString("videoName", videoName);
        bundle.putString("coverPath", coverPath);
        bundle.putString("ruleId", ruleId);
        bundle.putString("ruleName", ruleName);
        bundle.putString("ruleSex", ruleSex);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the string fields stay null and index stays 0.
        if (getArguments() != null) {
            videoId = getArguments().getString("videoId");
            coverPath = getArguments().getString("coverPath");
            videoName = getArguments().getString("videoName");
            ruleName = getArguments().getString("ruleName");
            ruleSex = getArguments().getString("ruleSex");
            ruleId = getArguments().getString("ruleId");
            index = getArguments().getInt("index");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused while not null, so views are looked up
        // and listeners set once.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_combine_list_from_video_detail, container, false);
            initView(rootView);
            setListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any loading view that is still attached to the container.
        hideLoading();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        // Only the first visible show loads, so tabs that are never opened make no request.
        if (isFirstLoad && isVisible) {
            isFirstLoad = false;
            showLoading();

            // pageNo is still 1 here, so a request made on this path loads the first page.
            if (pendingList != null) {
                setupList(pendingList);
                updateLoadState(pendingList.size());
            } else {
                requestSponsors();
            }
        }

    }

    public void setPendingList(List data) {
        pendingList = data;
    }

    /**
     * Builds a popup player for the row at index; each user field is read from the row map, and a
     * missing key becomes an empty string.
     */
    private void showPreview(String url, String title, int index, List<DubEntity> data) {

        if (adapter == null || getContext() == null) return;

        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(index);

        String userBeDubId = item.get("userId") == null ? "" : item.get("userId").toString();
        String loginUserId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();

        String joinId = item.get("joinId") == null ? "" : item.get("joinId").toString();

        String sex = item.get("signature") == null ? "" : item.get("signature").toString();
        String name = item.get("userName") == null ? "" : item.get("userName").toString();
        String userImage = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String levelIcon = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
        String rankName = item.get("remark") == null ? "" : item.get("remark").toString();

        PreviewUserInfo userInfo = new PreviewUserInfo(loginUserId, userImage, name, levelIcon, sex, rankName);

        VideoPreviewView videoPreview = new VideoPreviewView(getContext(), url, title, userInfo);

        // The dub button is hidden when the row belongs to the logged-in user or already has a
        // joinId, and shown otherwise; pressing it calls startDub for the same row.
        if (!TextUtils.isEmpty(loginUserId) && loginUserId.equals(userBeDubId)) {
            videoPreview.setBtnViewVisibility(View.GONE);
        } else {
            //未配音的，显示配音按钮
            if (TextUtils.isEmpty(joinId)) {
                videoPreview.setBtnViewVisibility(View.VISIBLE);
            } else {
                videoPreview.setBtnViewVisibility(View.GONE);
            }

        }
        videoPreview.initPlayView();
        videoPreview.setListener(() -> startDub(index));

        // With data null the video plays without subtitles; otherwise each DubEntity becomes a
        // DiySubTitle holding its begin time, end time and text.
        if (data == null) {
            videoPreview.startPreview(recyclerView);
        } else {

            List<DiySubTitle> titleList = new ArrayList<>();

            for (DubEntity dubEntity : data) {
                DiySubTitle diySubTitle = new DiySubTitle(dubEntity.getBeginTime(),
                        dubEntity.getEndTime(), dubEntity.getSubTitleContent());
                titleList.add(diySubTitle);
            }

            videoPreview.startPreview(recyclerView, titleList);
        }

    }

    //显示Loading
    private void showLoading() {

        // Without a context no loading view can be built, so nothing is shown.
        if (getContext() == null) return;

        // The loading view is created and added to pageContainer on the first call; later calls
        // restart the existing one.
        if (loadingView == null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            pageContainer.addView(loadingView);
        } else {
            loadingView.startLoading();
        }

    }

    //隐藏Loading
    private void hideLoading() {
        // Does nothing when no loading view exists or the layout was never inflated, so every path
        // that ends a load can call it.
        if (loadingView == null || pageContainer == null) return;
        FrameLayout layout = pageContainer;
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        layout.removeView(loadingView);
        loadingView.stopLoading();
        loadingView = null;
    }
    private void showLoginPopup() {
        new LoginPopupWindow(getActivity()).show(recyclerView);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refresh);
        pageContainer = view.findViewById(R.id.fl_parent);
    }

    /**
     * The menu callback receives only the chosen item, so the row is kept in operatePosition for
     * shareToTarget to read.
     */
    private void showShareMenu(int position) {
        operatePosition = position;
        OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
        operatePopupWindow.setTitle("分享到");
        operatePopupWindow.setOperateListener(this::handleOperateItem);
        operatePopupWindow.show(recyclerView);
    }

    private void handleOperateItem(OperateItem item) {
        // The id of the chosen menu item selects the share branch in shareToTarget.
        shareToTarget(item.getId());
    }


    private void setListeners() {

        //刷新布局事件监听
        refreshLayout.setOnRefreshListener(new f_2() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                pageNo = 1;
                requestSponsors();
            }

            // With 30 rows shown the next page is 30 / 15 + 1 = 3; with 20 rows integer division
            // gives 20 / 15 + 1 = 2, so the partly filled page is requested again.
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The next page follows the rows already shown, so a page that did not arrive is asked for again.
                pageNo = adapter == null ? pageNo + 1 : adapter.getData().size() / 15 + 1;
                requestSponsors();
            }

        });
    }

    //弹窗播放视频
    private void onItemClick(String url, String videoName, int position) {

        previewUrl = url;
        selectedPosition = position;

        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
        String subType = item.get("subTitleType") == null ? "0" : item.get("subTitleType").toString();
        String inforId = item.get("infoId") == null ? "" : item.get("infoId").toString();

        // A subTitleType of "0", or none at all, means no subtitles and the preview opens at once,
        // as it also does when there is no infoId; otherwise the subtitles are requested and
        // messageHandler case 2 opens the preview.
        if ("0".equals(subType)) {
            //无字幕
            showPreview(previewUrl, this.videoName, selectedPosition, null);
        } else {

            if (TextUtils.isEmpty(inforId)) {
                showPreview(previewUrl, this.videoName, selectedPosition, null);
            } else {
                ActionRequests.requestDubInfo(messageHandler, inforId, 2);
            }
        }

    }

    /**
     * Opens DubActivity for the row's sponsorId with dubType 3. The activity is started directly
     * when applyRecordAudioPower returns true, and also from the callback's onGranted; onDenied
     * shows the permission dialog instead.
     */
    private void startDub(int index) {

        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(index);
        String noBeDubId = item.get("sponsorId") == null ? "" : item.get("sponsorId").toString();

        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", noBeDubId);
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(getContext(), bundle);
        if (GeneralUtils.applyRecordAudioPower(getContext(), getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                getContext().startActivity(intent);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(getContext(), getResources().getString(R.string.apply_record_permission_desc));
            }
        })) {
            getContext().startActivity(intent);
        }

    }

    /**
     * Sorts replies by msg.what: 1 carries a page of rows, 2 the subtitle list asked for in
     * onItemClick, 0 a network error, and -1 a failed request whose arg1 is passed with the
     * loading view to NetRequestFailManager.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleResponse(msg.obj.toString());
                    break;
                case 2:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
                        List dubList = response.getList();
                        if (dubList == null || dubList.isEmpty()) {
                            //无字幕
                            showPreview(previewUrl, videoName, selectedPosition, null);
                        } else {

                            // getList returns an untyped list, so its items are written to JSON
                            // and read back through a TypeToken to get DubEntity objects.
                            Gson gson = new Gson();

                            String json = gson.toJson(dubList);
                            List<DubEntity> list = gson.fromJson(json, new TypeToken<List<DubEntity>>() {
                            }.getType());

                            showPreview(previewUrl, videoName, selectedPosition, list);
                        }

                    } else if (ApiResponse.CODE_NO_PERMISSION.equals(response.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                    } else {
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;
            }

        }
    };


    /**
     * Asks for one page of rows for this video and rule, with the reply arriving as what 1. The
     * page size of 15 set here must match the 15 used in onLoadMore and updateLoadState.
     */
    private void requestSponsors() {
        try {

            ApiResponse response = new ApiResponse();
            response.addParam("token", SettingUtil.getUserToken());
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            response.addParam("ruleId", ruleId);
            response.addParam("videoId", videoId);
            response.addIntParam("pageno", pageNo);
            response.addIntParam("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(response.getParams(), "https://api.dubapp.example/api/app/v1/vshowJoin/selectDubSponsorByVideoId", messageHandler, 1, pageNo == 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call builds the adapter, connects the row share and play callbacks to
     * showShareMenu and onItemClick, and sets up the RecyclerView with 8dp spacing; later calls
     * replace the adapter's data. In both cases the refresh and empty state then follow the list
     * size.
     */
    private void setupList(List list) {
        if (adapter == null) {

            adapter = new CombineListForVideoDetailAdapter(getContext(), list, videoId);

            adapter.setShareListener(this::showShareMenu);
            adapter.setPlayListener(this::onItemClick);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setmData(list);
        }
        updateLoadState(list.size());

    }

    /**
     * Returns when the fragment is detached; on success a missing list is treated as an empty one.
     */
    private void handleResponse(String result) {
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(result);
        List rows;
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {

            if (response.getList() == null) {
                rows = new ArrayList();
            } else
                rows = response.getList();

            // rowsall is the total across all pages, not the size of this page.
            int totalNumber = (int) response.getValue("rowsall");

            // Page 1 replaces the list and retitles the host tab; later pages are appended to the
            // adapter's rows.
            if (pageNo == 1) {
                setupList(rows);
                // The tab is retitled only when the host is CombineListFormVideoDetailActivity.
                if (getContext() instanceof CombineListFormVideoDetailActivity) {
                    ((CombineListFormVideoDetailActivity) getContext()).updateTabTitle(index, totalNumber);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(rows);
                }
                updateLoadState(rows.size());
            }
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            hideLoading();
        } else {
            ToastUtil.showLongToast(response.getMessage());
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            hideLoading();
        }
    }

    /**
     * A page of 15 or more rows turns on manual and automatic load-more; a shorter page turns both
     * off and shows the adapter's bottom view. For example 15 rows keeps loading on, while 14 ends
     * it.
     */
    private void updateLoadState(int size) {

        if (refreshLayout != null) {
            refreshLayout.s();
            refreshLayout.r();
            refreshLayout.setEnableLoadmore(size >= 15);
            refreshLayout.setAutoLoadMore(size >= 15);
        }

        if (adapter != null) {
            adapter.showBottomView(size < 15);
        }

        // An empty page turns the loading view, if one is present, into the empty notice; any
        // other size removes it.
        if (size == 0) {
            if (loadingView != null)
                loadingView.showNoContentView(true, -1, "暂无待合配数据!");
        } else {
            hideLoading();
        }

    }

    /**
     * Type 1 passes the share message to FansSelectActivity and type 2 to ShareChooseListActivity;
     * other ids do nothing. Both need a logged-in user, and without one the login popup opens.
     */
    private void shareToTarget(int type) {

        if (adapter == null || getActivity() == null) return;

        if (type == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> item = (Map<String, Object>) adapter.getDataForPosition(operatePosition);
                if (item != null) {
                    // The message is built from this map alone, so the video and rule details are
                    // added to the row first.
                    item.put("videoId", videoId);
                    item.put("videoName", videoName);//当前视频的名称
                    item.put("coverPath", coverPath);//视频的cover图片
                    item.put("ruleName", ruleName);//配音规则名称
                    item.put("ruleSex", ruleSex);//配音规则性别/角色
                    String content = TIMSendMessageUtils.getShareDubJoinMessage(item);
                    FansSelectActivity.startShare(getContext(), "选择分享", true, content, false, "");
                }
            } else {
                showLoginPopup();
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> item = (Map<String, Object>) adapter.getDataForPosition(operatePosition);
                if (item != null) {
                    // Same fields as in the type 1 branch, so both targets receive the same
                    // message.
                    item.put("videoId", videoId);
                    item.put("videoName", videoName);//当前视频的名称
                    item.put("coverPath", coverPath);//视频的cover图片
                    item.put("ruleName", ruleName);//配音规则名称
                    item.put("ruleSex", ruleSex);//配音规则性别/角色
                    String content = TIMSendMessageUtils.getShareDubJoinMessage(item);
                    startActivity(ShareChooseListActivity.createShareIntent(getContext(), true, content));
                }
            } else {
                showLoginPopup();
            }
        }
    }
}
