/*
 * Shows a single comment invitation, parsed from the "data" argument, and lets the invitee accept
 * or reject it. setData fills the cover, avatar, title and time rows from that string, and shows
 * the accept/reject bar only when the invitation's creator is not the current user. Tapping agree
 * or reject sets commentStatus to 2 or 9, asks for confirmation, then submitCommentStatus posts it
 * with logId. The handler sends the reply to handleStatusResponse, which hides the bar and stamps
 * the time row. After acceptance, the comment button passes the original data string to the
 * hosting activity.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import network.ApiResponse;

/**
 * 点评
 */
public class InvitationToCommentNotifyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Identifies the invitation when its new status is submitted.
     */
    private String logId;
    /**
     * The raw reply string. setData parses it, and it is passed unchanged to the activity when the
     * user starts commenting.
     */
    private String inviteData;

    private TextView titleText;
    private SelectableRoundedImageView coverImage;
    private TextView videoNameText;
    private TextView invitationTime;
    private TextView acceptTime;
    private TextView endTime;
    private FrameLayout photoContainer;

    private TextView rejectButton;
    private TextView agreeButton;
    private CheckBox rejectPermanent;
    private LinearLayout acceptLayout;
    private TextView commentDub;

    private View rootView;

    private String filePath;
    private String videoName;
    private String createId;//创建该信息的人的id

    /**
     * Set in onClick just before the confirm dialog opens. It is read both when building the
     * request and when handling the reply.
     */
    private int commentStatus;//2=接受, 9=拒绝

    /**
     * Both values are stored as arguments so that onCreate can read them back.
     */
    public static InvitationToCommentNotifyFragment newInstance(String logId, String data) {
        InvitationToCommentNotifyFragment fragment = new InvitationToCommentNotifyFragment();
        Bundle args = new Bundle();
        args.putString("logId", logId);
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            logId = getArguments().getString("logId");
            inviteData = getArguments().getString("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and filled once and reused on later onCreateView calls.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_invitation_to_comment_notify, container, false);
            initView();
            bindClickListeners();
            setData();
        }
        return rootView;
    }

    /**
     * Code 0 shows a network error toast; code 1 carries the status reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleStatusResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 提交点评邀请的处理结果
     **/
    private void submitCommentStatus() {
        try {
            ApiResponse resp = new ApiResponse();
            resp.put("token", SettingUtil.getUserToken());
            resp.put("currentTime", GlobalUtil.getCurrentTime());
            resp.put("logId", logId);
            resp.put("commentStatus", commentStatus);

            // rejectUser is sent only when rejecting with the checkbox ticked; the checkbox is
            // ignored on acceptance.
            if (commentStatus == 9 && rejectPermanent.isChecked()) {
                resp.put("rejectUser", "yes");
            }

            String request = resp.build();
            // Message code 1 routes the reply to handleStatusResponse.
            HttpUtil.sendPostEncode(request, "https://api.dubbing.example/api/app/v1/vshowRim/updateInviteCommentStatus", handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The comment button is not bound here; it gets its listener only after a successful
     * acceptance. initView must run first so userAvatar is set.
     */
    private void bindClickListeners() {
        photoContainer.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
    }

    /**
     * 提交点评邀请处理后的返回结果
     */
    private void handleStatusResponse(String responseStr) {
        ApiResponse resp = new ApiResponse(responseStr);
        //success
        if (ApiResponse.CODE_SUCCESS.equals(resp.getCode())) {

            // Hiding the bar stops the status from being sent again from this screen.
            acceptLayout.setVisibility(View.GONE);

            if (commentStatus == 2) {
                ToastUtil.showToast("成功接受点评邀请!");
                commentDub.setVisibility(View.VISIBLE);
                commentDub.setOnClickListener(this);
                // The shown time is taken from GlobalUtil.getCurrentTime() when the reply arrives,
                // not from the response.
                acceptTime.setText(String.format("%s%s", "接受邀请时间：", DateUtil.long2Str(GlobalUtil.getCurrentTime(), "yyyy年MM月dd日HH:mm")));
            } else {
                ToastUtil.showToast("已拒绝用户点评邀请!");
                acceptTime.setText(String.format("%s%s", "拒绝邀请时间：", DateUtil.long2Str(GlobalUtil.getCurrentTime(), "yyyy年MM月dd日HH:mm")));
            }

            acceptTime.setVisibility(View.VISIBLE);

            //no permission
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(resp.getCode())) {
            // The login popup is anchored on the accept bar.
            new LoginPopupWindow(getContext()).show(acceptLayout);
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    private void showStatusConfirmDialog() {
        String content;
        // Accepting shows a text from resources; rejecting shows a fixed question.
        if (commentStatus == 2)
            content = GeneralUtils.getString(R.string.dub_comment_tips);
        else
            content = "确定拒绝点评邀请?";

        GeneralUtils.showToastDialog(getContext(), "", content,
                "取消", "确定", (dialog, which) -> onStatusConfirmed(dialog, which));
    }

    /**
     * 确定提交点评邀请处理对话框
     * 提交点评邀请处理
     **/
    private void onStatusConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitCommentStatus();
    }

    private CircleImageView userAvatar;

    private void initView() {

        userAvatar = rootView.findViewById(R.id.iv_user_pic);
        titleText = rootView.findViewById(R.id.tv_title);
        coverImage = rootView.findViewById(R.id.iv_photo);
        videoNameText = rootView.findViewById(R.id.tv_video_name);
        invitationTime = rootView.findViewById(R.id.tv_invitation_time);
        acceptTime = rootView.findViewById(R.id.tv_accept_time);
        endTime = rootView.findViewById(R.id.tv_end_time);
        photoContainer = rootView.findViewById(R.id.fl_photo);
        rejectButton = rootView.findViewById(R.id.tv_reject);
        agreeButton = rootView.findViewById(R.id.tv_agree);
        rejectPermanent = rootView.findViewById(R.id.cb_check);
        acceptLayout = rootView.findViewById(R.id.ll_accept_invitation);
        commentDub = rootView.findViewById(R.id.tv_comment_dub);

        // The photo frame uses screen width minus 38dp, divided by 1.8. For example, at 1080 px
        // wide and 3x density: (1080 − 114) / 1.8 = 536.67, truncated to 536.
        int height = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 19 * 2)) / 1.8);

        LayoutUtils.setLayoutHeight(photoContainer, height);
    }

    private void setData() {
        // If the stored reply is not a success, no field is set and the accept bar keeps its
        // inflated visibility.
        ApiResponse dataResponse = new ApiResponse(inviteData);
        //success
        if (ApiResponse.CODE_SUCCESS.equals(dataResponse.getCode())) {

            // Missing keys fall back to "" or 0L. The casts expect String and Long values when a
            // key is present.
            videoName = (String) dataResponse.get("videoName", "");
            filePath = (String) dataResponse.get("filePath", "");
            String coverUrl = (String) dataResponse.get("coverPath", "");
            String userImgUrl = (String) dataResponse.get("headPicture", "");
            String title = (String) dataResponse.get("title", "");
            long invitationTimeData = (Long) dataResponse.get("createTime", 0L);
            long acceptTimeData = (Long) dataResponse.get("updateTime", 0L);
            long endTimeData = (Long) dataResponse.get("commentTime", 0L);

            videoNameText.setText(videoName);
            titleText.setText(title);
            // Image paths from the reply are relative and are joined onto a fixed media base URL.
            GlobalUtil.imageLoadRoundPic(userAvatar, "https://media.dubbing.example" + userImgUrl);
            GlobalUtil.imageLoad(coverImage, "https://media.dubbing.example" + coverUrl);

            // A time of 0 is treated as absent, and its row is hidden.
            if (invitationTimeData != 0L) {
                invitationTime.setText(String.format("邀请时间：%s", DateUtil.long2Str(invitationTimeData, "yyyy年MM月dd日HH:mm")));
                invitationTime.setVisibility(View.VISIBLE);
            } else
                invitationTime.setVisibility(View.GONE);

            if (acceptTimeData != 0L) {
                // The label for the update time comes from the reply's updateTimeName field.
                String acceptTimeTag = (String) dataResponse.get("updateTimeName", "");
                acceptTime.setText(String.format("%s%s%s", acceptTimeTag, "：", DateUtil.long2Str(acceptTimeData, "yyyy年MM月dd日HH:mm")));
                acceptTime.setVisibility(View.VISIBLE);
            } else
                acceptTime.setVisibility(View.GONE);

            if (endTimeData != 0L) {
                endTime.setText(String.format("点评时间：%s", DateUtil.long2Str(endTimeData, "yyyy年MM月dd日HH:mm")));
                endTime.setVisibility(View.VISIBLE);
            } else
                endTime.setVisibility(View.GONE);

            createId = (String) dataResponse.get("createId", "");

            // The bar is shown only to someone other than the creator; for the creator it keeps
            // its inflated visibility.
            if (!createId.equals(SettingUtil.getUserId())) {
                acceptLayout.setVisibility(View.VISIBLE);//邀请
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_pic:
                // With an empty createId, tapping the avatar does nothing.
                if (!TextUtils.isEmpty(createId))//查看创建者主页
                    OtherPeopleHomePageActivity.start(getContext(), createId, SettingUtil.getUserId());
                break;
            case R.id.tv_reject:
                this.commentStatus = 9;
                showStatusConfirmDialog();
                break;
            case R.id.tv_agree:
                this.commentStatus = 2;
                showStatusConfirmDialog();
                break;
            case R.id.tv_comment_dub://点评
                // Commenting opens only when the fragment is hosted by
                // InvitationToCommentNotifyActivity.
                if (getContext() instanceof InvitationToCommentNotifyActivity) {
                    ((InvitationToCommentNotifyActivity) getContext()).showWorksComment(inviteData);
                }
                break;
            case R.id.fl_photo://播放视频
                // The preview is built without user info, and its action button is hidden.
                VideoPreviewView videoPlayView = new VideoPreviewView(getContext(), filePath, videoName);
                videoPlayView.setBtnViewVisibility(View.GONE);
                videoPlayView.initPlayView();
                videoPlayView.startPreview(v);
                break;
        }
    }
}
