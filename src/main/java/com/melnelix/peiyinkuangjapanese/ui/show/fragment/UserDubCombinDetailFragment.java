/*
 * Shows the detail page of one joint dubbing sponsorship: a header with the cover, video name,
 * remark and creator profile, then a paged list whose first row is the creator's own entry
 * followed by the joiners' rows, then a footer with delete and dub-yourself actions. Every network
 * reply arrives as a Message on the shared handler, which routes it by message code to a parser.
 * The detail reply fills the header and list and sets fields such as videoName, infoId,
 * subTitleType, joinId and isJoin, which the preview and generate flows read later. Previewing a
 * row may first fetch subtitles. The preview button or a row button opens a remark dialog that
 * posts the generate request, and a successful generate reloads page 1.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.NoResourcesActivity;
import com.melnelix.peiyinkuangjapanese.base.event.RemoveCombineEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnDubbingPreView;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubCombinDetailAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 合配详情
 */
public class UserDubCombinDetailFragment extends BaseFragment {

    /**
     * 每页的行数
     */
    private static final int PAGE_ROWS=8;

    /**
     * Message codes for replies routed through handler; the handler also handles codes 0 and -1,
     * which this class never sends itself.
     */
    private static final int SELECT_DUB_JOIN_INFO=1;
    private static final int GENERATE_DUB_PRODUCT =2;
    private static final int SELECT_SUB_TITLES =3;
    /**
     * 废弃合配
     */
    private static final int CLOSE_DUB_SPONSOR =6;



    private View rootView;
    private View headerView;
    private View fl_head;
    /**
     * Sponsorship id from the fragment arguments; without it onCreateView returns no view, and it
     * is sent with every detail, generate and delete request.
     */
    private String sponsorId;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private SelectableRoundedImageView iv_photo;
    private TextView tv_video_name,tv_remark,tv_desc,tv_join_count, tv_user_name,tv_user_sign;
    private SelectableRoundedImageView iv_head_pic;
    private ImageView iv_level;
    private PageLoadingView loadingView;
    /**
     * Path and list index of the row being previewed, saved so that the subtitle reply, which
     * carries only the subtitle list, can reopen the same preview.
     */
    private String videoPath;
    private int position;
    /**
     * Subtitle source id from the latest detail reply; an empty value skips the subtitle request.
     */
    private String infoId;
    private String videoName;
    private UserDubCombinDetailAdapter adapter;
    /**
     * Top-level fields of the latest detail reply, refilled on each success and passed to the
     * share message builders.
     */
    private Map<String,Object> dataMap;
    /**
     * Set true in settleData when the creator differs from the current user, and nothing here sets
     * it back to false; it picks the joiner or creator rules for preview buttons, header text and
     * the joinId fallback.
     */
    private boolean isJoin;
    /**
     * joinId from the latest detail reply, replaced by the first row's joinId when a page has
     * rows.
     */
    private String joinId;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment and handles each reply there, one at a time.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GENERATE_DUB_PRODUCT:
                    dealWithDubProduct(msg.obj.toString());
                    break;
                case SELECT_DUB_JOIN_INFO:
                    setDubCombineListData(msg.obj.toString());
                    break;
                case SELECT_SUB_TITLES:
                    // Subtitle reply: an empty or missing list still opens the preview, just
                    // without subtitles.
                    JsonStore store = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        List list = store.getOutList();
                        if (list==null||list.isEmpty()){
                            showDubbingPreview(videoPath,videoName,position,null);
                        }else {
                            Gson gson=new Gson();
                            // Round-trips the generic maps through JSON so Gson can map them onto
                            // DubEntity fields.
                            List<DubEntity> outList=gson.fromJson(gson.toJson(list),new TypeToken<List<DubEntity>>(){}.getType());
                            showDubbingPreview(videoPath,videoName,position,outList);
                        }
                    }else if (JsonStore.code0003.equals(store.getRtCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                    } else {
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;
                case CLOSE_DUB_SPONSOR:
                    // The server note is shown for success and failure alike; only success
                    // announces the removal through the event and closes the host activity.
                    JsonStore jsonStore=new JsonStore(msg.obj.toString());
                    ToastUtil.showLongToast(jsonStore.getRtNote());
                    if (JsonStore.code0000.equals(jsonStore.getRtCode())){
                        EventBus.getDefault().post(new RemoveCombineEvent(sponsorId));
                        getActivity().finish();
                    }
                    break;
                // Code 0 shows a network toast only when it carries a payload.
                case 0:
                    if (msg.obj!=null){
                        ToastUtil.show(getActivity(), R.string.network_error);
                    }
                    break;
                // Code -1 ends any load-more spinner, lets NetRequestFailManager update the
                // loading view with arg1, and steps the page back so a retry requests the same
                // page; page 1 is never lowered.
                case -1:
                    refreshLayout.finishLoadmore();
                    new NetRequestFailManager(loadingView,msg.arg1);
                    if (currentPage>1){
                        currentPage--;
                    }
                    break;
            }
        }
    };
    /**
     * Starts empty rather than "0", so before a detail reply a preview still checks infoId instead
     * of skipping subtitles outright.
     */
    private String subTitleType="";
    private List<Map<String,Object>> dataList;
    /**
     * 1-based page number; it is raised before a load-more request and lowered again when that
     * request fails.
     */
    private int currentPage=1;
    /**
     * Creator's userId from the latest detail reply; the header click and the dub-yourself button
     * depend on it.
     */
    private String createId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments may be absent; sponsorId then stays null and the fragment shows nothing.
        if (getArguments()!=null){
            sponsorId=getArguments().getString("sponsorId");
        }
        if (TextUtils.isEmpty(sponsorId)){
            return null;
        }
        rootView=inflater.inflate(R.layout.fragment_user_dub_combin,null);
        setView();
        // A non-empty data argument is treated as an already fetched detail reply and fed through
        // the handler like a network response, so no request is sent. sendToTarget queues it, so
        // it is parsed after this method has returned the view.
        String data=getArguments().getString("data");
        if (TextUtils.isEmpty(data)){
            sendSearchDubCombinList();
        }else {
            handler.obtainMessage(SELECT_DUB_JOIN_INFO,data).sendToTarget();
        }
        return rootView;
    }

    /**
     * @overview 请求合成作品
     */
    private void sendDubProduct(String joinId,String remark){
        // Without a token the call returns silently, with no toast or login prompt.
        String userToken = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)){
            return;
        }
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", userToken);
            store.putPojo("sponsorId",sponsorId);
            store.putPojo("remark",remark);
            // When the viewer is a joiner and no joinId argument is given, the joinId from the
            // latest detail response is sent instead.
            if (isJoin){
                store.putPojo("joinId",TextUtils.isEmpty(joinId)?this.joinId:joinId);
            }else {
                store.putPojo("joinId", joinId);
            }
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            ToastUtil.show("正在请求合成作品...");
            // The reply comes back on handler as GENERATE_DUB_PRODUCT and is parsed by
            // dealWithDubProduct; an exception while building the request is only printed.
            HttpUtil.sendPostEncode(store.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/generateDubProduct",
                    handler, GENERATE_DUB_PRODUCT, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealWithDubProduct(String responseBody) {
        JsonStore store = new JsonStore(responseBody);
        // A success reply without dubId does nothing. With one, a dialog offers to open the new
        // work, and the list reloads from page 1 so the row states reflect it.
        if (JsonStore.code0000.equals(store.getRtCode())){
            if (store.getPojoValue("dubId")!=null){
                showToastDialog("","恭喜您,合成成功!","查看作品","好的",store.getPojoValue("dubId").toString());
                currentPage=1;
                sendSearchDubCombinList();
            }
        }else if (JsonStore.code0003.equals(store.getRtCode())){
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(rcv);
        }else {
            ToastUtil.show("合成失败，请稍候重试~");
        }
    }

    /**
     * @overview 查询合配详情
     */
    private void sendSearchDubCombinList(){
        String userToken = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)){
            return;
        }
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", userToken);
            store.putPojo("sponsorId",sponsorId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // pageno is currentPage as it stands, so callers set or step currentPage before
            // calling; PAGE_ROWS asks for 8 rows per page.
            store.putPageValue("pageno",currentPage);
            store.putPageValue("pagerows",PAGE_ROWS);
            // The reply reaches the handler as SELECT_DUB_JOIN_INFO and is parsed by
            // setDubCombineListData.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/selectDubJoinInfo",
                    handler, SELECT_DUB_JOIN_INFO, true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        // Builds the adapter only on the first call. Later page-1 replies reuse it and only swap
        // its data, so the listeners and setJoin are applied once, with isJoin already set by
        // settleData.
        if (adapter==null){
            ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter=new UserDubCombinDetailAdapter(getActivity(),dataList);
            adapter.setDubbingPreView(new OnDubbingPreView() {
                @Override
                public void onPreView(String videoPath, String videoName, int position) {
                    UserDubCombinDetailFragment.this.videoPath=videoPath;
                    UserDubCombinDetailFragment.this.position=position;
                    // subTitleType "0" opens the preview at once without subtitles. Other values
                    // request subtitles when infoId is set, and the SELECT_SUB_TITLES reply then
                    // opens the preview with the saved path and position.
                    if ("0".equals(subTitleType)) {
                        showDubbingPreview(videoPath,UserDubCombinDetailFragment.this.videoName,position,null);
                    }else {
                        if (TextUtils.isEmpty(infoId)) {
                            showDubbingPreview(videoPath,UserDubCombinDetailFragment.this.videoName,position,null);
                        } else {
                            DubRequests.requestSubtitles(handler, infoId, SELECT_SUB_TITLES);
                        }
                    }
                }
            });
            adapter.setClickListener(new OnBtnClickListener() {
                @Override
                public void onClick(String joinId) {
                    // Row buttons go straight to the remark dialog with that row's joinId.
                    showCustomDialog("","给你的作品来一句个性介绍吧：","确定","再考虑一下",joinId);
                }
            });
            adapter.setJoin(isJoin);
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
            rcv.setAdapter(adapter);
        }
    }

    /**
     * Opens a video preview over rcv for the row at position in dataList and decides whether its
     * bottom button shows and with which label. As a joiner, only the viewer's own row may show
     * "生成作品", and not when its dubStatus is "2". As creator, the viewer's own row never shows it,
     * and other rows show "合成作品" unless sponsorStatus is "1". For example, a creator previewing a
     * joiner row with sponsorStatus "0" sees the button, but not when that value is "1".
     */
    private void showDubbingPreview(String videoPath, String videoName, final int position, List<DubEntity> subTitles) {
        VideoPreviewView videoView = new VideoPreviewView(getActivity(), videoPath, videoName);
        // position must be a valid index into dataList, whose index 0 is the creator row added by
        // settleData.
        Map<String, Object> map = dataList.get(position);
        String userId = map.get("userId")==null?"":map.get("userId").toString();
        String dubStatus = map.get("dubStatus")==null?"":map.get("dubStatus").toString();
        String sponsorStatus = map.get("sponsorStatus")==null?"":map.get("sponsorStatus").toString();
        String locUserId=SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
        if (isJoin) {
            if (!TextUtils.isEmpty(userId)&&locUserId.equals(userId)){
                if (dubStatus.equals("2")){
                    videoView.setBtnViewVisibility(View.GONE);
                }else {
                    videoView.setBottomViewText("生成作品");
                }
            }else {
                videoView.setBtnViewVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(userId)&&locUserId.equals(userId)){
                videoView.setBtnViewVisibility(View.GONE);
            }else {
                if ("1".equals(sponsorStatus)){
                    videoView.setBtnViewVisibility(View.GONE);
                }else {
                    videoView.setBottomViewText("合成作品");
                }
            }
        }
        videoView.initPlayView();
        videoView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
            @Override
            public void onClick() {
                // The row is read again at click time, so its joinId is the one current then.
                Map<String, Object> map = dataList.get(position);
                String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
                showCustomDialog("","给你的作品来一句个性介绍吧：","确定","再考虑一下",joinId);
            }
        });
        // Converts each DubEntity into a DiySubTitle with its begin time, end time and text,
        // keeping list order.
        if (subTitles != null) {
            List<DiySubTitle> subTitleList = new ArrayList<>();
            for (DubEntity info : subTitles) {
                subTitleList.add(new DiySubTitle(info.getBeginTime(), info.getEndTime(), info.getSubTitleContent()));
            }
            videoView.startPreview(rcv, subTitleList);
        } else {
            videoView.startPreview(rcv);
        }
    }


    /**
     * Builds a dialog with a text box for the remark. The positive button dismisses it and passes
     * the remark, possibly empty, with the given joinId to sendDubProduct.
     */
    private void showCustomDialog(String title, String message, String positive, String negative, final String joinId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(
                getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        View edt_view =View.inflate(getActivity(), R.layout.layout_edt_view,null);
        final EditText edt_input= (EditText) edt_view.findViewById(R.id.edt_input);
        edt_input.setHint("");
        edt_input.setFocusableInTouchMode(true);
        // Caps the remark at 500 characters.
        edt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        builder.setExtendView(edt_view);
        builder.setPositiveButton(positive,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String remark=edt_input.getText().toString();
                        sendDubProduct(joinId,remark);
                    }
                });

        builder.setNegativeButton(negative,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Builds the loading overlay, the pull settings, load-more handling and the header views. It
     * must run before any reply is parsed, since setDubCombineListData and setHeaderView use these
     * views.
     */
    private void setView() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout fl_parent= (FrameLayout) rootView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        rcv = (RecyclerView) rootView.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and overscroll are off, so paging happens only through load-more.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        // Retry resends the current page, which is page 1 while the overlay is still shown.
        loadingView.setOnReLoadClickListener(()->sendSearchDubCombinList());
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more is ignored until a first reply has filled dataList, so the page number
                // cannot move ahead of the data.
                if (dataList!=null){
                    currentPage++;
                    sendSearchDubCombinList();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage=1;
                sendSearchDubCombinList();
            }
        });
        headerView = View.inflate(getActivity(), R.layout.header_dub_combine_detail, null);
        fl_head = headerView.findViewById(R.id.fl_head);
        iv_photo= (SelectableRoundedImageView) headerView.findViewById(R.id.iv_photo);
        FrameLayout fl_cover_photo= (FrameLayout) headerView.findViewById(R.id.fl_cover_photo);
        tv_video_name = (TextView) headerView.findViewById(R.id.tv_video_name);
        tv_remark = (TextView) headerView.findViewById(R.id.tv_remark);
        tv_desc = (TextView) headerView.findViewById(R.id.tv_desc);
        iv_head_pic= (SelectableRoundedImageView) headerView.findViewById(R.id.iv_head_pic);
        iv_level = (ImageView) headerView.findViewById(R.id.iv_level);
        tv_user_name = (TextView) headerView.findViewById(R.id.tv_user_name);
        tv_user_sign = (TextView) headerView.findViewById(R.id.tv_user_sign);
        tv_join_count =  (TextView) headerView.findViewById(R.id.tv_join_count);
        // The cover box spans the screen minus 28dp of margin, with a width-to-height ratio of
        // 1.8. On a 1080 px screen at density 3, 28dp is 84 px, so the box is 996 px wide and
        // (int)(996 / 1.8) = 553 px high.
        int screenWidth= DensityUtil.getDisplayWidth(getActivity());
        int itemWidth=screenWidth- DensityUtil.dip2px(getActivity(),28);
        LayoutUtils.setLayoutParams(fl_cover_photo,itemWidth,(int)(itemWidth/1.8));
        // Tapping the creator area opens the creator's home page, but only once a reply has set
        // createId.
        fl_head.setOnClickListener(view->{
            if (!TextUtils.isEmpty(createId)) {
                OtherPeopleHomePageActivity.start(getContext(), createId, SettingUtil.getUserId());
            }
        });
    }


    /**
     * Parses a detail reply. On success it refreshes the header, the fields, the list and the
     * footer. On other codes it shows the login popup, opens the no-resource page, or reports a
     * load error.
     */
    private void setDubCombineListData(String responseBody) {
        // A reply that arrives after the fragment has detached is dropped.
        if (getContext()==null){
            return;
        }
        JsonStore store = new JsonStore(responseBody);
        // Ends any load-more spinner, whatever the result.
        refreshLayout.finishLoadmore();
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // Removes the first-load overlay; from then on loadingView is null, which the final
            // error branch relies on.
            stopPageLoading();
            String coverPath=store.getPojoValue("coverPath")==null?"":store.getPojoValue("coverPath").toString();
            videoName=store.getPojoValue("videoName")==null?"":store.getPojoValue("videoName").toString();
            String headPicture=store.getPojoValue("headPicture")==null?"":store.getPojoValue("headPicture").toString();
            String remark=store.getPojoValue("remark")==null?"":store.getPojoValue("remark").toString();
            // A missing signature gets the default text, so the signature line is hidden only when
            // the server sends an empty string.
            String signature=store.getPojoValue("signature")==null?"暂未设置签名":store.getPojoValue("signature").toString();
            String sex=store.getPojoValue("sex")==null?"0":store.getPojoValue("sex").toString();
            String userName=store.getPojoValue("userName")==null?"":store.getPojoValue("userName").toString();
            String userId=store.getPojoValue("userId")==null?"":store.getPojoValue("userId").toString();
            createId = userId;
            String levelIcon=store.getPojoValue("levelIcon")==null?"":store.getPojoValue("levelIcon").toString();
            String joinCount=store.getPojoValue("joinCount")==null?"":store.getPojoValue("joinCount").toString();
            String videoId=store.getPojoValue("videoId")==null?"":store.getPojoValue("videoId").toString();
            String ruleName=store.getPojoValue("ruleName")==null?"":store.getPojoValue("ruleName").toString();

            String videoFilePath=store.getPojoValue("videoFilePath")==null?"":store.getPojoValue("videoFilePath").toString();
            infoId=store.getPojoValue("infoId")==null?"":store.getPojoValue("infoId").toString();
            subTitleType=store.getPojoValue("subTitleType")==null?"0":store.getPojoValue("subTitleType").toString();
            joinId=store.getPojoValue("joinId")==null?"":store.getPojoValue("joinId").toString();
            // Reuses one map and clears it, so no key from an earlier reply survives; the sex
            // value is stored under "ruleSex".
            if (dataMap==null){
                dataMap=new HashMap<>();
            }else {
                dataMap.clear();
            }
            dataMap.put("coverPath",coverPath);
            dataMap.put("videoName",videoName);
            dataMap.put("headPicture",headPicture);
            dataMap.put("remark",remark);
            dataMap.put("signature",signature);
            dataMap.put("ruleSex",sex);
            dataMap.put("userName",userName);
            dataMap.put("userId",createId);
            dataMap.put("videoId",videoId);
            dataMap.put("levelIcon",levelIcon);
            dataMap.put("ruleName",ruleName);
            dataMap.put("videoFilePath",videoFilePath);
            dataMap.put("joinId",joinId);
            dataMap.put("sponsorId",sponsorId);
            dataMap.put("infoId",infoId);
            dataMap.put("subTitleType",subTitleType);
            // Image paths in the reply are relative and are prefixed with the media host.
            GlobalUtil.imageLoad(iv_head_pic, "https://media.dubbing.example"+headPicture);
            GlobalUtil.imageLoad(iv_level, "https://media.dubbing.example"+levelIcon);
            tv_join_count.setText(joinCount+"人参与配音");
            GeneralUtils.drawableLeft(tv_join_count,R.mipmap.icon_dub_combine_count);
            if (TextUtils.isEmpty(signature)){
                tv_user_sign.setVisibility(View.GONE);
            }else {
                tv_user_sign.setText(signature);
                tv_user_sign.setVisibility(View.VISIBLE);
            }
            // Only "1" picks the girl icon. A missing sex defaults to "0", and that or any other
            // value gets the boy icon.
            if (sex.equals("1")){
                GeneralUtils.drawableRight(tv_user_name,R.mipmap.icon_sex_girl_big);
            }else {
                GeneralUtils.drawableRight(tv_user_name,R.mipmap.icon_sex_boy_big);
            }
            tv_user_name.setText(userName);
            // With no row list, the page shows only the creator row built by settleData, and
            // paging is turned off.
            if (store.getOutList()==null){
                dataList=null;
                settleData(store);
                setAdapter();
                adapter.setmData(dataList);
                setHeaderView(coverPath,videoName,remark);
                refreshLayout.setEnableLoadmore(false);
            }else {
                List list = store.getOutList()==null?new ArrayList():store.getOutList();
                if (!list.isEmpty()){
                    // The first returned entry's joinId becomes the stored joinId that
                    // sendDubProduct sends for joiners when no joinId is given.
                    joinId = ((Map) list.get(0)).get("joinId").toString();
                }
                // Page 1 replaces dataList with the reply's list object, and settleData inserts
                // the creator row at index 0 of that list; later pages append only server rows.
                if (currentPage==1){
                    dataList=list;
                    settleData(store);
                    setAdapter();
                    adapter.setmData(dataList);
                    setHeaderView(coverPath,videoName,remark);
                }else {
                    adapter.addAll(list);
                }
                // On page 1, list is the same object as dataList, so the creator row added by
                // settleData is left out of the count. Only server rows are counted, and fewer
                // than 8 ends paging.
                refreshLayout.setEnableLoadmore((currentPage==1?list.size()-1:list.size())>=PAGE_ROWS);
            }
           // The footer is inflated again on each successful reply and handed to the adapter; with
           // a null root the attach flag has no effect.
           final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_combine_detail_bottom, null, true);
            View tv_dub_del = view.findViewById(R.id.tv_dub_del);
            View tv_dub_myself = view.findViewById(R.id.tv_dub_myself);
            View ll_parent = view.findViewById(R.id.ll_parent);
            // The footer row takes the refresh layout's last measured width, and the delete button
            // takes half the screen width.
            LayoutUtils.setLayoutWidth(ll_parent,refreshLayout.getMeasuredWidth());
            LayoutUtils.setLayoutWidth(tv_dub_del,ScreenUtils.getScreenWidth()/2);
            tv_dub_del.setOnClickListener(v -> {
                // Deletion needs confirmation first; the reply comes back as CLOSE_DUB_SPONSOR.
                GeneralUtils.showToastDialog(getContext(), "您确定要删除此合配发起吗？", "删除之后将不可恢复，请谨慎操作！", "取消", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DubRequests.deleteDub(handler, sponsorId, CLOSE_DUB_SPONSOR);
                    }
                });
            });
            // Only the creator sees the dub-yourself button, which opens DubActivity for the same
            // video and sponsorship with dubType 8.
            if (SettingUtil.getUserId().equals(createId)) {
                tv_dub_myself.setVisibility(View.VISIBLE);
                tv_dub_myself.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoId", videoId);
                    bundle.putString("sponsorId", sponsorId);
                    bundle.putInt("dubType", 8);
                    startActivity(DubActivity.getJumpIntent(getActivity(), bundle));
                });
            }else {
                tv_dub_myself.setVisibility(View.GONE);
            }
            if (adapter!=null) {
                adapter.setFoot(view);
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())){
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(rcv);
            stopPageLoading();
        }else if (JsonStore.code0005.equals(store.getRtCode())){
            stopPageLoading();
            NoResourcesActivity.start(getContext());
            getActivity().finish();
        } else {
            // The error view only appears while the first-load view still exists. Failures after
            // the first success step the page back and show a toast.
            if (loadingView!=null)
            loadingView.setNetLoadError();
            else {
                if (currentPage>1){
                    currentPage--;
                }
                ToastUtil.showToast(R.string.data_load_error);
            }
        }
    }


    /**
     * Loads the cover, sets the title and remark, attaches the header to the adapter and picks the
     * description text by isJoin; both callers run setAdapter first.
     */
    private void setHeaderView(String coverPath, String videoName, String remark) {
        GlobalUtil.imageLoad(iv_photo, "https://media.dubbing.example"+coverPath);
        tv_video_name.setText(videoName);
        tv_remark.setText(remark);
            if (adapter!=null) {
                adapter.setHeader(headerView);
            }
            if (isJoin){
                tv_desc.setText(MyApplication.getAppContext().getResources().getString(R.string.dub_combine_other));
            }else {
                tv_desc.setText(MyApplication.getAppContext().getResources().getString(R.string.dub_combine_me));
            }
    }


    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Runs only once, since loadingView is then set to null; later calls do nothing, and later
        // load errors fall back to toasts.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent= (FrameLayout) rootView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView=null;
        }

    }

    /**
     * Builds the creator row from the reply's top-level fields, with empty strings for missing
     * values and "0" for a missing subTitleType, and inserts it at index 0 of dataList, creating
     * the list if it is null. If that creator is not the current user, isJoin becomes true, so
     * callers run this before setAdapter to give the adapter the right join mode.
     */
    private void settleData(JsonStore store) {
        Map<String,Object> map=new HashMap<>();
        String headPicture=store.getPojoValue("headPicture")==null?"":store.getPojoValue("headPicture").toString();
        String userName=store.getPojoValue("userName")==null?"":store.getPojoValue("userName").toString();
        String userId=store.getPojoValue("userId")==null?"":store.getPojoValue("userId").toString();
        String videoFilePath=store.getPojoValue("videoFilePath")==null?"":store.getPojoValue("videoFilePath").toString();
        String dubStatus=store.getPojoValue("dubStatus")==null?"":store.getPojoValue("dubStatus").toString();
        String joinId=store.getPojoValue("joinId")==null?"":store.getPojoValue("joinId").toString();
        String infoId=store.getPojoValue("infoId")==null?"":store.getPojoValue("infoId").toString();
        String subTitleType=store.getPojoValue("subTitleType")==null?"0":store.getPojoValue("subTitleType").toString();
        map.put("headPicture",headPicture);
        map.put("userName",userName);
        map.put("userId",userId);
        map.put("videoFilePath",videoFilePath);
        map.put("dubStatus",dubStatus);
        map.put("joinId",joinId);
        map.put("infoId",infoId);
        map.put("subTitleType",subTitleType);
        if (dataList==null){
            dataList=new ArrayList<>();
        }
        if (!userId.equals(SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId())){
            isJoin=true;
        }
        dataList.add(0,map);
    }

    /**
     * Opens the share menu anchored on rcv and hands the chosen item id to shareDubAssign.
     */
    public void shareEvent(){
        OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
        operatePopupWindow.setTitle("分享到");
        operatePopupWindow.setOperateListener(operateItem -> shareDubAssign(operateItem.getId()));
        operatePopupWindow.show(rcv);
    }

    /**
     * Sharing waits for the first successful reply, which creates the adapter and fills dataMap.
     * Item 1 opens FansSelectActivity and item 2 opens ShareChooseListActivity, each with a
     * message built from dataMap. Other ids do nothing, and a user with no id is asked to log in.
     */
    private void shareDubAssign(int id) {
        if (adapter==null){
            return;
        }
        if (id==1){
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                if (dataMap!=null){
                    FansSelectActivity.start(getContext(),"选择分享",true, TIMSendMessageUtils.getShareDubJoinMessage(dataMap),false,"");
                }
            }else {
                toLogin();
            }
        }else if (id==2){
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                if (dataMap!=null){
                    startActivity(ShareChooseListActivity.createShareIntent(getContext(),true, TIMSendMessageUtils.getShareDubJoinMessage(dataMap)));
                }
            }else {
                toLogin();
            }
        }
    }

    private void toLogin() {
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
        loginPopupWindow.show(rcv);
    }

    /**
     * Confirmation dialog after a successful generate: the positive button opens the new work's
     * detail page by dubId, and the negative one only closes the dialog.
     */
    private void showToastDialog(String title, String message, String positive, String negative, final String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(
                getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(UserDubVideoDetailActivity.getJumpIntent(getActivity(), dubId));
                    }
                });

        builder.setNegativeButton(negative,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
