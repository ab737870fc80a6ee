/*
 * Binds another user's joint-dubbing entries: each row shows the sponsor name and the participant
 * count, with the inherited fields filled from the map by the base holder's setData. Three taps
 * are wired per row. Share passes the row position to the share listener. The preview image passes
 * the video path, name and position to the preview callback. The dub button starts a new dub,
 * opens the joint-dub detail, or refuses when the row's user is the logged-in user. Both callbacks
 * are optional and are set after construction.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnDubbingPreView;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

//其他用户的合配列表Adapter
public class OtherUserDubCombineListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Stays null until setDubbingPreView is called; while null, every preview tap shows the
     * not-found toast.
     */
    private OnDubbingPreView dubbingPreView;
    private OnItemClickListener shareListener;

    public OtherUserDubCombineListAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map<String, Object> mapInfo = mData.get(position);
        String videoName = mapInfo.get("videoName") == null ? "" : mapInfo.get("videoName").toString();
        // joinCount is kept as text, so a missing value shows only the participant suffix.
        String joinCount = mapInfo.get("joinCount") == null ? "" : mapInfo.get("joinCount").toString();
        String videoId = mapInfo.get("videoId") == null ? "" : mapInfo.get("videoId").toString();
        String sponsorId = mapInfo.get("sponsorId") == null ? "" : mapInfo.get("sponsorId").toString();
        String userId = mapInfo.get("userId") == null ? "" : mapInfo.get("userId").toString();
        String videoFilePath = mapInfo.get("videoFilePath") == null ? "" : mapInfo.get("videoFilePath").toString();
        String joinId = mapInfo.get("joinId") == null ? "" : mapInfo.get("joinId").toString();
        String nickName = mapInfo.get("sponsorUserName") == null ? "" : mapInfo.get("sponsorUserName").toString();

        vh.setData(mapInfo, position);

        vh.tv_user_name.setText(nickName);

        // tv_join_count is private to the holder, so it is reached through the static accessor.
        ViewHolder.getTvJoinCount(vh).setText(joinCount + "人参与");
        vh.tv_share.setOnClickListener(v -> {
            if (shareListener != null)
                shareListener.onClick(position);
        });

        vh.iv_to_dub.setOnClickListener(v->{
            // The row's userId is compared with the logged-in user's id; on a match the dub flow
            // is blocked with a toast saying users cannot join their own joint dub.
            if (! userId.equals(SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()) ){
                if(TextUtils.isEmpty(joinId)){     //joinId为空，去配音Activity
                    Bundle bundle = new Bundle();
                    bundle.putString("videoId", videoId);
                    bundle.putString("sponsorId", sponsorId);
                    bundle.putInt("dubType",3);
                    // The intent is built before the permission check so the direct path and the
                    // onGranted callback launch the same one.
                    Intent intent = DubActivity.getJumpIntent(getContext(),bundle);
                    // Recording needs the audio permission. When applyRecordAudioPower returns
                    // true, the activity starts right away; the callback's onGranted also starts
                    // it, and onDenied shows the permission explanation dialog.
                    if (GeneralUtils.applyRecordAudioPower(getContext(), getContext().getResources().getString(R.string.apply_record_permission_desc), new
                            PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    getContext().startActivity(intent);
                                }

                                @Override
                                public void onDenied() {
                                    GeneralUtils.showPermissionDialog(getContext(),getContext().getResources().getString(R.string.apply_record_permission_desc));
                                }
                            })){
                        getContext().startActivity(intent);
                    }
                }else {
                    // A non-empty joinId opens the detail screen keyed by sponsorId instead of
                    // starting a new dub, passing false.
                    UserDubCombinDetailActivity.start(getContext(),sponsorId,false);
                }
            }else {
                ToastUtil.showCenter(getContext(),"😅 不能参与自己的合配~");
            }

        });
        vh.iv.setOnClickListener(v -> {
            // Both a preview callback and a non-empty video path are required; if either is
            // missing, the not-found toast is shown.
            if (dubbingPreView != null && !TextUtils.isEmpty(videoFilePath)) {
                dubbingPreView.onPreView(videoFilePath, videoName, position);
            } else {
                ToastUtil.showToast("配音视频资源没找到~");
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_other_user_dub_combine_list);
    }

    public void setDubbingPreView(OnDubbingPreView dubbingPreView) {
        this.dubbingPreView = dubbingPreView;
    }

    public void setShareListener(OnItemClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public static class ViewHolder extends UserDubAssignListAdapter.ViewHolder {
        private TextView
                tv_join_count;  //参与人数

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            super.onInitializeView(itemView);

            // The extra view is looked up in itemView after the parent setup has run.
            tv_join_count = (TextView) itemView.findViewById(R.id.tv_join_count);

            // Video names are held to a single line in this list.
            tv_video_name.setSingleLine(true);
        }

        /**
         * Static accessor because the field is private; the adapter uses it to set the participant
         * count text.
         */
        static TextView getTvJoinCount(ViewHolder viewHolder) {
            return viewHolder.tv_join_count;
        }
    }

}
