/*
 * Shows one comment-invitation record, passed in as a JSON string, and lets the user accept or
 * reject it. newInstance stores the log id and the JSON in the arguments, and onCreate reads them
 * back. onCreateView inflates the layout once, finds the views, attaches listeners and fills the
 * views from the JSON. Accept and reject set status to 2 or 9 and open a confirm dialog;
 * confirming posts that status. The reply reaches setUpdateResultData through the handler, which
 * reads the same status field to choose its message.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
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

import app.store.JsonStore;

public class InvitationToCommentNotifyFragment extends BaseFragment implements View.OnClickListener {

    private CheckBox cb_check;
    private SelectableRoundedImageView iv_photo;
    private TextView tv_title;
    private TextView tv_comment_dub;
    private TextView tv_video_name;
    private TextView tv_invitation_time;
    private CircleImageView iv_user_pic;
    private TextView tv_agree;
    private String filePath;
    private String videoName;
    private TextView tv_end_time;
    private FrameLayout fl_photo;
    private TextView tv_reject;
    private String logId;
    /**
     * Raw invitation JSON from the arguments. setData parses it, and it is also handed unchanged
     * to the host activity when the comment button is clicked.
     */
    private String data;
    private View rootView;
    private static final String DATA = "data";
    private static final String LOG_ID = "logId";
    private LinearLayout ll_accept_invitation;
    private TextView tv_accept_time;
    /**
     * Id of the video's creator, read in setData. It stays null until a successful parse, and that
     * keeps the avatar click from opening a profile.
     */
    private String createId;

    private static final int UPDATE_INVITE_COMMENT_STATUS = 1;//更新邀请(post)
    /**
     * Requested invitation status: 2 for accept, 9 for reject. onClick sets it before the dialog
     * opens, and both the request and its result handler read it again, so it must stay the same
     * while a request is pending.
     */
    private int status;

    /**
     * Routes HTTP replies by message code. Code 0 shows a network-error toast, and
     * UPDATE_INVITE_COMMENT_STATUS passes the reply body on as text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case UPDATE_INVITE_COMMENT_STATUS:
                    setUpdateResultData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
        tv_title = rootView.findViewById(R.id.tv_title);
        iv_photo = rootView.findViewById(R.id.iv_photo);
        tv_video_name = rootView.findViewById(R.id.tv_video_name);
        tv_invitation_time = rootView.findViewById(R.id.tv_invitation_time);
        tv_accept_time = rootView.findViewById(R.id.tv_accept_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
        fl_photo = rootView.findViewById(R.id.fl_photo);
        tv_reject = rootView.findViewById(R.id.tv_reject);
        tv_agree = rootView.findViewById(R.id.tv_agree);
        cb_check = rootView.findViewById(R.id.cb_check);
        ll_accept_invitation = rootView.findViewById(R.id.ll_accept_invitation);
        tv_comment_dub = rootView.findViewById(R.id.tv_comment_dub);

        // Sizes the cover frame to a 1.8 width-to-height ratio after subtracting a 38dp margin.
        // For example, on a 1080px screen where 38dp is 114px, (1080 - 114) / 1.8 = 536.67, which
        // is truncated to 536px.
        int screenWidth = ScreenUtils.getScreenWidth();
        int margin = DensityUtil.dip2px(getContext(), 38.0F);
        int height = (int)((screenWidth - margin) / 1.8);
        LayoutUtils.setLayoutHeight(fl_photo, height);
    }

    /**
     * Puts both values in the argument bundle so that onCreate can read them, including after the
     * system recreates the fragment.
     */
    public static InvitationToCommentNotifyFragment newInstance(String logId, String data) {
        InvitationToCommentNotifyFragment fragment = new InvitationToCommentNotifyFragment();
        Bundle args = new Bundle();
        args.putString(LOG_ID, logId);
        args.putString(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * 更新点评邀请状态
     * */
    private void sendUpdateRequest() {
        // Builds the body from the user token, the current time, the log id and the chosen status.
        // Any exception is printed and swallowed, so no request is sent and the screen stays
        // unchanged.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("logId", logId);
            jsonStore.putPojo("commentStatus", status);
            // The rejectUser flag is sent only when rejecting with the checkbox ticked. For an
            // accept it is left out whatever the box shows.
            if (status == 9 && cb_check.isChecked()){
                jsonStore.putPojo("rejectUser", "yes");
            }

            // The reply comes back to the handler under UPDATE_INVITE_COMMENT_STATUS, tagged with
            // this fragment's tag.
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/vshowRim/updateInviteCommentStatus",
                    handler, UPDATE_INVITE_COMMENT_STATUS,  getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // Nothing is filled in unless the JSON carries the success code. Missing fields fall back
        // to empty strings or 0.
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.CODE_SUCCESS.equals(jsonStore.getRtCode())) {
            videoName = (String) jsonStore.getPojoConverted("videoName", "");
            filePath = (String) jsonStore.getPojoConverted("filePath", "");
            String coverPath = (String) jsonStore.getPojoConverted("coverPath", "");
            String headPicture = (String) jsonStore.getPojoConverted("headPicture", "");
            String title = (String) jsonStore.getPojoConverted("title", "");
            long createTime = (Long) jsonStore.getPojoConverted("createTime", 0L);
            long updateTime = (Long) jsonStore.getPojoConverted("updateTime", 0L);
            long commentTime = (Long) jsonStore.getPojoConverted("commentTime", 0L);

            tv_video_name.setText(videoName);
            tv_title.setText(title);
            GlobalUtil.imageLoadRoundPic(iv_user_pic, "https://media.service.example" + headPicture);
            GlobalUtil.imageLoad(iv_photo, "https://media.service.example" + coverPath);

            // A zero timestamp, whether absent or sent as 0, hides its row instead of showing a
            // formatted zero date.
            if (createTime != 0){
                tv_invitation_time.setText(String.format("邀请时间：%s",
                        DateUtil.long2Str(createTime, "yyyy年MM月dd日HH:mm")));
                tv_invitation_time.setVisibility(View.VISIBLE);
            }else {
                tv_invitation_time.setVisibility(View.GONE);
            }

            if (updateTime != 0){
                // The label for this row comes from the JSON and is joined to the date by a
                // full-width colon, giving the label, then "：", then the formatted time.
                String updateTimeName = (String) jsonStore.getPojoConverted("updateTimeName", "");
                tv_accept_time.setText(String.format("%s%s%s", updateTimeName, "：",
                        DateUtil.long2Str(updateTime, "yyyy年MM月dd日HH:mm")));
                tv_accept_time.setVisibility(View.VISIBLE);
            }else {
                tv_accept_time.setVisibility(View.GONE);
            }

            if (commentTime != 0){
                tv_end_time.setText(String.format("点评时间：%s",
                        DateUtil.long2Str(commentTime, "yyyy年MM月dd日HH:mm")));
                tv_end_time.setVisibility(View.VISIBLE);
            }else {
                tv_end_time.setVisibility(View.GONE);
            }

            createId = (String) jsonStore.getPojoConverted("createId", "");
            // The accept/reject panel is made visible only when the viewer is not the creator.
            // Otherwise it keeps the visibility it was inflated with.
            if (!createId.equals(SettingUtil.getUserId())){
                 //不是自己发布的视频
                ll_accept_invitation.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The comment-dub button is not wired here. It gets its listener only after an accept succeeds
     * in setUpdateResultData.
     */
    private void setListener() {
        fl_photo.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        iv_user_pic.setOnClickListener(this);
    }

    private void setUpdateResultData(String json){
        JsonStore jsonStore = new JsonStore(json);
        // On success the panel is hidden so the choice cannot be sent again. The time row is then
        // overwritten with the local current time, not a value from the server.
        if (JsonStore.CODE_SUCCESS.equals(jsonStore.getRtCode())) {
            ll_accept_invitation.setVisibility(View.GONE);
            // Status 2 reveals the comment button and wires its click. Any other status is treated
            // as a rejection.
            if (status == 2){
                //接受邀请
                ToastUtil.showToast("成功接受点评邀请!");
                tv_comment_dub.setVisibility(View.VISIBLE);
                tv_comment_dub.setOnClickListener(this);
                tv_accept_time.setText(String.format("%s%s", "接受邀请时间：",
                        DateUtil.long2Str(GlobalUtil.getCurrentTime(), "yyyy年MM月dd日HH:mm")));
            }else {
                //拒绝邀请
                ToastUtil.showToast("已拒绝用户点评邀请!");
                tv_accept_time.setText(String.format("%s%s", "拒绝邀请时间：",
                        DateUtil.long2Str(GlobalUtil.getCurrentTime(), "yyyy年MM月dd日HH:mm")));
            }

            tv_accept_time.setVisibility(View.VISIBLE);
        } else if (JsonStore.CODE_NOT_LOGIN.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(ll_accept_invitation);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void showDialog() {
        // The dialog text depends on status, so status must be set before this is called. The
        // request is sent only from the confirm button, after the dialog is dismissed.
        String note = status == 2 ? GeneralUtils.getString(R.string.dub_comment_tips) : "确定拒绝点评邀请?";

        GeneralUtils.showToastDialog(getContext(), "", note, "取消", "确定",
                (dialog, which) -> {
                    dialog.dismiss();
                    sendUpdateRequest();
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_user_pic:
                // createId is null until setData succeeds, so before that the avatar click does
                // nothing.
                if (!TextUtils.isEmpty(createId)){
                    OtherPeopleHomePageActivity.start(getContext(),
                            createId, SettingUtil.getUserId());
                }
                break;
            case R.id.fl_photo:
                //点击打开视频界面
                VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(), filePath, videoName);
                videoPreviewView.setBtnViewVisibility(View.GONE);
                videoPreviewView.initPlayView();
                videoPreviewView.startPreview(v);
                break;
            case R.id.tv_reject:
                //拒绝
                status = 9;
                showDialog();
                break;
            case R.id.tv_agree:
                //接受
                status = 2;
                showDialog();
                break;
            case R.id.tv_comment_dub:
                //点评视频
                if (getContext() instanceof InvitationToCommentNotifyActivity) {
                    InvitationToCommentNotifyActivity activity = (InvitationToCommentNotifyActivity) getContext();
                    activity.loadCommentPager(data);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, logId and data stay null.
        if (getArguments() != null) {
            logId = getArguments().getString(LOG_ID);
            data = getArguments().getString(DATA);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null){
            // The inflated view is kept in rootView and returned on later calls, so finding views,
            // listeners and data setup run once per fragment instance. initView must come first
            // because the other two use the fields it fills.
            rootView = inflater.inflate(R.layout.fragment_invitation_to_comment_notify, container, false);
            initView();
            setListener();
            setData();
        }
        return rootView;
    }
}
