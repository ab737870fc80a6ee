/*
 * Shows one jury invitation sent to the current user and lets the user accept it. onCreate reads
 * juryId, binds the views and then requests the invitation details. That reply, what 1, fills in
 * the avatar, notice text and remark and sets the button state. Tapping the button sends the
 * accept request, what 2, and on success the button is disabled. Both requests go through HttpUtil
 * with mhandler, where what 0 means a network failure.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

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

import network.ApiResponse;

/**
 * 邀请我当评委通知界面
 */
public class CompetitionJuryInviteNoticeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private SelectableRoundedImageView ivFromPerson;
    private TextView tvContent, tvInfo, tvOk;

    /**
     * Sent by both the detail request and the accept request.
     */
    private String juryId;//邀请记录ID

    /**
     * Unlike the search screen, replies here drive no loading dialog.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    //邀请详情
                    handleDetailResult(msg.obj.toString());
                    break;
                case 2:
                    //确认邀请
                    handleConfirmResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 读取参数:邀请记录ID-juryId
     */
    private void readJuryId() {
        Intent intent = getIntent();
        juryId = intent.getStringExtra("juryId");
    }

    /**
     * 邀请详情
     */
    private void fetchInviteDetail() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("juryId", juryId);

            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app-server.example/api/app/v1/dubCompetition/selectJuryInvite",
                    mhandler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确定评委邀请
     */
    private void confirmJuryInvite() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("juryId", juryId);

            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app-server.example/api/app/v1/dubCompetition/updateJuryStatus",
                    mhandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理评委邀请详情；
     */
    private void handleDetailResult(String jResult) {
        ApiResponse parse = new ApiResponse(jResult);
        if (ApiResponse.SUCCESS.equals(parse.getCode())) {
            // Missing fields default to "", so the notice shows empty pieces rather than null. The
            // casts expect string values.
            String remark = (String) parse.get("remark", "");
            String status = (String) parse.get("status", "");
            String userName = (String) parse.get("userName", "");
            String headPicture = (String) parse.get("headPicture", "");
            String competitionName = (String) parse.get("competitionName", "");
            //加载头像图片
            GlobalUtil.imageLoad(ivFromPerson, "https://media.app-server.example" + headPicture);
            //显示通知内容
            tvContent.setText(userName + "邀请您成为“" + competitionName + "”的评委。");
            tvInfo.setText("附加消息：" + remark);

            // Status "0" is treated as already joined: the button reads "已加入" and is disabled. Any
            // other status leaves it enabled with "同意".
            if ("0".equals(status)) {
                //已经同意了
                tvOk.setText("已加入");
                tvOk.setEnabled(false);
            } else {
                //没有同意
                tvOk.setText("同意");
            }
        } else if (ApiResponse.NEED_LOGIN.equals(parse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(tvOk);
        } else {
            ToastUtil.showLongToast(parse.getMessage());
        }
    }

    /**
     * 处理评委邀请确定处理结果
     */
    private void handleConfirmResult(String jResult) {
        ApiResponse parse = new ApiResponse(jResult);
        if (ApiResponse.SUCCESS.equals(parse.getCode())) {
            ToastUtil.showToast("恭喜你成为大赛评委！");
            // After a successful accept the button reads "已同意", which differs from the "已加入" shown
            // when the details are loaded later.
            tvOk.setText("已同意");
            tvOk.setEnabled(false);
        } else if (ApiResponse.NEED_LOGIN.equals(parse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(tvOk);
        } else {
            ToastUtil.showLongToast(parse.getMessage());
        }
    }

    // 接收传过来的数据，开启该Activity
    public static void start(Context context, String juryId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionJuryInviteNoticeActivity.class);
        intent.putExtra("juryId", juryId);
        context.startActivity(intent);
    }

    private void initView() {
        ivFromPerson = (SelectableRoundedImageView) findViewById(R.id.iv_from_user);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvInfo = (TextView) findViewById(R.id.tv_text);
        tvOk = (TextView) findViewById(R.id.tv_ok);

        // 设置标题title
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        // The title view comes from the shared layout and is set here rather than through a
        // parameter.
        titleTt.setText("大赛邀请通知");
    }

    private void setListener() {
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            confirmJuryInvite();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_jury_invite_notice);

        readJuryId();
        initView();
        setListener();

        // Details are requested only after the views are bound, because handleDetailResult writes
        // into them.
        fetchInviteDetail();
    }
}
