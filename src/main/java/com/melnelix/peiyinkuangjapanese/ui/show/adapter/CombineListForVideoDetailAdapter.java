/*
 * Binds each row of a list of string-keyed maps, one per dubbing entry of a video, into a row
 * view, then wires the row's buttons. Each bind reads the row's fields with defaults, loads the
 * avatar and level images, shows name, description and an optional signature, and picks a sex
 * icon. Share and preview taps go to callbacks the host sets through the setters. The dub button
 * chooses between a login popup, the dubbing screen (behind the audio recording permission) and
 * the combined detail screen. The video id is shared state that is read when the dub button is
 * tapped.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

public class CombineListForVideoDetailAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnItemClickListener shareListener;
    private OnDubbingPreView dubbingPreView;
    /**
     * Set in the constructor and replaceable through setVideoId; the dub lambda reads this field
     * at tap time, not at bind time.
     */
    private String            videoId;

    /**
     * Lets the host play a row's video; thumb is always passed as an empty string by this adapter.
     */
    public interface OnDubbingPreView {
        void onPreView(String videoUrl, String thumb, int position);
    }

    public CombineListForVideoDetailAdapter(Context context, List<Map<String, Object>> dubAllList, String videoId) {
        super(context, dubAllList);
        this.videoId = videoId;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_combine_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;
        Map<String,Object> map = mData.get(position);
        // Every field falls back to an empty string when the key is absent, except sex, which
        // falls back to "1".
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String headPic = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String sex = map.get("sex") == null ? "1" : map.get("sex").toString();
        String level = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String name = map.get("remark") == null ? "" : map.get("remark").toString();
        String videoFilePath = map.get("videoFilePath") == null ? "" : map.get("videoFilePath").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();
        String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();
        // The server-relative picture paths are appended to a fixed base address, so an empty path
        // still yields a request to the bare base.
        GlobalUtil.imageLoadNoDisplay(holder.iv_head_pic, "https://media.example" + headPic);
        GlobalUtil.imageLoadNoDefault(holder.iv_level, "https://media.example" + level);
        holder.tv_user_name.setText(userName);
        holder.tv_dub_desc.setText(name);
        // Visibility is set in both branches because holders are reused, so a row without a
        // signature must hide a view a previous row may have shown.
        if (TextUtils.isEmpty(signature)) {
            holder.tv_user_sign.setVisibility(View.GONE);
        } else {
            holder.tv_user_sign.setText(signature);
            holder.tv_user_sign.setVisibility(View.VISIBLE);
        }

        // Any value other than "1" gets the boy icon, so a missing sex (defaulted to "1") shows
        // the girl icon.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_girl_big);
        } else {
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_boy_big);
        }

        // The listeners capture the position passed to this bind, so they report the index the row
        // had when it was last bound.
        holder.tv_share.setOnClickListener(v -> {
            if(shareListener != null){
                shareListener.onClick(position);
            }
        });

        // Does nothing when the row has no userId; otherwise opens that user's home page, passing
        // the logged-in id as the second argument.
        holder.iv_head_pic.setOnClickListener(v->{
            String userIdTemp = SettingUtil.getUserId();
            if(TextUtils.isEmpty(userId)){
                return;
            }
            getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(),userId,userIdTemp));
        });

        holder.iv_dub_play.setOnClickListener(v -> {
            // The toast appears both when no preview callback is set and when the row has no video
            // path.
            if(dubbingPreView != null && !TextUtils.isEmpty(videoFilePath)){
                dubbingPreView.onPreView(videoFilePath,"",position);
            }else {
                ToastUtil.showToast("配音视频资源没找到!");
            }

        });

        // An empty stored user id means not logged in, so the login popup is shown anchored to the
        // tapped button.
        holder.iv_to_dub.setOnClickListener(v ->{
            String userIdTemp = SettingUtil.getUserId();
            //判断是否登陆
            if(TextUtils.isEmpty(userIdTemp)){
                new LoginPopupWindow(getContext()).show(v);
            }else if(!userId.equals(userIdTemp)){
                if(TextUtils.isEmpty(joinId)){
                    // Dubbing records audio, so DubActivity is only started once RECORD_AUDIO is
                    // granted, either already or after the request below.
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        goToDub(videoId, sponsorId);
                    } else {
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                                .callback(new PermissionUtils.SimpleCallback() {
                                    @Override
                                    public void onGranted() {
                                        goToDub(videoId, sponsorId);
                                    }

                                    @Override
                                    public void onDenied() {
                                        // On denial nothing starts; the dialog's click callback
                                        // sends the user to the app's settings page to grant the
                                        // permission there.
                                        GeneralUtils.showToastDialog(getContext(), "", GeneralUtils.getString(
                                                R.string.recording_without_permission), "取消", "去设置", (dialog, which) -> {
                                            PermissionUtils.jumpToSetting(getContext());
                                        });
                                    }
                                }).request();
                    }
                }else {
                    UserDubCombinDetailActivity.start(getContext(), sponsorId,false);
                }
            }else {
                // Reached when the entry belongs to the logged-in user, who is taken to the
                // combined detail rather than dubbing their own entry.
                UserDubCombinDetailActivity.start(getContext(), sponsorId,false);
            }
        });
    }


    /**
     * Packs videoId, sponsorId and a dubType of 3 into a bundle and starts DubActivity with the
     * intent built from it.
     */
    private void goToDub(String videoId, String sponsorId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.getJumpIntent(getContext(), bundle);
        getContext().startActivity(intent);
    }

    public void setDubbingPreView(OnDubbingPreView listener){
        this.dubbingPreView = listener;
    }

    /**
     * Rows already bound also use the new id on their next dub tap, because the click handler
     * reads the field rather than a captured copy.
     */
    public void setVideoId(String videoId){
        this.videoId = videoId;
    }

    /**
     * The listener receives the row position from the share button; with no listener set, share
     * taps are ignored.
     */
    public void setShareListener(OnItemClickListener listener){
        shareListener = listener;
    }

    /**
     * Holds direct references to the row's child views so binding can set them without searching
     * the layout each time.
     */
    public static class ViewHolder extends BaseViewHolder {
        public CircleImageView                iv_head_pic; //头像
        public SelectableRoundedImageView     iv_level; //等级
        public FrameLayout                    fl_photo;
        public TextView                       tv_user_name;//用户名
        public TextView                       tv_user_sign;//用户签名
        public RelativeLayout                 rl_user;
        public ImageView                      tv_share;//分享
        public TextView                       tv_dub_desc;
        public ImageView                      iv_dub_play;
        public ImageView                      iv_to_dub;
        public View                           rootView;
        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_level);
            fl_photo = (FrameLayout) rootView.findViewById(R.id.fl_photo);
            tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
            tv_user_sign = (TextView) rootView.findViewById(R.id.tv_user_sign);
            rl_user = (RelativeLayout) rootView.findViewById(R.id.rl_user);
            tv_share = (ImageView) rootView.findViewById(R.id.tv_share);
            tv_dub_desc = (TextView) rootView.findViewById(R.id.tv_dub_desc);
            iv_dub_play = (ImageView) rootView.findViewById(R.id.iv_dub_play);
            iv_to_dub = (ImageView) rootView.findViewById(R.id.iv_to_dub);
        }
    }
}
