/*
 * Shows one jury invitation and lets the user accept it. onCreate reads juryId from the Intent and
 * asks the server for the invitation at once. The reply fills the inviter's avatar, the invitation
 * text and the remark, and sets the button state from status. Tapping the button posts a status
 * update for the same juryId, and a success reply disables the button. Both replies return through
 * one handler keyed by what, with 0 meaning a network error.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

/**
 * @Description 大赛评委邀请通知页
 */
public class CompetitionJuryInviteNoticeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    //查询通知数据
    private final static int SELECT_JURY_INVITE = 1;
    //更新状态
    private final static int UPDATE_JURY_STATUS = 2;

    /**
     * Taken from the start extra; it is the only key sent by both requests.
     */
    private String juryId;

    private SelectableRoundedImageView iv_from_user;
    private TextView tv_content;
    private TextView tv_ok;
    private TextView tv_text;

    /**
     * No loading dialog is shown here, so a network error (what 0) only raises a toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_JURY_INVITE:
                    setData(msg.obj.toString());
                    break;
                case UPDATE_JURY_STATUS:
                    setUpdateStatusResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * juryId is null when the extra is missing.
     */
    private void getJumpData() {
        juryId = getIntent().getStringExtra("juryId");
    }

    private void initView() {
        iv_from_user = findViewById(R.id.iv_from_user);
        tv_content = findViewById(R.id.tv_content);
        tv_text = findViewById(R.id.tv_text);
        tv_ok = findViewById(R.id.tv_ok);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("大赛邀请通知");
    }

    private void setListener(){
        tv_ok.setOnClickListener(this);
    }

    /**
     * The reply arrives as SELECT_JURY_INVITE and goes to setData. An exception here is only
     * logged, and the screen stays unfilled.
     */
    private void sendRequest(){
        try{
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("juryId",juryId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/dubCompetition/selectJuryInvite", handler, SELECT_JURY_INVITE,getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the acceptance for the same juryId; the reply arrives as UPDATE_JURY_STATUS.
     */
    private void sendUpdateJuryStatusRequest(){
        try{
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("juryId",juryId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/dubCompetition/updateJuryStatus", handler, UPDATE_JURY_STATUS,getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok:
                sendUpdateJuryStatusRequest();
                break;
        }
    }

    /**
     * Each field defaults to "" when absent, so a missing headPicture loads the bare media host. A
     * status of "0" means already joined, so the button shows as joined and is disabled. Any other
     * value, including a missing "", leaves it enabled as "agree". Code 0003 opens the login popup
     * anchored on the button.
     */
    private void setData(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        if(JsonStore.code0000.equals(jsonStore.getRtCode())){
            String remark = (String) jsonStore.getPojoConverted("remark","");
            String status = (String) jsonStore.getPojoConverted("status","");
            String userName = (String) jsonStore.getPojoConverted("userName","");
            String headPicture = (String) jsonStore.getPojoConverted("headPicture","");
            String competitionName = (String) jsonStore.getPojoConverted("competitionName","");
            // The server's headPicture is a path appended to the media host.
            GlobalUtil.imageLoad(iv_from_user, "https://media.service.example" + headPicture);
            tv_content.setText(userName + "邀请您成为“"+ competitionName + "”的评委。");
            tv_text.setText("附加消息：" + remark);
            if ("0".equals(status)) {
                tv_ok.setText("已加入");
                tv_ok.setEnabled(false);
            } else {
                tv_ok.setText("同意");
            }
        } else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(tv_ok);
        }else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Only success disables the button. Any other outcome leaves it enabled, so accepting can be
     * tried again.
     */
    private void setUpdateStatusResult(String msg){
        JsonStore jsonStore = new JsonStore(msg);
        if(JsonStore.code0000.equals(jsonStore.getRtCode())){
            ToastUtil.showToast("恭喜你成为大赛评委！");
            tv_ok.setText("已同意");
            tv_ok.setEnabled(false);
        }else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(tv_ok);
        }else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * A null context is ignored. juryId becomes the extra that getJumpData reads back.
     */
    public static void start(Context context,String juryId) {
        if(context == null){
            return;
        }
        Intent starter = new Intent(context,CompetitionJuryInviteNoticeActivity.class);
        starter.putExtra("juryId",juryId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_jury_invite_notice);
        getJumpData();
        initView();
        setListener();
        // The request goes out after the views are bound, because its reply writes into them.
        sendRequest();
    }
}
