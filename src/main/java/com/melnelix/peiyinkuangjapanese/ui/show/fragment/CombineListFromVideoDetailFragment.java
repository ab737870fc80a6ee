/*
 * Shows, inside a pager page, the dub sponsorships for one video and rule in a RecyclerView with
 * pull-to-refresh and load-more, fetched one page at a time from a server. Server replies come
 * back to a Handler, which sends the list reply to setData and the subtitle reply to
 * showDubbingPreview. setData and setRefresh then decide whether rows are replaced or appended,
 * whether more pages can be loaded, and when the loading view is removed. The first load waits
 * until the page is first visible, and uses a list given through setDataList instead of a request
 * when one was set. From each row a user can share the sponsorship to fans or chats, or open a
 * video preview whose button starts a dubbing screen once record-audio permission is granted.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.CombineListFormVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CombineListForVideoDetailAdapter;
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

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CombineListFromVideoDetailFragment extends ViewPagerFragment {


    /**
     * Bundle keys shared by newInstance and onCreate; the other argument keys are written inline
     * and must match in both places.
     */
    private static final String VIDEO_ID = "videoId";
    private static final String RULE_ID = "ruleId";

    /**
     * Message codes passed to the request helpers so the handler can tell a list reply from a
     * subtitle reply; they must differ from each other and from the -1 and 0 codes the handler
     * also handles.
     */
    private static final int SELECT_DUB_SPRONSOR = 1;
    private static final int SELECT_SUB_TITLES = 2;
    /**
     * Page size sent as pagerows, and also the threshold: a page with fewer rows than this is
     * treated as the end of the list.
     */
    private static final int PAGE_ROWS = 15;


    private FrameLayout fl_parent;
    private PageLoadingView loadingView;

    private String videoId;
    private String videoPath;
    private String coverPath;
    private String videoName;
    private String ruleId;

    private String ruleName;
    private String ruleSex;
    /**
     * This page's position in the host, from the "index" argument; it is passed back when the host
     * title is updated, and is separate from the share index field.
     */
    private int pageIndex;
    /**
     * 1-based page number sent as pageno; the value 1 makes setData replace the list rather than
     * extend it.
     */
    private int currPage = 1;

    /**
     * Guards the first-visible load so it runs once per fragment instance.
     */
    private boolean isFirst = true;

    private RecyclerView rcv;
    private CombineListForVideoDetailAdapter adapter;
    private TwinklingRefreshLayout refresh;

    // 配音预览的位置
    private int position;
    // 合作分享的位置
    private int index;

    /**
     * No Looper is passed, so messages are handled on the looper of the thread that constructs the
     * fragment, and every branch below updates views from there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_DUB_SPRONSOR:
                    setData(msg.obj.toString());
                    break;

                case SELECT_SUB_TITLES:
                    // The subtitle reply uses the videoPath and position fields saved when the
                    // preview was asked for, so a second tap before the reply arrives makes it
                    // preview the later row.
                    JsonStore store = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store.getRtCode())){
                        List list = store.getOutList();
                        // A reply with no subtitle rows still opens the preview, only without
                        // subtitles.
                        if (list == null || list.isEmpty()){
                            showDubbingPreview(videoPath,videoName,position,null);
                            return;
                        }
                        Gson gson = new Gson();
                        // Round-trips the untyped list through JSON so its entries become
                        // DubEntity objects.
                        List<DubEntity> dubEntityList = gson.fromJson(gson.toJson(list), new TypeToken<List<DubEntity>>() {
                        }.getType());
                        showDubbingPreview(videoPath,videoName,position,dubEntityList);
                    }else if (JsonStore.code0003.equals(store.getRtCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                    } else {
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;

                // Failure codes: -1 ends a pull-to-refresh and lets NetRequestFailManager update
                // the loading view using the code in arg1; 0 ends a load-more and only shows a
                // toast.
                case -1:
                    if (refresh != null) {
                        refresh.finishRefreshing();
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (refresh != null) {
                        refresh.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    /**
     * Arguments go into a Bundle so they are restored if the fragment is recreated; index is read
     * back as pageIndex in onCreate.
     */
    public static CombineListFromVideoDetailFragment newInstance(String videoId, String ruleId, String ruleName, String ruleSex, String videoName, String coverPath, int index) {
        CombineListFromVideoDetailFragment fragment = new CombineListFromVideoDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(VIDEO_ID, videoId);
        arguments.putString("videoName", videoName);
        arguments.putString("coverPath", coverPath);
        arguments.putString(RULE_ID, ruleId);
        arguments.putString("ruleName", ruleName);
        arguments.putString("ruleSex", ruleSex);
        arguments.putInt("index", index);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoId = getArguments().getString(VIDEO_ID);
            coverPath = getArguments().getString("coverPath");
            videoName = getArguments().getString("videoName");
            ruleName = getArguments().getString("ruleName");
            ruleSex = getArguments().getString("ruleSex");
            ruleId = getArguments().getString(RULE_ID);
            pageIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so when the pager asks for the view again the
        // same one is returned and views and listeners are not bound twice.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_combine_list_from_video_detail, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }

    @Override
    protected void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
        // The first load runs only the first time the page becomes visible; later visibility
        // changes do nothing here. Example: a 20-row list from setDataList is shown at once with
        // load-more on; with no list, a request for page currPage, which is 1 at that point, is
        // sent.
        if (isFirst && visible) {
            isFirst = false;
            starPageLoading();
            if (dataList != null) {
                setAdapter(dataList);
                setRefresh(dataList.size());
            } else {
                sendRequest();
            }

        }
    }

    private void initView(View rootView) {
        this.rcv = rootView.findViewById(R.id.rcv);
        this.refresh = rootView.findViewById(R.id.refresh);
        this.fl_parent = rootView.findViewById(R.id.fl_parent);
    }

    /**
     * Builds the list request for currPage; the boolean argument is true only for page 1, and the
     * reply reaches the handler as SELECT_DUB_SPRONSOR.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("ruleId", ruleId);
            store.putPojo("videoId", videoId);
            store.putPageValue("pageno", currPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(),
                    "https://api.dubapp.example/api/app/v1/vshowJoin/selectDubSponsorByVideoId", handler, SELECT_DUB_SPRONSOR, currPage == 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter, wires its share and preview callbacks and sets up the
     * RecyclerView, so the spacing decoration is added once; later calls only swap the data.
     * Either way setRefresh then runs with the new row count.
     */
    private void setAdapter(List dataList) {
        if (adapter == null) {
            adapter = new CombineListForVideoDetailAdapter(getContext(), dataList,videoId);
            // The tapped row index is stored in the field because shareDubAssign runs later, when
            // a popup tab is chosen, and needs to know which row to share.
            adapter.setShareListener(index -> {
                this.index = index;
                OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
                operatePopupWindow.setTitle("分享到");
                operatePopupWindow.setOperateListener(tab -> {
                    shareDubAssign(tab.getId());
                });
                operatePopupWindow.show(rcv);
            });
            // Subtitles are fetched only when subTitleType is not "0" and the row has an infoId.
            // For example, a missing subTitleType counts as "0", and type "1" with an empty infoId
            // also opens the preview at once without subtitles.
            adapter.setDubbingPreView((url,name,pos) -> {
                videoPath = url;
                position = pos;
                Map map = (Map) adapter.getData().get(position);
                String subtitle = map.get("subTitleType") == null ? "0" : map.get("subTitleType").toString();
                String subTitleId = map.get("infoId") == null ? "" : map.get("infoId").toString();
                if ("0".equals(subtitle)){
                    showDubbingPreview(videoPath,videoName,position,null);
                }else {
                    if (TextUtils.isEmpty(subTitleId)){
                        showDubbingPreview(videoPath,videoName,position,null);
                    }else {
                        DubRequests.requestSubtitles(handler,subTitleId,SELECT_SUB_TITLES);
                    }
                }
            });
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(getContext()));
            rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
            rcv.setAdapter(adapter);
        } else {
            adapter.setmData(dataList);
        }
        setRefresh(dataList.size());
    }

    private void setListener() {
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // currPage follows the rows already shown, so a page that did not arrive is asked
                // for again; setData reads it to choose between replacing and appending.
                currPage = adapter == null ? currPage + 1 : adapter.getData().size() / PAGE_ROWS + 1;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                //请求网络刷新
                currPage = 1;
                // Resetting to page 1 makes setData replace the list and update the host title.
                sendRequest();
            }
        });

    }

    /**
     * Handles the list reply; nothing is done once the fragment has no context, since the reply
     * can arrive after it was detached.
     */
    private void setData(String data) {
        if (getContext() == null) {
            return;
        }
        JsonStore store = new JsonStore(data);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List list = (store.getOutList() == null) ? new ArrayList() : store.getOutList();
            // Total row count from the reply's page values; it is shown in the host activity's
            // title for page 1 only.
            int rowsall = (Integer) store.getPageValue("rowsall");
            if (currPage == 1) {
                setAdapter(list);
                if (getContext() instanceof CombineListFormVideoDetailActivity){
                    ((CombineListFormVideoDetailActivity) getContext()).updateTitle(pageIndex,rowsall);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
                // Here the count is this page's size, so a short last page, e.g. 6 rows of 15,
                // turns load-more off and shows the bottom view.
                setRefresh(list.size());
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            new LoginPopupWindow(getContext()).show(rcv);
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            stopPageLoading();
        } else {
            ToastUtil.showLongToast(store.getRtNote());
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            stopPageLoading();
        }
    }

    /**
     * Ends both spinners and sets load-more from size: 15 or more rows keep load-more and auto
     * load-more on; fewer, e.g. 9, turn them off and show the adapter's bottom view. Zero rows
     * keep the loading view and switch it to the no-content message; any other count removes it.
     */
    private void setRefresh(int size) {
        if (refresh != null) {
            refresh.finishRefreshing();
            refresh.finishLoadmore();
            refresh.setEnableLoadmore(size >= PAGE_ROWS);
            refresh.setAutoLoadMore(size >= PAGE_ROWS);
        }
        if (adapter != null) {
            adapter.showBottomView(size < PAGE_ROWS);
        }
        if (size == 0) {
            if (loadingView != null) {
                loadingView.showNoContentView(true, -1, "暂无待合配数据!");
            }
        } else {
            stopPageLoading();
        }
    }


    /**
     * The parameter is the tab id from the share popup, not the preview position field: tab 1
     * opens FansSelectActivity, tab 2 ShareChooseListActivity, any other id does nothing. Both
     * need a signed-in user id, otherwise the login popup shows, and both add the video and rule
     * fields to the row map at the index field before building the share message.
     */
    private void shareDubAssign(int position) {
        if (adapter == null || getActivity() == null) {
            return;
        }
        if (position == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> map = adapter.getDataForPosition(index);
                if (map != null) {
                    map.put("videoId", videoId);
                    map.put("videoName", videoName);
                    map.put("coverPath", coverPath);
                    map.put("ruleName", ruleName);
                    map.put("ruleSex", ruleSex);
                    FansSelectActivity.start(getContext(), "选择分享",
                            true,
                            TIMSendMessageUtils.getShareDubJoinMessage(map),
                            false, "");
                }
            } else {
                toLogin();
            }
        } else if (position == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> map = adapter.getDataForPosition(index);
                if (map != null) {
                    map.put("videoId", videoId);
                    map.put("videoName", videoName);
                    map.put("coverPath", coverPath);
                    map.put("ruleName", ruleName);
                    map.put("ruleSex", ruleSex);
                    Intent intent = ShareChooseListActivity.createShareIntent(getContext(), true,
                            TIMSendMessageUtils.getShareDubJoinMessage(map));
                    startActivity(intent);
                }
            } else {
                toLogin();
            }
        }
    }

    //跳转到合作配音配音预览
    private void showDubbingPreview(String videoPath, String videoName,int position,List<DubEntity> dubEntityList) {
        // Can be reached from the handler after the fragment is detached or before an adapter
        // exists, so both are checked.
        if (adapter == null || getContext() == null) {
            return;
        }
        Map map = (Map) adapter.getData().get(position);
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();

        // The signed-in user's id goes into PreviewUserInfo; the row's own userId is used only to
        // decide the button.
        String myUserId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();

        String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String headPic = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelPic = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String remark = map.get("remark") == null ? "" : map.get("remark").toString();

        PreviewUserInfo previewUserInfo = new PreviewUserInfo(myUserId, headPic, userName, levelPic, signature, remark);
        VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(), videoPath, videoName, previewUserInfo);
        // The button is hidden on the user's own row; on other rows it shows only when the row has
        // no joinId.
        if (!TextUtils.isEmpty(myUserId) && myUserId.equals(userId)){
            videoPreviewView.setBtnViewVisibility(View.GONE);
        }else {
            if (TextUtils.isEmpty(joinId)) {
                videoPreviewView.setBtnViewVisibility(View.VISIBLE);
            } else {
                videoPreviewView.setBtnViewVisibility(View.GONE);
            }
        }

        videoPreviewView.initPlayView();
        // The button reads the row again at the saved position and starts DubActivity with dubType
        // 3 and that row's sponsorId.
        videoPreviewView.setListener(() -> {

            Map map1 = (Map) adapter.getData().get(position);
            String sponsorId = map1.get("sponsorId") == null ? "" : map1.get("sponsorId").toString();
            Bundle bundle = new Bundle();
            bundle.putString("videoId", videoId);
            bundle.putString("sponsorId", sponsorId);
            bundle.putInt("dubType", 3);

            Intent intent = DubActivity.getJumpIntent(getContext(), bundle);
            // When applyRecordAudioPower returns true the screen starts here; otherwise the
            // callback starts it from onGranted, and onDenied shows a dialog with the same
            // permission text.
            if (GeneralUtils.applyRecordAudioPower(getContext(), getResources().getString(R.string.apply_record_permission_desc),
                    new PermissionUtils.SimpleCallback() {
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
        });
        // Each DubEntity becomes a DiySubTitle with its begin time, end time and text, in list
        // order; a null list gives a preview without subtitles.
        if (dubEntityList != null){
            List<DiySubTitle> diySubTitleList = new ArrayList<>();
            for (DubEntity entity : dubEntityList){
                diySubTitleList.add(new DiySubTitle(entity.getBeginTime(),entity.getEndTime(),entity.getSubTitleContent()));
            }
            videoPreviewView.startPreview(rcv,diySubTitleList);
        }else {
            videoPreviewView.startPreview(rcv);
        }
    }

    /**
     * Creates the loading view the first time and adds it to fl_parent; if one already exists it
     * is only restarted, so at most one is added.
     */
    private void starPageLoading() {
        if (getContext() == null) {
            return;
        }

        if (loadingView == null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            fl_parent.addView(loadingView);
        } else {
            loadingView.startLoading();
        }
    }

    private void stopPageLoading() {
        // fl_parent is kept from initView, so this still works in onDestroy, after the view is gone.
        if (loadingView != null && fl_parent != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            // Clearing the field lets the next starPageLoading build and add a new view.
            loadingView = null;
        }
    }

    private void toLogin() {
        new LoginPopupWindow(getActivity()).show(rcv);
    }

    /**
     * List handed in by the host; when set before the page is first shown, it is used instead of
     * the first request.
     */
    private List dataList;

    /**
     * Takes effect only if called before the page first becomes visible, since dataList is read
     * only in that first visibility change.
     */
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

}
