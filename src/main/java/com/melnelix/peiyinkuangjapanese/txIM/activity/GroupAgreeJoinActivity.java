/*
 * Shows one group-join message and lets the current user accept or refuse it. The message is
 * either an invitation (joinState "1") or a user's request to join (joinState "2"). start() passes
 * the message as a Parcelable extra, and onCreate reads it, fills the views, then asks the server
 * whether the request has already been handled. The handler routes replies by code: 3 for that
 * state, 1 and 2 for accept and refuse, 0 for a network error. Each outcome sets the same three
 * views: noticeView shows the result, buttonLayout hides once handled, and sendButton (open the
 * group chat) appears only after acceptance.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import app.store.JsonStore;

/**
 * @Description 同意加群
 */
@SuppressLint("WrongConstant")
public class GroupAgreeJoinActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Read from the intent in getJumpData. setView and both requests use it without a null check,
     * so it must be set first.
     */
    private TIMAddGroupMessageBean messageBean;

    /**
     * Filled from the server reply: "0" means accepted, "1" means refused, and anything else,
     * including "", means still pending.
     */
    private String controlState;

    private TextView contentView;
    private TextView noticeView;
    private TextView detailView;

    private TextView groupDescView;
    private TextView groupNameView;

    private TextView unAgreeButton;
    private TextView agreeButton;
    private TextView sendButton;

    private CircleImageView groupPicView;
    private LinearLayout buttonLayout;
    private LinearLayout userDetailLayout;
    private SelectableRoundedImageView fromUserAvatar;

    private RelativeLayout groupInfoLayout;

    /**
     * Returns without starting anything if either argument is null. The cast picks the Parcelable
     * overload of putExtra, which matches getParcelableExtra in getJumpData.
     */
    public static void start(Context context, TIMAddGroupMessageBean bean) {
        if (context == null || bean == null) {
            return;
        }
        Intent intent = new Intent(context, GroupAgreeJoinActivity.class);
        intent.putExtra("data", (Parcelable) bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_agree_join);
        // The order matters: getJumpData sets messageBean, which setView reads, and setView finds
        // the views that setListener then uses.
        getJumpData();

        setView();
        setListener();

        requestUserInfo();
    }

    private void getJumpData() {
        Intent intent = getIntent();
        messageBean = intent.getParcelableExtra("data");
    }

    private void setListener() {
        userDetailLayout.setOnClickListener(this);
        unAgreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    private void setView() {
        TextView titleView = findViewById(R.id.titleTt);
        userDetailLayout = findViewById(R.id.ll_user_detail);
        buttonLayout = findViewById(R.id.ll_btn);
        groupPicView = findViewById(R.id.iv_group_pic);
        groupNameView = findViewById(R.id.tv_group_name);
        detailView = findViewById(R.id.tv_detail);
        noticeView = findViewById(R.id.tv_notice);

        unAgreeButton = findViewById(R.id.tv_un_agree);
        sendButton = findViewById(R.id.tv_send);
        agreeButton = findViewById(R.id.tv_agree);

        groupDescView = findViewById(R.id.tv_group_desc);
        TextView groupCountView = findViewById(R.id.tv_number_count);
        fromUserAvatar = findViewById(R.id.iv_from_user);
        contentView = findViewById(R.id.tv_content);
        groupInfoLayout = findViewById(R.id.rl_group_info);

        // The sender's avatar path from the message is appended to the media host to form the
        // image URL.
        GlobalUtil.imageLoadNoLoadingPic(fromUserAvatar, "https://media.example" + messageBean.getFromHeadPicture(), true);

        contentView.setText(messageBean.getContent());

        // An invitation shows the group card (picture, name, description), a join request shows
        // the applicant's remark instead, and any other state hides the title.
        if ("1".equals(messageBean.getJoinState())) {
            titleView.setText("群组邀请通知");

            groupInfoLayout.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);

            GlobalUtil.imageLoad(groupPicView, "https://media.example" + messageBean.getGroupPicture());
            groupDescView.setText(messageBean.getGroupDesc());
            groupNameView.setText(messageBean.getGroupName());

        } else if ("2".equals(messageBean.getJoinState())) {
            titleView.setText("用户申请入群通知");

            groupInfoLayout.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            detailView.setText("附加消息：" + messageBean.getRemark());
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the group, join state and sender so the server can find this request; the reply comes
     * back as what 3 and is handled in onUserInfoLoaded.
     */
    private void requestUserInfo() {
        JsonStore json = new JsonStore();
        try {
            json.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("groupId", messageBean.getGroupId());
            json.putPojo("joinState", messageBean.getJoinState());
            json.putPojo("sendUserId", messageBean.getFromUserId());

            HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), "https://api.example/api/app/v1/group/userRequestInfo", handler, 3, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * What codes match the ids given to HttpUtil: 1 and 2 from sendJoinResponse, 3 from
     * requestUserInfo. Code 0 is reported as a network error and leaves the screen as it is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(GroupAgreeJoinActivity.this, R.string.network_error);
                    break;
                case 1:
                    onAgreeResult(msg.obj.toString());
                    break;
                case 2:
                    onRejectResult(msg.obj.toString());
                    break;
                case 3:
                    onUserInfoLoaded(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_detail:
                startActivity(OtherPeopleHomePageActivity.getJumpIntent(
                                    this, messageBean.getFromUserId(), SettingUtil.getUserId()));
                break;
            // User conversation screens are closed and this screen finishes before the group chat
            // opens; a null group name is passed as "".
            case R.id.tv_send:
                MyApplication.getInstance().finishUserConversation();
                finish();
                GroupConversationActivity.start(this, messageBean.getGroupId(),
                        messageBean.getGroupName() == null ? "" : messageBean.getGroupName());
                break;
            case R.id.tv_un_agree:
                // The status strings use the same codes as control_state: "1" refuses and "0"
                // accepts.
                sendJoinResponse("1");
                break;
            case R.id.tv_agree:
                sendJoinResponse("0");
                break;
        }
    }

    /**
     * Both answers go to the same endpoint and differ only in controlState and in the handler code
     * (1 or 2), which is how the reply is routed to onAgreeResult or onRejectResult. Any other
     * status sends nothing.
     */
    private void sendJoinResponse(String status) {
        JsonStore json = new JsonStore();
        try {
            json.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("groupId", messageBean.getGroupId());
            json.putPojo("controlState", status);
            json.putPojo("sendUserId", messageBean.getFromUserId());
            json.putPojo("joinState", messageBean.getJoinState());

            if ("0".equals(status)) {
                HttpUtil.sendPostEncode(json.toJson(), "https://api.example/api/app/v1/group/addGroupUser", handler, 1, getTag());
            } else if ("1".equals(status)) {
                HttpUtil.sendPostEncode(json.toJson(), "https://api.example/api/app/v1/group/addGroupUser", handler, 2, getTag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the views are set the same way as for control_state "0" in onUserInfoLoaded;
     * otherwise the buttons stay visible so the user can try again.
     */
    private void onAgreeResult(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            noticeView.setText("已同意");
            noticeView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);

            sendButton.setVisibility(View.VISIBLE);

        } else {
            ToastUtil.showToast(jsonStore.getRtNote());
        }
    }

    /**
     * On success the views match control_state "1": the buttons and the chat button are both
     * hidden.
     */
    private void onRejectResult(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            noticeView.setText("已拒绝");
            noticeView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);

            sendButton.setVisibility(View.GONE);
        } else {
            ToastUtil.showToast(jsonStore.getRtNote());
        }
    }

    @SuppressLint("WrongConstant")
    private void onUserInfoLoaded(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            Map<String, Object> map;
            // A missing userApply is treated as an empty map, so controlState becomes "" and the
            // request shows as pending with both buttons visible.
            if (jsonStore.getPojoValue("userApply") == null) {
                map = new HashMap<>();
            } else {
                map = (Map<String, Object>) jsonStore.getPojoValue("userApply");
            }

            // The value is compared as text, so a reply of control_state 0 becomes "0" and shows
            // as accepted.
            controlState = map.get("control_state") == null ? "" : map.get("control_state").toString();

            if ("0".equals(controlState)) {
                noticeView.setText("已同意");
                noticeView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            } else if ("1".equals(controlState)) {
                noticeView.setText("已拒绝");
                noticeView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
            } else {
                noticeView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            }
        } else {
            // If the state cannot be loaded, the server's note is shown and the screen closes
            // instead of offering buttons for an unknown state.
            ToastUtil.show(this, jsonStore.getRtNote());
            finish();
        }
    }
}
