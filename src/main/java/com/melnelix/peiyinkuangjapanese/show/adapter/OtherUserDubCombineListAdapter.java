/*
 * Shows a list of group-dub entries for another user's page, with each row bound from a map of
 * string keys to values. onBindBaseViewHolder reads the row's fields, using an empty string for
 * any missing one. It passes the map to the holder inherited from UserDubAssignListAdapter, then
 * fills in the sponsor name and the join count. Taps go three ways: share reports the position,
 * the cover reports the video for playback, and the dub button goes through onJoinClick.
 * onJoinClick either opens the dubbing screen after the record-audio permission check, or opens
 * the group-dub detail. Both listeners are optional.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import listener.CollectChangeListener;
import listener.ElementClickListener;

import java.util.List;
import java.util.Map;

public class OtherUserDubCombineListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Gets the video path, name and position when a cover with a non-empty path is tapped; while
     * this is null, cover taps only show the not-found toast.
     */
    private ElementClickListener playListener;
    /**
     * Gets only the row position when the share button is tapped; while null, share taps do
     * nothing.
     */
    private CollectChangeListener itemClickListener;


    public OtherUserDubCombineListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_other_user_dub_combine_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        Map<String, Object> data = mData.get(position);

        // Every field falls back to an empty string, so onJoinClick sees "" rather than null; for
        // example, a row without joinId takes the new-join path there.
        String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
        String joinCount = data.get("joinCount") == null ? "" : data.get("joinCount").toString();
        String videoId = data.get("videoId") == null ? "" : data.get("videoId").toString();
        String sponsorId = data.get("sponsorId") == null ? "" : data.get("sponsorId").toString();
        // This is the row's sponsor user id; onJoinClick gets it as sponsorUserId and compares it
        // with the logged-in user's id.
        String userId = data.get("userId") == null ? "" : data.get("userId").toString();
        String videoFilePath = data.get("videoFilePath") == null ? "" : data.get("videoFilePath").toString();
        String joinId = data.get("joinId") == null ? "" : data.get("joinId").toString();
        String sponsorUserName = data.get("sponsorUserName") == null ? "" : data.get("sponsorUserName").toString();

        holder.bindData(data,position);
        holder.userName.setText(sponsorUserName);
        // The raw joinCount is followed by a fixed suffix, so a row without a count shows only the
        // suffix.
        holder.getJoinCountView().setText(joinCount + "人参与");

        // The listeners are replaced on every bind, so a recycled holder reports the current
        // position and the values captured by these lambdas.
        holder.shareButton.setOnClickListener(v -> notifyItemClick(position,v));
        holder.dubButton.setOnClickListener(v -> onJoinClick(userId, joinId, videoId, sponsorId, v));
        holder.coverImage.setOnClickListener(v -> onPlayClick(videoFilePath, videoName,position,v));
    }

    public void setPlayListener(ElementClickListener listener) {
        this.playListener = listener;
    }


    public void setItemClickListener(CollectChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void notifyItemClick(int position,View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(position);
        }
    }

    private void onPlayClick(String videoUri,String videoName,int position,View view) {
        // A missing play listener and an empty video path both end in the same toast.
        if (playListener != null && !TextUtils.isEmpty(videoUri)) {
            playListener.onPlay(videoUri,videoName,position);
        }else{
            ToastUtil.showToast("配音视频资源没找到~");
        }
    }

    /**
     * There are three outcomes. If the logged-in user is the sponsor, a toast refuses the join. If
     * the row has no joinId, DubActivity opens with dubType 3 for this video and sponsor.
     * Otherwise the group-dub detail for sponsorId opens.
     */
    private void onJoinClick(String sponsorUserId, String joinId, String videoId, String sponsorId, View view) {
        String userId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
        // sponsorUserId cannot be null here, because binding substitutes "" for missing values, so
        // this equals call cannot throw.
        if (!sponsorUserId.equals(userId)) {
            if (TextUtils.isEmpty(joinId)) {
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("sponsorId", sponsorId);
                bundle.putInt("dubType", 3);
                Intent intent = DubActivity.createIntent(getContext(), bundle);
                // The intent starts right away when applyRecordAudioPower returns true, or later
                // from onGranted; onDenied shows the permission explanation dialog instead of
                // starting it.
                if(GeneralUtils.applyRecordAudioPower(getContext(), getContext().getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {

                    @Override
                    public void onGranted() {
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(getContext(), getContext().getResources().getString(R.string.apply_record_permission_desc));
                    }

                })){
                    getContext().startActivity(intent);
                }
            } else {
                UserDubCombinDetailActivity.start(getContext(), sponsorId, false);
            }
        } else {
            ToastUtil.showCenter(getContext(), "😅 不能参与自己的合配~");
        }
    }

    /**
     * Reuses the parent holder's views and binding and adds the join count label.
     */
    public static class ViewHolder extends UserDubAssignListAdapter.ViewHolder {
        private TextView joinCountView;
        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            // The parent's setup must run first, because it assigns videoNameText before that view
            // is forced to a single line below.
            super.onInitializeView(root);
            this.joinCountView = root.findViewById(R.id.tv_join_count);
            videoNameText.setSingleLine(true);
        }

        public TextView getJoinCountView() {
            return joinCountView;
        }
    }
}
