/*
 * Binds each map-backed row into an item that shows a member's avatar, level badge, name, optional
 * signature and sex icon, plus a cover image, video name, remark and role label, and wires four
 * taps per row. ViewHolder.setData fills the views. onBindBaseViewHolder reads the ids the taps
 * need and attaches handlers that capture them along with the row position. Share and preview taps
 * go out through ShareListener and OnDubbingPreView, which the host installs with the two setters.
 * The dub tap picks a login popup, the detail screen or DubActivity based on login state, row
 * owner and joinId, asking for microphone permission first.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

/**
 * Rows are maps keyed by field names; every value is read through toString, and a missing key
 * becomes an empty string, or "1" in the case of sex.
 */
public class UserDubAssignListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional; while null, share taps do nothing.
     */
    private ShareListener shareListener;
    /**
     * Optional; while null, every cover tap falls through to the not-found toast.
     */
    private OnDubbingPreView dubbingPreView;

    public UserDubAssignListAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Values read here are captured by the click handlers below, and every bind replaces all
        // four handlers, so a recycled view acts on the row it was last bound to.
        Map<String, Object> data = mData.get(position);
        Object videoId = data.get("videoId");
        String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();

        String videoIdStr = videoId == null ? "" : data.get("videoId").toString();
        String sponsorId = data.get("sponsorId") == null ? "" : data.get("sponsorId").toString();
        // The map's userId is the row owner; it is compared with the logged-in id to choose the
        // dub action and is passed to the profile screen on an avatar tap.
        String createId = data.get("userId") == null ? "" : data.get("userId").toString();
        String videoFilePath = data.get("videoFilePath") == null ? "" : data.get("videoFilePath").toString();
        // For a logged-in user who does not own the row, an empty joinId sends the dub tap toward
        // DubActivity, and any non-empty value opens the detail screen instead.
        String joinId = data.get("joinId") == null ? "" : data.get("joinId").toString();
        if (data.get("subTitleType") != null) {
            String subTitleType = data.get("subTitleType").toString();
        }
        viewHolder.setData(data, position);
        viewHolder.tv_share.setOnClickListener((View v) -> {
            if (shareListener != null) {
                // position is the value captured at bind time, not re-read when the button is
                // tapped.
                shareListener.onShare(position);
            }
        });
        viewHolder.iv_head_pic.setOnClickListener((View v) -> {
            // Read at tap time, so the logged-in id reflects the state when tapped rather than
            // when the row was bound.
            String userId = SettingUtil.getUserId();
            getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), createId, userId));
        });
        //去配音或者去合成或者查看配音
        viewHolder.iv_to_dub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SettingUtil.getUserId();
                // Decision order: no login shows the login popup anchored on the tapped view, the
                // row owner opens the detail screen, and anyone else goes to dubbing when joinId
                // is empty. For example, a user logged in as 7 tapping a row owned by 9 with
                // joinId "" takes the dubbing path.
                if (TextUtils.isEmpty(userId)) {
                    LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
                    popupWindow.show(v);
                } else {
                    //是否是本人
                    if (createId.equals(userId)) {
                        //查看配音，进入合成界面
                        UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
                    } else {
                        //去配音
                        if (TextUtils.isEmpty(joinId)) {
                            // Dubbing records audio, so the microphone permission is checked
                            // first; when it is already granted, DubActivity opens with no prompt.
                            if (PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                                goToDub(videoIdStr, sponsorId);
                            } else {
                                // When the permission is not granted, a runtime request is made
                                // and the result arrives later in this callback; the row's ids are
                                // captured, so a grant still opens dubbing for this row.
                                PermissionUtils.permission("android.permission.RECORD_AUDIO")
                                        .callback(new PermissionUtils.SimpleCallback() {
                                            //有权限
                                            @Override
                                            public void onGranted() {
                                                goToDub(videoIdStr, sponsorId);
                                            }

                                            //被拒绝
                                            @Override
                                            public void onDenied() {
                                                // On denial a dialog explains that recording needs
                                                // the permission, and the listener passed here opens
                                                // the app's settings page through
                                                // PermissionUtils.jumpToSetting.
                                                GeneralUtils.showToastDialog(getContext(), "", GeneralUtils.getString(R.string.recording_without_permission), "取消", "去设置", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        PermissionUtils.jumpToSetting(getContext());
                                                    }
                                                });
                                            }
                                        }).request();
                            }
                        } else {
                            //查看配音，进入合成界面
                            UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
                        }
                    }
                }

            }
        });
        viewHolder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview needs both a listener and a non-empty file path; if either is missing
                // the user sees the not-found toast, so it also appears when only the listener is
                // unset.
                if (dubbingPreView != null && !TextUtils.isEmpty(videoFilePath)) {
                    dubbingPreView.onPreView(videoFilePath, videoName, position);
                } else {
                    ToastUtil.showToast("配音视频资源没找到!");
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType.
        return new ViewHolder(parent, R.layout.item_user_dub_assign_list);
    }

    /**
     * Holds the row's views, looked up once in onInitializeView and reused across binds.
     */
    public static class ViewHolder extends BaseViewHolder {
        public CircleImageView iv_head_pic;
        public ImageView iv_level;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public ImageView tv_share;
        public SelectableRoundedImageView iv;
        public TextView tv_rule_name2;
        public TextView tv_state2;
        public TextView tv_dub_desc;
        public TextView tv_video_name;
        public ImageView iv_to_dub;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_user_sign = rootView.findViewById(R.id.tv_user_sign);
            tv_share = rootView.findViewById(R.id.tv_share);
            iv = rootView.findViewById(R.id.iv);
            tv_rule_name2 = rootView.findViewById(R.id.tv_rule_name2);
            tv_state2 = rootView.findViewById(R.id.tv_state2);
            tv_video_name = rootView.findViewById(R.id.tv_video_name);
            tv_dub_desc = rootView.findViewById(R.id.tv_dub_desc);
            iv_to_dub = rootView.findViewById(R.id.iv_to_dub);
            // The cover width is fixed in code as DensityUtil.dip2px for 75, times 1.8, truncated
            // to int; if dip2px returns 150, the width becomes 270.
            int width = (int) (DensityUtil.dip2px(rootView.getContext(), 75) * 1.8);
            LayoutUtils.setLayoutWidth(iv, width);
        }

        /**
         * Every view is set on each call, including hiding an empty signature, because a recycled
         * holder would otherwise keep showing the previous row's content.
         */
        public void setData(Map<String, Object> data, int position) {
            String signature = data.get("signature") == null ? "" : data.get("signature").toString();
            String userName = data.get("userName") == null ? "" : data.get("userName").toString();
            String headPicture = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
            String coverPath = data.get("coverPath") == null ? "" : data.get("coverPath").toString();
            String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
            String remark = data.get("remark") == null ? "" : data.get("remark").toString();
            String sex = data.get("sex") == null ? "1" : data.get("sex").toString();
            String ruleSex = data.get("ruleSex") == null ? "" : data.get("ruleSex").toString();
            String ruleName = data.get("ruleName") == null ? "" : data.get("ruleName").toString();
            String levelIcon = data.get("levelIcon") == null ? "" : data.get("levelIcon").toString();
            // Image fields hold paths relative to a fixed media host, so each is prefixed with it;
            // an empty path leaves only the host string.
            GlobalUtil.imageLoadNoDisplay(iv_head_pic, "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(iv_level, "https://media.dubbing.example" + levelIcon);
            GlobalUtil.imageLoadNoDisplay(iv, "https://media.dubbing.example" + coverPath);

            tv_user_name.setText(userName);
            tv_video_name.setText(videoName);
            tv_dub_desc.setText(remark);
            /**
             * 判断是否有签名，有签名就显示,没签名就隐藏
             */
            if (TextUtils.isEmpty(signature)) {
                tv_user_sign.setVisibility(View.GONE);
            } else {
                tv_user_sign.setText(signature);
                tv_user_sign.setVisibility(View.VISIBLE);
            }

            // A sex of "1", or a missing sex since it defaults to "1", gets the girl icon; any
            // other value gets the boy icon.
            if (sex.equals("1")) {
                GeneralUtils.drawableRight(tv_user_name, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(tv_user_name, R.mipmap.icon_sex_boy_big);
            }
            // ruleSex is coded differently from sex: "0" picks the female word and the girl icon,
            // while any other value, empty included, picks the male word and the boy icon. For
            // example, ruleSex "0" with ruleName "A" gives the label "缺女（A）".
            String reallySex = "男";
            if (ruleSex.equals("0")) {
                reallySex = "女";
            }
            tv_rule_name2.setText("缺" + reallySex + "（" + ruleName + "）");
            // tv_state2 is hidden on every bind.
            tv_state2.setVisibility(View.GONE);
            if ("0".equals(ruleSex)) {
                GeneralUtils.drawableRight(tv_rule_name2, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(tv_rule_name2, R.mipmap.icon_sex_boy_big);
            }
        }
    }

    /**
     * Rows already bound read this field at tap time, so a new listener applies to them without
     * rebinding.
     */
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Rows already bound read this field at tap time, so a new listener applies to them without
     * rebinding.
     */
    public void setDubbingPreView(OnDubbingPreView dubbingPreView) {
        this.dubbingPreView = dubbingPreView;
    }

    /**
     * 带参数跳转至配音页面
     */
    private void goToDub(String videoId, String sponsorId) {
        // Extras for DubActivity; dubType is fixed at 3 for every dub started from this list.
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 3);
        Intent dubIntent = DubActivity.getJumpIntent(getContext(), bundle);
        getContext().startActivity(dubIntent);
    }

    /**
     * Receives the video path, its name and the row position when a cover with a non-empty path is
     * tapped.
     */
    public interface OnDubbingPreView {
        void onPreView(String url, String videoName, int pos);
    }

    /**
     * Receives the row position when its share button is tapped.
     */
    public interface ShareListener {
        void onShare(int index);
    }
}
