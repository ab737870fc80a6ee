/*
 * Shows one group's profile screen and drives the actions open to the viewer, chosen by the
 * membership state the server returns. onCreate reads the group id from the launching intent,
 * binds the views and requests the group info. The reply comes back to the shared handler under a
 * what-code and is rendered by handleGroupInfoResult. That method sets groupUserState, which later
 * decides what the bottom button, the more button and the other rows do. Each later request (quit,
 * dismiss, join, rename, upgrade) posts its reply to the same handler under its own code. The mute
 * switch is kept in step with the IM SDK's receive option for the group.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.joooonho.SelectableRoundedImageView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.CreateGroupEvent;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshGroupInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.SendMessageDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for one group; its state fields are filled only by handleGroupInfoResult, so click
 * handlers that read them act on whatever the last successful info load returned.
 */
@BindEventBus
public class GroupInfoActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Read once from the "groupId" intent extra; every server request body and every IM SDK call
     * on this screen is keyed on it.
     */
    private String groupId;
    /**
     * groupUserState is "0", "1", "2" or "-1" (a missing value is stored as "-1") and selects the
     * action set in onClick, onNegativeButtonClick and onMoreButtonClick; userCount is shown both
     * in the count row and in brackets.
     */
    private String groupUserState, userCount;
    /**
     * Copied from the last group-info reply; inputUserName holds the name just typed so the rename
     * reply handler can show it, because the reply itself is not read for the name.
     */
    private String groupName, groupDesc, ownerUserId, inputUserName, receiveState, groupUserName, remark;
    private String groupAvatarPath;
    private String typeName;
    /**
     * Created lazily by showLoadingMoreDialog and reused by the info load and the upgrade request;
     * it may still be null when cancelLoadingMoreDialog runs.
     */
    private LoadingMoreDialog2 loadingDialog;
    private RelativeLayout moreButton;
    private LinearLayout memberLayout, ownerLayout, memberHeadLayout, labelLayout, groupManagerLayout,
            managerLayout, messageQuietLayout, groupUserNameLayout;
    private TextView groupNameView, groupIdView, typeView, ownerNameView, noticeView, memberCountView,
            groupNumberView, groupUserNameView, negativeButton, sendButton, setAdministerView, bannedButton, upgradeButton;
    private Switch messageQuietSwitch;
    private SelectableRoundedImageView groupHeadView, ownerHeadView;
    /**
     * Builders and dialogs are kept as fields because their button listeners read the typed text
     * back from the builder and dismiss the dialog after building it.
     */
    private SendMessageDialog.Builder messageDialogBuilder, greetingDialogBuilder;
    private SendMessageDialog messageDialog, greetingDialog;
    /**
     * Raw list of label maps from the info reply, kept so the edit screen can be opened with the
     * current labels.
     */
    private List labelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // Must run before requestGroupInfo, which puts groupId into the request body.
        getJumpData();
        setView();
        // Runs after setView because it attaches listeners to the views found there; the more
        // button gets its listener later, when handleGroupInfoResult puts content into it.
        setListener();
        requestGroupInfo();
    }

    private void getJumpData() {
        Intent intent = getIntent();
        // With no intent there is no group id, so the screen shows a load error and closes.
        if (intent == null) {
            ToastUtil.show(this, R.string.data_load_error);
            finish();
            return;
        }
        groupId = intent.getStringExtra("groupId");
    }

    private void setView() {
        TextView titleView = findViewById(R.id.titleTt);
        titleView.setText("群组资料");
        moreButton = findViewById(R.id.rl_btn);
        groupHeadView = findViewById(R.id.iv_group_head);
        groupNameView = findViewById(R.id.tv_group_name);
        groupIdView = findViewById(R.id.tv_group_id);
        typeView = findViewById(R.id.tv_type);
        ownerNameView = findViewById(R.id.tv_group_owner);
        ownerHeadView = findViewById(R.id.iv_group_owner_head);
        noticeView = findViewById(R.id.tv_notice);
        memberCountView = findViewById(R.id.tv_member_count);
        groupNumberView = findViewById(R.id.tv_group_number);
        negativeButton = findViewById(R.id.tv_negative);
        groupUserNameView = findViewById(R.id.tv_group_user_name);
        sendButton = findViewById(R.id.tv_send);
        bannedButton = findViewById(R.id.tv_banned);
        upgradeButton = findViewById(R.id.tv_upgrade);
        groupUserNameLayout = findViewById(R.id.ll_group_user_name);
        memberHeadLayout = findViewById(R.id.ll_member_head);
        memberLayout = findViewById(R.id.ll_member);
        ownerLayout = findViewById(R.id.ll_owner);
        labelLayout = findViewById(R.id.ll_label);
        groupManagerLayout = findViewById(R.id.ll_group_manager);
        managerLayout = findViewById(R.id.ll_manager);
        messageQuietLayout = findViewById(R.id.ll_message_quiet);
        messageQuietSwitch = findViewById(R.id.sh_message_quiet);
        setAdministerView = findViewById(R.id.tv_set_administer);
    }

    private void setListener() {
        // moreButton is left out on purpose: it stays inert until handleGroupInfoResult fills it
        // and registers this listener.
        negativeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        ownerLayout.setOnClickListener(this);
        memberHeadLayout.setOnClickListener(this);
        messageQuietLayout.setOnClickListener(this);
        groupUserNameLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
        bannedButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All clicks are sent here through their view ids; the rows that depend on membership read
        // groupUserState, which is null until the first info reply arrives.
        switch (v.getId()) {
            case R.id.ll_member:
                startActivity(GroupMemberListActivity.getJumpIntent(this, groupId, "0"));
                break;
            case R.id.ll_owner:
                String loginUserId = SettingUtil.getUserInfo(getApplicationContext()).getUserId();
                startActivity(OtherPeopleHomePageActivity.getJumpIntent(this, ownerUserId, loginUserId));
                break;
            case R.id.ll_message_quiet:
                // The switch shows "muted". Tapping the row sends the opposite option: if the
                // switch is on, normal receive is sent; if off, receive-without-notify is sent.
                // The switch only flips after the SDK reports success.
                boolean checked = messageQuietSwitch.isChecked();
                int optType;
                if (checked) {
                    optType = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
                } else {
                    optType = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                }
                V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(groupId, optType, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        // Runs in the SDK callback; for example, a tap with the switch off sets
                        // receive-without-notify, and on success the switch turns on.
                        setMessageQuiet(!checked);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // On failure the switch is left unchanged, so it keeps showing the option
                        // that was in force before.
                        LogUtils.i("failure, code:" + code + ", desc:" + desc);
                    }
                });
                break;
            case R.id.tv_negative:
                onNegativeButtonClick();
                break;
            case R.id.tv_send:
                openGroupChat();
                break;
            case R.id.tv_upgrade:
                showUpgradeConfirm("确定升级扩展最大成员数？", "确定");
                break;
            case R.id.rl_btn:
                onMoreButtonClick(v);
                break;
            case R.id.ll_manager:
                // Only state "0" may open the administrator screen; for every other state the
                // managers row does nothing when tapped.
                if ("0".equals(groupUserState)) {
                    startActivity(GroupSetAdministerActivity.getJumpIntent(this, groupId));
                }
                break;
            case R.id.ll_group_user_name:
                showInputUserNameDialog();
                break;
            case R.id.tv_banned:
                // Opens the same member-list screen as the members row, but passes "1" as the
                // second argument instead of "0".
                startActivity(GroupMemberListActivity.getJumpIntent(this, groupId, "1"));
            default:
                break;
        }
    }

    /**
     * Only moves the switch; it does not call the SDK, so callers must have already applied the
     * matching option.
     */
    private void setMessageQuiet(boolean quiet) {
        messageQuietSwitch.setChecked(quiet);
    }

    private void openMemberHomePage(String memberId, View v) {
        String loginUserId = SettingUtil.getUserInfo(getApplicationContext()).getUserId();
        // A null or empty user id means not logged in, so a login popup is anchored to the tapped
        // head view in place of the profile page.
        if (loginUserId != null && !"".equals(loginUserId)) {
            startActivity(OtherPeopleHomePageActivity.getJumpIntent(this, memberId, loginUserId));
        } else {
            new LoginPopupWindow(this).show(v);
        }
    }

    private void showGreetingDialog() {
        // A new builder is made on each call, so the typed greeting never carries over from an
        // earlier attempt.
        greetingDialogBuilder = new SendMessageDialog.Builder(this);
        greetingDialogBuilder.setHint("跟群主打个招呼呗~")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remark must be stored before requestJoinGroup, which reads it from the
                        // field when it builds the request body.
                        remark = greetingDialogBuilder.getText();
                        requestJoinGroup();
                        greetingDialog.dismiss();
                    }
                });

        greetingDialog = greetingDialogBuilder.Create();
        greetingDialog.show();
    }

    private void onNegativeButtonClick() {
        // The bottom button's action follows groupUserState: "0" dismisses the group, "1" or "2"
        // leaves it, and "-1" goes through the join checks; any other value makes the tap do
        // nothing.
        if ("0".equals(groupUserState)) {
            showConfirmDialog("是否解散群？", "解散", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestDismissGroup();
                }
            });

        } else if ("1".equals(groupUserState) || "2".equals(groupUserState)) {
            showConfirmDialog("是否退出群？", "退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestQuitGroup();
                }
            });

        } else if ("-1".equals(groupUserState)) {
            showUpgradeLevelDialog();
        }
    }

    private void showUpgradeLevelDialog() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        String userToken = userInfo.getUserToken();
        // An empty or null token means not logged in: a toast plus a login popup anchored to the
        // administer label, and no join request is sent.
        if (TextUtils.isEmpty(userToken)) {
            ToastUtil.show(this, R.string.no_login);
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(setAdministerView);
        } else {
            int groupCreateOrAdd = userInfo.getGroupCreateOrAdd();
            // A groupCreateOrAdd of 0 allows joining straight away through the greeting dialog;
            // any other value shows the server-supplied explanation, whose second button opens the
            // level guide.
            if (groupCreateOrAdd == 0) {
                showGreetingDialog();
            } else {
                GeneralUtils.showToastDialog(this, "温馨提示", userInfo.getGroupCreateOrAddTitle(), "取消", "查看等级说明", (dialog, which) -> onUpgradeLevelClick(dialog, which));
            }
        }
    }

    private void onUpgradeLevelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HowToUpLevelActivity.start(this);
    }


    private void onMoreButtonClick(View v) {
        // Login is checked first; then state "0" gets the two-item menu, while any other state
        // goes straight to the share sheet.
        String loginUserToken = SettingUtil.getUserInfo(GroupInfoActivity.this).getUserToken();
        if (loginUserToken != null && !"".equals(loginUserToken)) {
            if ("0".equals(groupUserState)) {
                showMoreMenu(v);
            } else {
                showShareDialog();
            }
        } else {
            ToastUtil.show(this, R.string.no_login);
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(setAdministerView);
        }

    }

    private void showInputUserNameDialog() {
        // The builder is seeded with the current groupUserName so the existing name is prefilled;
        // after a successful rename that field still holds the name from the last info load.
        messageDialogBuilder = new SendMessageDialog.Builder(this,groupUserName);
        messageDialogBuilder.setHint("")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is stored in inputUserName before the request so
                        // handleGroupUserNameResult can show it when the server confirms.
                        inputUserName = messageDialogBuilder.getText();
                        requestUpdateGroupUser(inputUserName);
                        messageDialog.dismiss();
                    }
                });

        messageDialog = messageDialogBuilder.Create();
        messageDialog.show();
    }

    private void addGroupCardView() {
        // Builds the "group card" label placed in the more button for states "1", "2" and "-1";
        // handleGroupInfoResult empties moreButton first, so each reload adds exactly one label.
        TextView cardView = new TextView(this);
        cardView.setText("群名片");
        cardView.setTextColor(getResources().getColor(R.color.black_000832));
        cardView.setTextSize(16);
        int widthDip2px = DensityUtil.dip2px(this, 16);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_share_group);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to a 16dp
        // square here; without this the icon would have empty bounds and not show.
        drawable.setBounds(0, 0, widthDip2px, widthDip2px);
        cardView.setCompoundDrawables(null, null, drawable, null);
        cardView.setCompoundDrawablePadding(3);
        moreButton.addView(cardView);
        moreButton.setOnClickListener(this);
    }

    /**
     * Shared two-button confirm: the caller's listener handles the positive button and has to
     * dismiss the dialog itself, while cancel only dismisses.
     */
    private void showConfirmDialog(String message, String okText, DialogInterface.OnClickListener listener) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(message)
                .setPositiveButton(okText, listener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void showUpgradeConfirm(String message, String okText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts, so the loading dialog
                        // from requestUpgradeUserCount is the only one left on screen.
                        requestUpgradeUserCount();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void openGroupChat() {
        // groupName is only set by a successful info load, so tapping send before that, or when
        // the server returned an empty name, shows an error and closes the screen.
        if (groupId == null || "".equals(groupId) || groupName == null || "".equals(groupName)) {
            ToastUtil.show(this, R.string.data_load_error);
            finish();
            return;
        }
        GroupConversationActivity.start(this, groupId, groupName);
    }

    private void showManagerAvatars(List<String> pathList) {
        // A null list leaves any existing avatars in place; a non-null list, even an empty one,
        // clears them first so reloads do not duplicate them.
        if (pathList != null) {
            groupManagerLayout.removeAllViews();
            // Each avatar is a 29dp square; one LayoutParams object is shared by every child
            // because they all use the same size and margins.
            int sie = DensityUtil.dip2px(this, 29);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sie, sie);
            layoutParams.setMargins(1, 0, 5, 0);
            for (int i = 0, length = pathList.size(); i < length; i++) {
                CircleImageView circleImageView = new CircleImageView(this);
                circleImageView.setLayoutParams(layoutParams);
                // Manager entries are relative paths, so the media host prefix is added before
                // loading.
                GlobalUtil.imageLoad(circleImageView, "https://media.app.example" + pathList.get(i));
                groupManagerLayout.addView(circleImageView);
            }
        }
    }

    private void loadReceiveState() {
        // Non-members have no receive option to show, so the SDK is not queried and the mute row
        // stays as it was.
        if ("-1".equals(groupUserState)) {
            return;
        }

        // The SDK takes a list of group ids; a one-element list asks only about this group.
        List<String> list = CollectionUtils.newArrayList(new String[]{groupId});
        V2TIMManager.getGroupManager().getGroupsInfo(list, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Each returned group sets the switch: both no-receive and receive-without-notify
                // count as muted. This overrides the value set earlier from the server's
                // receiveState.
                for (V2TIMGroupInfoResult result : v2TIMGroupInfoResults) {
                    int opt = result.getGroupInfo().getRecvOpt();
                    setMessageQuiet(opt == V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE || opt == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
                }
                // The mute row is shown only after a successful SDK read, so it stays hidden while
                // the option is unknown.
                messageQuietLayout.setVisibility(View.VISIBLE);
            }

            // An SDK error leaves the switch at the server-derived value and the row's visibility
            // unchanged.
            @Override
            public void onError(int code, String desc) {

            }
        });

    }

    private void cancelLoadingMoreDialog() {
        // The null check is needed because requests can fail, and onDestroy can run, before the
        // dialog was ever created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    private void requestGroupInfo() {
        try {
            JsonStore jsMap = new JsonStore();
            // The body sends the current time, group id, a member-list count of 10 and the login
            // token; the reply comes back to the handler as what 1.
            jsMap.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsMap.putPojo("groupId", groupId);
            jsMap.putPojo("groupUserListCount", 10);
            jsMap.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // showLoading is true only until the first info reply is handled, so refreshes caused
            // by RefreshGroupInfoEvent load without a dialog.
            if (showLoading) {
                showLoadingMoreDialog();
            }

            // Unlike the other requests, this one uses the variant that decodes the result, and it
            // is the only reply handled under what 1.
            HttpUtil.sendPostEncodeAndResultDecode(jsMap.toJson(),
                    "https://api.app.example/api/app/v1/group/groupInfo", handler, 1, getTag());
        } catch (Exception e) {
            // A failure while building or sending the request closes any dialog already shown, so
            // the screen is not left waiting on a reply that will never come.
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    private void showLoadingMoreDialog() {
        // The dialog is built once with the info-load title and cancellable; later calls reuse the
        // same instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("加载群信息...");
            loadingDialog.setCancelable(true);
        }
        // Showing it again while already visible is skipped, so overlapping requests share one
        // dialog.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    private void requestQuitGroup() {
        try {
            JsonStore jsMap = new JsonStore();
            jsMap.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsMap.putPojo("groupId", groupId);
            jsMap.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());

            // The quit reply arrives at the handler as what 2.
            HttpUtil.sendPostEncode(jsMap.toJson(),
                    "https://api.app.example/api/app/v1/group/quitGroup", handler, 2, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDismissGroup() {
        try {
            JsonStore jsMap = new JsonStore();
            jsMap.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsMap.putPojo("groupId", groupId);
            jsMap.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());

            // The dismiss reply arrives as what 3; a code0003 reply is reported as a permission
            // error.
            HttpUtil.sendPostEncode(jsMap.toJson(),
                    "https://api.app.example/api/app/v1/group/dismissGroup", handler, 3, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestJoinGroup() {
        try {
            JsonStore jsMap = new JsonStore();
            jsMap.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsMap.putPojo("groupId", groupId);
            // remark comes from the greeting dialog and may be empty; the reply arrives as what 4.
            jsMap.putPojo("remark", remark);
            jsMap.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());

            HttpUtil.sendPostEncode(jsMap.toJson(),
                    "https://api.app.example/api/app/v1/group/requestAddGroup", handler, 4, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestUpdateGroupUser(String userName) {
        try {
            JsonStore jsMap = new JsonStore();
            jsMap.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            jsMap.putPojo("groupId", groupId);
            jsMap.putPojo("groupUserName", userName);
            jsMap.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The rename reply arrives as what 6; the server reply is not read for the new name.
            HttpUtil.sendPostEncode(jsMap.toJson(),
                    "https://api.app.example/api/app/v1/group/updateGroupUser", handler, 6, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestUpgradeUserCount() {
        try {
            JsonStore jsMap = new JsonStore();
            jsMap.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsMap.putPojo("groupId", groupId);
            jsMap.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // Retitles the dialog only when it already exists; if it does not,
            // showLoadingMoreDialog builds one with its default title.
            if (loadingDialog != null) {
                loadingDialog.setTitle("请求升级中...");
            }
            showLoadingMoreDialog();
            // The upgrade reply arrives as what 8, which also closes the loading dialog.
            HttpUtil.sendPostEncode(jsMap.toJson(),
                    "https://api.app.example/api/app/v1/group/groupUserCountLimitUpgrade", handler, 8, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    /**
     * Every request on this screen posts its reply here, keyed by what; msg.obj holds the response
     * text. The no-argument Handler binds to the looper of the thread that builds the activity, so
     * the handlers below run there and can touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // what 0 covers a failed call for any request, so it also closes the loading
                // dialog that the info or upgrade request may have opened.
                case 0:
                    ToastUtil.show(GroupInfoActivity.this, R.string.network_error);
                    cancelLoadingMoreDialog();
                    break;
                case 1:
                    // The flag is cleared on the first reply, so later info loads neither open nor
                    // close the dialog.
                    if (showLoading) {
                        showLoading = false;
                        cancelLoadingMoreDialog();
                    }
                    handleGroupInfoResult(msg.obj.toString());
                    break;
                case 2:
                    handleQuitResult(msg.obj.toString());
                    break;
                case 3:
                    handleDismissResult(msg.obj.toString());
                    break;
                case 4:
                    handleJoinResult(msg.obj.toString());
                    break;
                case 5:
                    handleReceiveStateResult(msg.obj.toString());
                    break;
                case 6:
                    handleGroupUserNameResult(msg.obj.toString());
                    break;
                case 7:
                    validateGroupUsers(msg.obj.toString());
                    break;
                case 8:
                    // The dialog is closed before the result is read, whatever the outcome.
                    cancelLoadingMoreDialog();
                    handleUpgradeResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts true so the first info load shows the loading dialog; it is read in requestGroupInfo
     * and cleared in the what 1 branch.
     */
    private boolean showLoading = true;

    @SuppressLint("WrongConstant")
    private void handleGroupInfoResult(String information) {
        JsonStore jsStore = new JsonStore(information);
        // Only a code0000 reply is rendered; any other code shows the server note and closes the
        // screen.
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            Map dataMap = jsStore.getOutPojo();
            // A missing state becomes "-1", so a reply without it is rendered with the join
            // button, the same as a non-member; other fields fall back to empty strings.
            groupUserState = dataMap.get("groupUserState") == null ? "-1" : dataMap.get("groupUserState").toString();
            groupName = dataMap.get("groupName") == null ? "" : dataMap.get("groupName").toString();
            receiveState = dataMap.get("receiveState") == null ? "" : dataMap.get("receiveState").toString();
            groupUserName = dataMap.get("groupUserName") == null ? "" : dataMap.get("groupUserName").toString();
            String groupNum = dataMap.get("groupNum") == null ? "" : dataMap.get("groupNum").toString();
            groupAvatarPath = dataMap.get("groupPath") == null ? "" : dataMap.get("groupPath").toString();
            typeName = dataMap.get("typeName") == null ? "" : dataMap.get("typeName").toString();
            userCount = dataMap.get("groupUserCount") == null ? "" : dataMap.get("groupUserCount").toString();
            groupDesc = dataMap.get("groupDesc") == null ? "" : dataMap.get("groupDesc").toString();
            // A missing owner object is replaced by an empty map, so the owner id and name become
            // "" instead of throwing.
            Map ownerData = dataMap.get("groupOwner") == null ? new HashMap() : (Map) dataMap.get("groupOwner");
            String ownerHeadPath = ownerData.get("headPicture") == null ? "" : ownerData.get("headPicture").toString();
            ownerUserId = ownerData.get("userId") == null ? "" : ownerData.get("userId").toString();
            String ownerName = ownerData.get("userName") == null ? "" : ownerData.get("userName").toString();
            // userCountLimit falls back to 0, so a reply without it shows a member count like
            // "8/0".
            int userCountLimit = dataMap.get("userCountLimit") == null ? 0 : (int) dataMap.get("userCountLimit");
            labelList = dataMap.get("labelMap") == null ? new ArrayList() : (List) dataMap.get("labelMap");
            // Labels are rebuilt from scratch on each load so a refresh does not add them a second
            // time.
            labelLayout.removeAllViews();
            for (int i = 0; i < labelList.size(); i++) {
                Map map = (Map) labelList.get(i);
                String labelName = map.get("labelName") == null ? "" : map.get("labelName").toString();

                View labelView = View.inflate(this, R.layout.item_group_label, null);
                TextView tv = labelView.findViewById(R.id.tv);
                tv.setText(labelName);
                labelLayout.addView(labelView);
            }

            List userList = null;
            // Cleared before adding either the owner's more icon or the group-card label, so
            // repeated loads keep exactly one item in the button.
            moreButton.removeAllViews();
            // State "0": send and dismiss buttons, the more menu, the name row, and the
            // administer, banned and upgrade controls.
            if ("0".equals(groupUserState)) {//群主
                sendButton.setVisibility(View.VISIBLE);
                negativeButton.setText("解散该群");
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_red));
                memberLayout.setVisibility(View.VISIBLE);
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.mipmap.icon_more_black);
                moreButton.addView(imageView);
                moreButton.setOnClickListener(this);
                groupUserNameView.setText(groupUserName);
                groupUserNameLayout.setVisibility(View.VISIBLE);
                setAdministerView.setVisibility(View.VISIBLE);
                bannedButton.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_to_administer).setVisibility(View.VISIBLE);
            } else if ("1".equals(groupUserState) || "2".equals(groupUserState)) {//管理员  //群成员
                sendButton.setVisibility(View.VISIBLE);
                negativeButton.setText("退出该群");
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_red));
                memberLayout.setVisibility(View.VISIBLE);
                setAdministerView.setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_to_administer).setVisibility(View.INVISIBLE);
                addGroupCardView();
                groupUserNameView.setText(groupUserName);
                groupUserNameLayout.setVisibility(View.VISIBLE);
                if("2".equals(groupUserState)){
                    bannedButton.setVisibility(View.VISIBLE);
                }
            } else if ("-1".equals(groupUserState)) {//非群成员
                sendButton.setVisibility(View.GONE);
                negativeButton.setText("申请加入");
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_blue));
                memberLayout.setVisibility(View.GONE);
                addGroupCardView();
                groupUserNameLayout.setVisibility(View.GONE);
                managerLayout.setVisibility(View.GONE);
                setAdministerView.setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_to_administer).setVisibility(View.INVISIBLE);
            } else {
                // Any unknown state only hides the managers row; the bottom button keeps whatever
                // it showed before.
                managerLayout.setVisibility(View.GONE);
            }
            // Member heads are built only for the member states, from the userList the request
            // asked for with a count of 10.
            if ("0".equals(groupUserState) || "1".equals(groupUserState) || "2".equals(groupUserState)) {
                userList = dataMap.get("userList") == null ? new ArrayList() : (List) dataMap.get("userList");
                memberHeadLayout.removeAllViews();
                for (int i = 0; i < userList.size(); i++) {
                    Map userData = (Map) userList.get(i);
                    String memberHeadPicture = userData.get("headPicture") == null ? "" : userData.get("headPicture").toString();
                    String memberUserId = userData.get("userId") == null ? "" : userData.get("userId").toString();
                    View memberHeadView = View.inflate(this, R.layout.item_group_user_head, null);
                    CircleImageView memberHeadImageView = memberHeadView.findViewById(R.id.iv_user_head);
                    GlobalUtil.imageLoadRoundPic(memberHeadImageView, "https://media.app.example" + memberHeadPicture);
                    // memberUserId is a per-iteration local, so each head's listener opens its own
                    // member's page.
                    memberHeadView.setOnClickListener(v -> openMemberHomePage(memberUserId, v));
                    memberHeadLayout.addView(memberHeadView);
                }
                managerLayout.setVisibility(View.VISIBLE);
            }
            //管理员头像
            List<String> pathList = (List<String>) dataMap.get("managerList");
            // managerList is read without a default; a missing list is passed in as null and
            // ignored by showManagerAvatars.
            showManagerAvatars(pathList);

            groupNameView.setText(groupName);
            groupIdView.setText("群号：" + groupNum);
            typeView.setText(typeName);
            // Shown as count over limit; for example userCount "8" and a limit of 200 give
            // "8/200", and the group number row shows "(8)".
            memberCountView.setText(userCount + "/" + userCountLimit);
            groupNumberView.setText("(" + userCount + ")");
            ownerNameView.setText(ownerName);
            GlobalUtil.imageLoad(ownerHeadView, "https://media.app.example" + ownerHeadPath);
            GlobalUtil.imageLoad(groupHeadView, "https://media.app.example" + groupAvatarPath);
            noticeView.setText(groupDesc);

            // "0" unchecks the switch and "1" checks it; any other value leaves it unchanged until
            // loadReceiveState reads the SDK.
            if ("0".equals(receiveState)) {
                messageQuietSwitch.setChecked(false);
            } else if ("1".equals(receiveState)) {
                messageQuietSwitch.setChecked(true);
            }
            // Runs last so the SDK's receive option wins over the server value just applied.
            loadReceiveState();
        } else {
            ToastUtil.show(this, jsStore.getRtNote());
            finish();
        }
    }

    private void validateGroupUsers(String information) {
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            // Walks the returned rows and stops at the first row that lacks group_id, user_id or
            // group_user_name; no state or view is changed either way.
            List userList = jsStore.getOutList();
            if (userList == null || userList.size() == 0) {
                return;
            }
            for (int i = 0; i < userList.size(); i++) {
                Map data = (Map) userList.get(i);
                String groupId = data.get("group_id") == null ? "" : data.get("group_id").toString();
                String userId = data.get("user_id") == null ? "" : data.get("user_id").toString();
                String groupUserName = data.get("group_user_name") == null ? "" : data.get("group_user_name").toString();
                if ("".equals(groupId) || "".equals(userId) || "".equals(groupUserName)) {
                    return;
                }
            }

        }
    }

    /**
     * A successful quit tells the application that groups changed, then closes the screen; any
     * other code shows the server note and the screen stays open.
     */
    private void handleQuitResult(String information) {
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            ToastUtil.show(this, "退出成功");
            MyApplication.getInstance().notifyGroupChanged();
            finish();
        } else {
            ToastUtil.show(this, jsStore.getRtNote());
        }
    }

    private void handleDismissResult(String information) {
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            ToastUtils.showLong("解散成功");
            // On success it posts CreateGroupEvent on the event bus and notifies the application
            // before closing, so other screens can refresh their group lists.
            EventBusUtils.sendEvent(new CreateGroupEvent());
            MyApplication.getInstance().notifyGroupChanged();
            finish();
        } else if (JsonStore.code0003.equals(jsStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
        } else {
            ToastUtil.show(this, jsStore.getRtNote());
        }
    }

    private void handleJoinResult(String information) {
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            // A successful join only means the request was accepted for the owner's review, so the
            // screen closes without loading the member view.
            ToastUtil.show(this, "申请成功,等待群主审核");
            finish();
        } else {
            ToastUtil.show(this, jsStore.getRtNote());
        }
    }

    private void handleUpgradeResult(String information) {
        LogUtil.e("升级结果:"+information);
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            ToastUtil.show(this, "升级成功!");
            MyApplication.getInstance().notifyGroupUpgraded();
            // Calls the base class's back handling directly, which closes this screen after the
            // application has been told about the upgrade.
            super.onBackPressed();
        } else if (JsonStore.code0003.equals(jsStore.getRtCode())) {
            // In this reply code0003 is shown as an expired login, while the dismiss and
            // receive-state handlers show it as a permission error.
            ToastUtil.show(this, "登录已过期!");
        } else {
            ToastUtil.show(this, jsStore.getRtNote());
        }
    }

    private void handleReceiveStateResult(String information) {
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            // Only stores the new receiveState; the switch is not touched here.
            receiveState = jsStore.getPojoValue("receiveState") == null ? "" : jsStore.getPojoValue("receiveState").toString();

        } else if (JsonStore.code0003.equals(jsStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    private void handleGroupUserNameResult(String information) {
        JsonStore jsStore = new JsonStore(information);
        if (JsonStore.code0000.equals(jsStore.getRtCode())) {
            // Shows the name the user typed (kept in inputUserName) once the server accepts it;
            // the groupUserName field keeps its old value until the next info load.
            groupUserNameView.setText(inputUserName);
        } else {
            ToastUtil.show(this, jsStore.getRtNote());
        }

    }

    private void showMoreMenu(View view) {
        View popupMoreView = View.inflate(this, R.layout.popupwindow_more_2_item, null);
        // Focusable so the popup takes input; it reuses the two-item menu layout, filled in here
        // with share and edit entries.
        final PopupWindow popupWindow = new PopupWindow(popupMoreView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll1 = popupMoreView.findViewById(R.id.ll1);
        LinearLayout ll2 = popupMoreView.findViewById(R.id.ll2);
        ImageView iv1 = popupMoreView.findViewById(R.id.iv1);
        ImageView iv2 = popupMoreView.findViewById(R.id.iv2);
        iv1.setImageResource(R.mipmap.icon_share_group);
        iv2.setImageResource(R.mipmap.icon_modify_group_info);
        TextView tv1 = popupMoreView.findViewById(R.id.tv1);
        TextView tv2 = popupMoreView.findViewById(R.id.tv2);
        tv1.setText("分享群名片");
        tv2.setText("修改群组资料");
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showShareDialog();

            }
        });
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The edit screen gets the fields from the last info load, including the raw label
                // list.
                startActivity(GroupInfoEditActivity.createIntent(GroupInfoActivity.this, groupName, groupAvatarPath, groupDesc, labelList, typeName, groupId));
            }
        });
        popupWindow.setTouchable(true);
        // Returning false lets every touch go through the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Dims the window behind the popup; the dismiss listener sets the alpha back to 1 however
        // the popup is closed.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(GroupInfoActivity.this, 1f);
            }
        });
        Drawable transparentDrawable = getResources().getDrawable(R.mipmap.img_transparent);
        // A background drawable is set, which PopupWindow relies on for dismissing when the user
        // touches outside it.
        popupWindow.setBackgroundDrawable(transparentDrawable);
        popupWindow.showAsDropDown(view);
    }

    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        // All five imported social platforms are hidden, so the sheet offers only the two in-app
        // targets added below.
        oks.addHiddenPlatform(Wechat.NAME);
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(WechatMoments.NAME);
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_private), "站内好友", new View.OnClickListener() {
            public void onClick(View v) {
                // Both targets build the same share message from the group's id, name, type and
                // avatar path as last loaded; this one picks people to send it to.
                String shareGroupMessage = TIMSendMessageUtils.getShareGroupMessage(groupId, groupName, typeName, groupAvatarPath);
                FansSelectActivity.start(GroupInfoActivity.this,"选择分享",true,shareGroupMessage,false,"");
            }
        });
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_group), "站内群组", new View.OnClickListener() {
            public void onClick(View v) {
                String shareGroupMessage = TIMSendMessageUtils.getShareGroupMessage(groupId, groupName, typeName, groupAvatarPath);
                // This target picks in-app groups through the share-choose list instead of the
                // people picker.
                startActivity(ShareChooseListActivity.createShareIntent(GroupInfoActivity.this, true, shareGroupMessage));
            }
        });
        oks.show(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGroupInfoEvent(RefreshGroupInfoEvent event) {
        requestGroupInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if still showing, so it does not outlive its activity
        // window.
        cancelLoadingMoreDialog();
    }

    public static Intent getJumpIntent(Context context, String groupId) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("groupId", groupId);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; activity callers keep the normal task behaviour.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
