/*
 * Binds each map in a dub-combination list to a row that shows the dubber's avatar, level icon,
 * name, sex icon, signature and remark, and routes the row's four taps. Share and play taps go to
 * listeners that the host registers through the setters. The avatar opens that user's home page.
 * The dub button either starts a new dub for the adapter's videoId or opens the combination
 * detail, depending on login state, whose row it is, joinId and the record-audio permission. A
 * missing map key is read as an empty string, except "sex", which defaults to "1".
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

/**
 * 配音视频合成列表
 */
public class CombineListForVideoDetailAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Video that every row belongs to; it is the same for all rows and is sent to DubActivity as
     * "videoId" whenever a dub starts.
     */
    private String videoId;
    /**
     * Receives share taps as the row position only; while it is null, share taps do nothing.
     */
    private CollectChangeListener shareListener;
    /**
     * Receives play taps; while it is null, every play tap shows the not-found toast instead.
     */
    private PlayListener playListener;

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setShareListener(CollectChangeListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The list goes to the base adapter, and rows read it back through mData by position.
     */
    public CombineListForVideoDetailAdapter(Context context, List<Map<String, Object>> list, String videoId) {
        super(context, list);
        this.videoId = videoId;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_combine_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Missing keys become empty strings, so the later isEmpty and equals checks and the URL
        // concatenation never meet null.
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String photo = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String sex = map.get("sex") == null ? "1" : map.get("sex").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String dubTitle = map.get("remark") == null ? "" : map.get("remark").toString();
        String dubVidAdd = map.get("videoFilePath") == null ? "" : map.get("videoFilePath").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
        String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();
        // Stored picture paths are relative, so a fixed media host is put in front of them; an
        // empty path still produces the bare host URL.
        GlobalUtil.imageLoadNoDisplay(holder1.headPic, "https://media.example" + photo);
        GlobalUtil.imageLoadNoDefault(holder1.levelIcon, "https://media.example" + levelIcon);
        holder1.userName.setText(userName);
        holder1.dubDesc.setText(dubTitle);
        // Both branches set visibility because rows are recycled. GONE frees the space when there
        // is no signature.
        if (TextUtils.isEmpty(signature)) {
            holder1.signature.setVisibility(View.GONE);
        } else {
            holder1.signature.setText(signature);
            holder1.signature.setVisibility(View.VISIBLE);
        }
        // Only "1" shows the girl icon; any other value shows the boy icon. A missing sex defaults
        // to "1", so it shows the girl icon.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder1.userName, R.mipmap.icon_sex_girl_big);
        } else {
            GeneralUtils.drawableRight(holder1.userName, R.mipmap.icon_sex_boy_big);
        }

        //分享
        holder1.shareButton.setOnClickListener(view -> onShareClick(position, view));
        //头像
        holder1.headPic.setOnClickListener(view -> openUserHomePage(userId, view));
        //播放
        holder1.dubPlayButton.setOnClickListener(view -> playVideo(dubVidAdd, position, view));
        //配音
        holder1.toDubButton.setOnClickListener(view -> onDubClick(userId, joinId, sponsorId, view));
    }

    //---------------------------------------------------点击事件--------------------------------------------

    private void onDubClick(String userId, String joinId, String sponsorId, View view) {
        // An empty stored user id means nobody is logged in, so a login popup is anchored to the
        // tapped view and nothing else happens.
        String userIdStr = SettingUtil.getUserId();
        if (TextUtils.isEmpty(userIdStr)) {
            new LoginPopupWindow(getContext()).show(view);
        } else {
            // The viewer's own row always opens the detail. On another user's row, an empty joinId
            // starts a new dub and a non-empty one opens the detail. Example: viewer "7", row user
            // "9", joinId "" leads to the permission check and then to DubActivity.
            if (!userId.equals(userIdStr)) {
                if (TextUtils.isEmpty(joinId)) {
                    // Recording needs RECORD_AUDIO. If it is already granted the dub starts at
                    // once; otherwise startDub runs only from onGranted after the request.
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        startDub(videoId, sponsorId);
                    } else {
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                startDub(videoId, sponsorId);
                            }

                            @Override
                            public void onDenied() {
                                // On denial, a dialog with cancel and settings buttons explains
                                // that recording needs the permission; its click handler opens the
                                // app settings through PermissionUtils.
                                GeneralUtils.showToastDialog(getContext(), "",
                                        GeneralUtils.getString(R.string.recording_without_permission), "取消", "去设置",
                                        ((dialog, which) -> openSettings(dialog, which)));
                            }

                            private void openSettings(DialogInterface dialog, int which) {
                                PermissionUtils.jumpToSetting(getContext());
                            }
                        }).request();
                    }
                } else {
                    //查看配音详情
                    UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
                }
            } else {
                UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
            }
        }
    }

    //---------------------------------------------------点击事件--------------------------------------------

    /**
     * 打开个人主页
     */
    private void openUserHomePage(String userId, View view) {
        // The viewer's id goes along with the target id. A target id that was missing from the map
        // is empty here, so the method returns without navigating.
        String userIdStr = SettingUtil.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = OtherPeopleHomePageActivity.newIntent(getContext(), userId, userIdStr);
        getContext().startActivity(intent);
    }

    private void playVideo(String url, int position, View view) {
        // Playing needs both a registered listener and a non-empty videoFilePath; otherwise a
        // toast reports the video as not found. dubUserId is always passed as an empty string.
        if (playListener != null && !TextUtils.isEmpty(url)) {
            playListener.onPlay(url, "", position);
        } else {
            ToastUtil.showToast("配音视频资源没找到!");
        }
    }

    /**
     * The position was captured when the row was bound, so it is the index the row had at that
     * bind.
     */
    private void onShareClick(int position, View view) {
        if (shareListener != null) {
            shareListener.onClick(position);
        }
    }

    /**
     * Builds the DubActivity extras from the adapter's videoId and the row's sponsorId; dubType is
     * fixed at 3 for every dub started from this list.
     */
    private void startDub(String videoId, String sponsorId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(getContext(), bundle);
        getContext().startActivity(intent);
    }

    /**
     * Keeps view references that onInitializeView looks up once for each created row.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView headPic;
        public TextView userName;
        public TextView dubDesc;
        public SelectableRoundedImageView levelIcon;
        public ImageView toDubButton;
        public ImageView shareButton;
        public ImageView dubPlayButton;
        public TextView signature;

        public ViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            headPic = itemView.findViewById(R.id.iv_head_pic);
            levelIcon = itemView.findViewById(R.id.iv_level);
            FrameLayout flPhoto = itemView.findViewById(R.id.fl_photo);
            userName = itemView.findViewById(R.id.tv_user_name);
            signature = itemView.findViewById(R.id.tv_user_sign);
            RelativeLayout rlUserMsg = itemView.findViewById(R.id.rl_user);
            shareButton = itemView.findViewById(R.id.tv_share);
            dubDesc = itemView.findViewById(R.id.tv_dub_desc);
            dubPlayButton = itemView.findViewById(R.id.iv_dub_play);
            toDubButton = itemView.findViewById(R.id.iv_to_dub);
        }
    }

    /**
     * Implemented by the host to play a combination video; this adapter passes the row position
     * along with the URL.
     */
    public interface PlayListener {
        //配音视频播放地址
        void onPlay(String url, String dubUserId, int position);
    }
}
