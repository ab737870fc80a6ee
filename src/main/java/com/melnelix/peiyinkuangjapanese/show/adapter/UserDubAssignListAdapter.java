/*
 * Binds dub assignment records, each a map of server fields, to cards showing the author, the
 * cover, the role wanted and a description, and wires each card's buttons. onBindBaseViewHolder
 * reads ids and paths from the map, lets ViewHolder.bindData fill the views, then attaches
 * handlers: share goes to the item listener, the avatar opens the author's page, the cover goes to
 * the file listener, and the dub button runs DubJoinClickListener. That listener checks login,
 * authorship, earlier participation and the microphone permission. It then opens either
 * DubActivity through startDubFor or the combined detail screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

public class UserDubAssignListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives cover clicks with the row's video path, name and position. It is read at click
     * time, so setting it after binding still works. While it is null, a cover click only shows
     * the not-found toast.
     */
    private OnDubFileClickListener fileListener;
    /**
     * Receives share button clicks by position; while it is null, those clicks do nothing.
     */
    private CollectChangeListener itemClickListener;

    public UserDubAssignListAdapter(Context context, List<Map<String, Object>> arrayList) {
        super(context, arrayList);
    }

    public void setFileListener(OnDubFileClickListener fileListener) {
        this.fileListener = fileListener;
    }

    public void setItemClickListener(CollectChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Each lookup below turns a missing or null value into an empty string, so the later
        // isEmpty and equals checks never see null.
        Map<String, Object> map = mData.get(position);
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();   //配音制作id
        String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString(); //发起配音id
        String authorId = map.get("userId") == null ? "" : map.get("userId").toString();   //作者id
        String videoPath = map.get("videoFilePath") == null ? "" : map.get("videoFilePath").toString();   //视频路径
        String joinId = map.get("joinId") == null ? "" : map.get("joinId").toString();   //参与配音id
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String subtitleType = map.get("subTitleType") == null ? "" : map.get("subTitleType").toString();
        viewHolder.bindData(map, position);
        // The lambda captures the position from this bind, so a click reports the row index as it
        // was when bound.
        viewHolder.shareButton.setOnClickListener(view -> onItemClick(position, view));
        //头像
        viewHolder.headImage.setOnClickListener(view -> openHomePage(authorId, view));
        // A new listener is created on each bind and carries this row's ids; the author id becomes
        // ownerId for the self check.
        viewHolder.dubButton.setOnClickListener(new DubJoinClickListener(this, authorId, joinId, videoId, sponsorId));
        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold: for example, an empty videoFilePath shows the toast
                // even when a listener is set.
                if (fileListener != null && !TextUtils.isEmpty(videoPath)) {
                    fileListener.onDubFileClick(videoPath, videoName, position);
                } else {
                    ToastUtil.showToast("配音视频资源没找到!");
                }
            }
        });
    }

    /**
     * Decides what the dub button does for one row. Because the class is static, it reaches the
     * adapter only through the stored reference, which supplies the context and the route to the
     * dub screen.
     */
    static class DubJoinClickListener implements View.OnClickListener {
        final UserDubAssignListAdapter adapter;
        final String ownerId;
        final String joinId;
        final String videoId;
        final String sponsorId;

        DubJoinClickListener(UserDubAssignListAdapter adapter, String ownerId, String joinId, String videoId, String sponsorId) {
            this.adapter = adapter;
            this.ownerId = ownerId;
            this.joinId = joinId;
            this.videoId = videoId;
            this.sponsorId = sponsorId;
        }

        @Override
        public void onClick(View v) {
            // Login is judged only by a non-empty stored user id. With none, a login popup is
            // anchored at the clicked view and nothing else runs.
            String id = SettingUtil.getUserId();
            if (TextUtils.isEmpty(id)) {
                //没有登录
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(adapter.getContext());
                loginPopupWindow.show(v);
                return;
            }
            // There are three outcomes. The author, and a user who has already joined (non-empty
            // joinId), both open the combined detail for sponsorId. Anyone else goes to recording,
            // after being asked for the microphone permission if it is not yet granted.
            if (!ownerId.equals(id)) {
                //不是本人
                if (TextUtils.isEmpty(joinId)) {
                    //未参与配音，跳转到配音页
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        //有权限
                        startDubFor(adapter, videoId, sponsorId);
                    } else {
                        // The request returns at once. The dub screen opens only later, from
                        // RecordPermissionCallback.onGranted, and a denial leads to the settings
                        // dialog instead.
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                                .callback(new RecordPermissionCallback(this))
                                .request();
                    }
                } else {
                    //已经参与配音，用于查看配音结果
                    UserDubCombinDetailActivity.start(adapter.getContext(), sponsorId, false);
                }
            } else {
                //本人查看作品详情
                UserDubCombinDetailActivity.start(adapter.getContext(), sponsorId, false);
            }
        }

        /**
         * An inner class of the listener, so it can reach the row's adapter and ids through the
         * listener it is given.
         */
        class RecordPermissionCallback implements PermissionUtils.SimpleCallback {
            final DubJoinClickListener joinListener;

            RecordPermissionCallback(DubJoinClickListener joinListener) {
                this.joinListener = joinListener;
            }

            @Override
            public void onGranted() {
                startDubFor(joinListener.adapter, joinListener.videoId, joinListener.sponsorId);
            }

            @Override
            public void onDenied() {
                // Shows a dialog with an empty title, the no-permission message, and cancel and
                // go-to-settings button texts. The listener passed here sends the user to the
                // app's settings; recording is not started on this path.
                GeneralUtils.showToastDialog(
                        joinListener.adapter.getContext(),
                        "",
                        GeneralUtils.getString(R.string.recording_without_permission),
                        "取消",
                        "去设置",
                        new PermissionSettingClickListener(this));
            }

            class PermissionSettingClickListener implements DialogInterface.OnClickListener {
                final RecordPermissionCallback recordCallback;

                PermissionSettingClickListener(RecordPermissionCallback recordCallback) {
                    this.recordCallback = recordCallback;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener ignores which button was pressed. The context is reached
                    // through the chain of outer references back to the adapter.
                    PermissionUtils.jumpToSetting(recordCallback.joinListener.adapter.getContext());
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_user_dub_assign_list);
    }


    /**
     * A static bridge, so the static nested listener and its callback can call the private
     * openDubActivity on a given adapter.
     */
    static void startDubFor(UserDubAssignListAdapter listAdapter, String videoId, String sponsorId) {
        listAdapter.openDubActivity(videoId, sponsorId);
    }

    private void openDubActivity(String videoId, String sponsorId) {
        //进入配音页
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        // dubType 3 is passed in the bundle, together with the two ids, for DubActivity to read.
        bundle.putInt("dubType", 3);
        Intent intent = DubActivity.createIntent(getContext(), bundle);
        getContext().startActivity(intent);
    }

    private void onItemClick(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(position);
        }
    }


    /**
     * Opens the author's page without checking whether the author is the current user; the current
     * id is passed along with the author id.
     */
    private void openHomePage(String authorId, View view) {
        String currentId = SettingUtil.getUserId();
        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), authorId, currentId));
    }

    /**
     * Holds the card views found once in onInitializeView. bindData refills them from each row's
     * map, because holders are reused across rows.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public CircleImageView headImage;
        public ImageView levelIcon;
        public TextView userName;
        public TextView signature;
        public ImageView shareButton;
        public SelectableRoundedImageView coverImage;
        public TextView ruleName;
        public TextView stateText;
        public TextView videoNameText;
        public TextView dubDescText;
        public ImageView dubButton;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public void bindData(Map<String, Object> map, int position) {
            String signString = map.get("signature") == null ? "" : map.get("signature").toString();  //签名信息
            String name = map.get("userName") == null ? "" : map.get("userName").toString();     //昵称
            String head = map.get("headPicture") == null ? "" : map.get("headPicture").toString();   //头像
            String imgs = map.get("coverPath") == null ? "" : map.get("coverPath").toString(); //作品封面
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();  //视频标题
            String remark = map.get("remark") == null ? "" : map.get("remark").toString();      //配音介绍
            // A missing sex value defaults to "1", which the check below draws with the girl icon.
            String createrSex = map.get("sex") == null ? "1" : map.get("sex").toString();   //作者性别  1 女  0 男
            String roleSex = map.get("ruleSex") == null ? "" : map.get("ruleSex").toString();//需求角色性别
            String authorName = map.get("ruleName") == null ? "" : map.get("ruleName").toString(); //需求角色名称
            String levelIconStr = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();  //用户等级icon
            // Each image path is appended to the same fixed base URL before loading. An empty
            // field still produces a load of the bare base.
            GlobalUtil.imageLoadNoDisplay(this.headImage, "https://cdn.example" + head);
            GlobalUtil.imageLoadNoDefault(this.levelIcon, "https://cdn.example" + levelIconStr);
            GlobalUtil.imageLoadNoDisplay(this.coverImage, "https://cdn.example" + imgs);
            this.userName.setText(name);
            this.videoNameText.setText(videoName);
            this.dubDescText.setText(remark);
            // The signature is hidden when empty and set visible otherwise, because a reused view
            // may still carry GONE from an earlier row.
            if (TextUtils.isEmpty(signString)) {
                this.signature.setVisibility(View.GONE);
            } else {
                this.signature.setText(signString);
                this.signature.setVisibility(View.VISIBLE);
            }
            if (createrSex.equals("1")) {
                GeneralUtils.drawableRight(this.userName, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(this.userName, R.mipmap.icon_sex_boy_big);
            }
            // Builds the wanted-role label. roleSex "0" reads as female; any other value,
            // including empty, reads as male. For example, "0" with role name X gives 缺女（X）.
            this.ruleName.setText("缺" + (roleSex.equals("0") ? "女" : "男") + "（" + authorName + "）");
            // The state text is hidden on every row of this list.
            this.stateText.setVisibility(View.GONE);
            //性别
            if ("0".equals(roleSex)) {
                GeneralUtils.drawableRight(this.ruleName, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(this.ruleName, R.mipmap.icon_sex_boy_big);
            }
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.headImage = rootView.findViewById(R.id.iv_head_pic);
            this.levelIcon = rootView.findViewById(R.id.iv_level);
            this.userName = rootView.findViewById(R.id.tv_user_name);
            this.signature = rootView.findViewById(R.id.tv_user_sign);
            this.shareButton = rootView.findViewById(R.id.tv_share);
            this.coverImage = rootView.findViewById(R.id.iv);
            this.ruleName = rootView.findViewById(R.id.tv_rule_name2);
            this.stateText = rootView.findViewById(R.id.tv_state2);
            this.videoNameText = rootView.findViewById(R.id.tv_video_name);
            this.dubDescText = rootView.findViewById(R.id.tv_dub_desc);
            this.dubButton = rootView.findViewById(R.id.iv_to_dub);

            Context context = rootView.getContext();
            // The cover width becomes 1.8 times 75dp in pixels, truncated to an int. At a density
            // of 2, 150px gives a width of 270px.
            int coverWidth = DensityUtil.dip2px(context, 75);
            LayoutUtils.setLayoutWidth(coverImage, (int) (coverWidth * 1.8));
        }
    }

    /**
     * Implemented by the hosting screen to play a row's dub video. It is only called when that
     * row's path is non-empty.
     */
    public interface OnDubFileClickListener {

        void onDubFileClick(String videoPath, String videoName, int position);

    }


}
