/*
 * Shows one pending hot-dub audit item, fetched by the auditId passed to start(), and lets the
 * reviewer approve or reject it. onCreate reads the extras, builds the views, wires the play
 * button and reload, then sendRequest posts the lookup; the shared handler receives the reply,
 * removes the page loader and fills the card through setData. Approve and reject both go through
 * sendAuditRequest, which records auditStatus and rejectDesc before posting, so setAuditResultData
 * can render the outcome when the USER_AUDIT_HOT_DUB reply arrives. A successful audit posts
 * DubHotAuditEvent carrying the list position received at start.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubHotAuditEvent;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperationSelectPopup;
import com.melnelix.peiyinkuangjapanese.view.rc_relativeLayout.RCRelativeLayout;

import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 审核热门作品
 */
public class AuditDubWorksActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message what codes for the load reply and the audit reply; they must stay distinct from 0
     * and -1, which the handler treats as network error and request failure.
     */
    private static final int SELECT_AUDIT_HOT_DUB=1;
    private static final int USER_AUDIT_HOT_DUB=2;

    /**
     * Overlay shown while the first load runs; nulled once stopPageLoading removes it.
     */
    private PageLoadingView loadingView;

    private NiceVideoPlayer nice_video_player;
    private TextView tv_video_name;
    private ImageView iv_video_cover;
    private ImageView iv_play_video;
    private FrameLayout fl_video_cover;
    private RCRelativeLayout rl_video_p;

    private CircleImageView iv_head_pic;
    private ImageView iv_level;
    private FrameLayout fl_head;
    private TextView tv_user_name;
    private TextView tv_user_sign;

    private LinearLayout ll_audit;
    private TextView tv_approval;
    private TextView tv_reject;
    private TextView tv_skip;

    private LinearLayout ll_audit_ready;
    private TextView tv_audit_result;
    private TextView tv_reject_desc;
    private TextView tv_dub_detail;
    private TextView tv_return;

    /**
     * Read from the intent in onCreate; it keys both the lookup and the audit request.
     */
    private String auditId;
    private String videoName;
    private String filePath;
    /**
     * Filled by setData and used as targets of the detail and head clicks after a successful
     * audit.
     */
    private String dubId;
    private String userId;
    /**
     * Reject reasons from the load reply, offered as choices in showRejectDialog.
     */
    private List<String> dataList;
    /**
     * Defaults to -1 when the extra is absent and is echoed back in DubHotAuditEvent.
     */
    private int position;
    /**
     * Written by sendAuditRequest before the request goes out and read by setAuditResultData: 0
     * means approved, 1 means rejected with this reason.
     */
    private String rejectDesc;
    private int auditStatus;

    /**
     * Ignores a null context; position identifies the item in the caller's list.
     */
    public static void start(Context context,String auditId,int position){
        if(context==null) {
            return;
        }
        Intent intent=new Intent(context,AuditDubWorksActivity.class);
        intent.putExtra("auditId",auditId);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_dub_works);
        auditId=getIntent().getStringExtra("auditId");
        position=getIntent().getIntExtra("position",-1);
        initView();
        setListener();
        sendRequest();
    }

    private void initView() {
        nice_video_player = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        tv_video_name = (TextView) findViewById(R.id.tv_video_name);
        iv_video_cover = (ImageView) findViewById(R.id.iv_video_cover);
        iv_play_video = (ImageView) findViewById(R.id.iv_play_video);
        fl_video_cover = (FrameLayout) findViewById(R.id.fl_video_cover);
        rl_video_p = (RCRelativeLayout) findViewById(R.id.rl_video_p);
        iv_head_pic = (CircleImageView) findViewById(R.id.iv_head_pic);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        fl_head = (FrameLayout) findViewById(R.id.fl_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);

        tv_audit_result = (TextView) findViewById(R.id.tv_audit_result);
        tv_reject_desc = (TextView) findViewById(R.id.tv_reject_desc);
        tv_dub_detail = (TextView) findViewById(R.id.tv_dub_detail);
        tv_return = (TextView) findViewById(R.id.tv_return);
        ll_audit_ready = (LinearLayout) findViewById(R.id.ll_audit_ready);

        tv_approval = (TextView) findViewById(R.id.tv_approval);
        tv_reject = (TextView) findViewById(R.id.tv_reject);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        ll_audit = (LinearLayout) findViewById(R.id.ll_audit);

        TextView titleTt= (TextView) findViewById(R.id.titleTt);
        titleTt.setText("审核作品");
        // Video box keeps a 1.8:1 ratio inside the screen width minus 38dp of margins, e.g. 1080px
        // wide at density 3: (1080 - 114) / 1.8 = 536.67, cast to 536px.
        int height= (int) ((ScreenUtils.getScreenWidth()- DensityUtil.dip2px(this,38.0F))/1.8);
        LayoutUtils.setLayoutHeight(rl_video_p,height);
        // Loader sits on top of fl_parent until stopPageLoading takes it out.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout fl_parent= (FrameLayout) findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
    }

    /**
     * Created while the activity is constructed, so replies are handled on the main thread where
     * views may be touched.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SELECT_AUDIT_HOT_DUB:
                    stopPageLoading();
                    setData(msg.obj.toString());
                    break;
                case 0:
                    stopPageLoading();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    // Failure leaves the loader in place and hands it with arg1 to
                    // NetRequestFailManager; its reload click calls sendRequest again.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case USER_AUDIT_HOT_DUB:
                    // No loader work here because the successful first load has already removed
                    // it.
                    setAuditResultData(msg.obj.toString());
                    break;
            }
        }

    };

    /**
     * 请求数据
     */
    private void sendRequest() {
        try {
            JsonStore store=new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("auditId", auditId);

            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.service.example/api/app/v1/vshowRim/selectUnauditHotDubByAuditId", handler, SELECT_AUDIT_HOT_DUB, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAuditRequest(String desc){
        try {
            JsonStore store=new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("auditId", auditId);
            // A null or empty desc counts as approval (status 0); any other text is a rejection
            // (status 1) and is sent as the reason.
            if(TextUtils.isEmpty(desc)){
                store.putPojo("auditStatus", 0);
                auditStatus=0;
            }else{
                store.putPojo("auditStatus", 1);
                store.putPojo("rejectDesc",desc);
                auditStatus=1;
                rejectDesc=desc;
            }

            ToastUtil.showToast("正在请求，请稍后...");
            HttpUtil.sendPostEncode(store.toJson(), "https://api.service.example/api/app/v1/vshowRim/userAuditHotDub", handler, USER_AUDIT_HOT_DUB, getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setData(String result) {
        JsonStore jsonStore=new JsonStore(result);

        // Success fills the card, code0003 opens the login popup, any other code shows the server
        // note.
        if(JsonStore.code0000.equals(jsonStore.getRtCode())){
            videoName= (String) jsonStore.getPojoConverted("videoName","");
            String userName= (String) jsonStore.getPojoConverted("userName","");
            String signature= (String) jsonStore.getPojoConverted("signature","");
            String coverPath= (String) jsonStore.getPojoConverted("coverPath","");
            filePath= (String) jsonStore.getPojoConverted("filePath","");
            dubId=jsonStore.getPojoTyped("dubId","");
            userId=jsonStore.getPojoTyped("userId","");
            String headPicture= (String) jsonStore.getPojoConverted("headPicture","");
            String levelIcon= (String) jsonStore.getPojoConverted("levelIcon","");
            dataList=jsonStore.getOutList();

            // Image paths arrive relative and are prefixed with the media host.
            GlobalUtil.imageLoadRoundPic(iv_head_pic, "https://media.service.example"+headPicture);
            GlobalUtil.imageLoad(iv_video_cover,"https://media.service.example"+coverPath);
            GlobalUtil.imageLoad(iv_level,"https://media.service.example"+levelIcon);
            tv_user_name.setText(userName);
            tv_user_sign.setText(signature);
            tv_video_name.setText(videoName);

            // Approve, reject and play become usable only after a successful load, since their
            // listeners or visibility are set here.
            ll_audit.setVisibility(View.VISIBLE);
            tv_approval.setOnClickListener(this);
            tv_reject.setOnClickListener(this);
            iv_play_video.setVisibility(View.VISIBLE);
        }else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(ll_audit);
        }else{
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setAuditResultData(String result){
        JsonStore jsonStore=new JsonStore(result);
        if(JsonStore.code0000.equals(jsonStore.getRtCode())){
            ll_audit_ready.setVisibility(View.VISIBLE);
            ll_audit.setVisibility(View.GONE);

            // auditStatus reflects the decision sent by the latest sendAuditRequest.
            if(auditStatus==0) {
                tv_audit_result.setText("通过");
                tv_audit_result.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            }else{
                tv_audit_result.setText("驳回");
                tv_audit_result.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                tv_reject_desc.setText(String.format("驳回理由：%s",rejectDesc));
                tv_reject_desc.setVisibility(View.VISIBLE);
            }

            // Detail, return and head clicks are wired only after the audit succeeds.
            tv_dub_detail.setOnClickListener(this);
            tv_return.setOnClickListener(this);
            fl_head.setOnClickListener(this);
            // Tells listeners which list position was audited; -1 if start gave none.
            EventBus.getDefault().post(new DubHotAuditEvent(position));
        }else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(ll_audit_ready);
        }else{
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setListener() {
        iv_play_video.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(()->sendRequest());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_play_video:
                // Stops other playback before this video starts.
                MyApplication.getInstance().stopAllPlayServices(this);
                init("https://media.service.example"+filePath,videoName);
                break;
            case R.id.tv_approval:
                // Approval needs confirmation; passing null makes sendAuditRequest send status 0.
                GeneralUtils.showToastDialog(this, "操作提示", "确认通过该作品热门申请?", "取消", "确认", (dialog, which) -> {
                    dialog.dismiss();
                    sendAuditRequest(null);
                });
                break;
            case R.id.tv_reject:
                showRejectDialog();
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.tv_dub_detail:
                UserDubVideoDetailActivity.start(this,dubId);
                break;
            case R.id.fl_head:
                OtherPeopleHomePageActivity.start(this, userId, SettingUtil.getUserId());
                break;
        }
    }

    private void showRejectDialog(){
        OperationSelectPopup operationSelectPopup=new OperationSelectPopup(this,"请选择驳回理由",dataList);
        // The chosen reason text becomes the reject description and status 1.
        operationSelectPopup.setClickListener((select, position) -> {
            sendAuditRequest(select);
        });
        operationSelectPopup.show(ll_audit_ready);
    }

    /**
     * Hides the cover, uses the IJK player and plays through the proxy cache URL rather than the
     * raw media URL.
     */
    private void init(String userVideoUrl,String VideoName) {
        if(nice_video_player!=null){
            fl_video_cover.setVisibility(View.GONE);
            nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);//select videoplayer type
            String proxyUrl = MyApplication.getProxyCache(MyApplication.getAppContext()).getProxyUrl(userVideoUrl, true);
            nice_video_player.setUp(proxyUrl, null);
            TxVideoPlayerController controller=new TxVideoPlayerController(this);
            controller.setTitle(VideoName);
            controller.setDubbingPreView();
            nice_video_player.setController(controller);
            nice_video_player.start();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        // Releasing and nulling the player makes pauseVideoPlayer and init skip it afterwards.
        if (nice_video_player != null) {
            nice_video_player.release();
            nice_video_player=null;
        }
    }

    /**
     * 暂停
     */
    @Override
    public void onStop() {
        super.onStop();
        pauseVideoPlayer();
    }

    private void pauseVideoPlayer() {
        if (nice_video_player!=null){
            nice_video_player.pause();
        }
    }

    /**
     * The null check makes repeat calls no-ops, so it is safe from both the handler and onDestroy.
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if(loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent= (FrameLayout) findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

}
