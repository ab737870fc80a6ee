/*
 * Lists blocked users from maps. Each row shows an avatar and a level icon, loaded from a fixed
 * static host plus the stored paths, along with the user's name and the date the entry was added.
 * The follow-labelled button reports the user id and position to an OnDubClickListener. Tapping
 * the avatar area opens that user's home page, passing the current user's id as well.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import listener.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class InteractiveBlackListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Read when a click happens, not at bind time, so a listener set after rows are shown still
     * receives their clicks.
     */
    private OnDubClickListener listener;

    public InteractiveBlackListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    private void openUserHome(String userId, View v) {
        OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId());
    }

    public void setOnItemClickListener(OnDubClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> map = mData.get(p);
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        // When present, "createTime" must be a Long; when missing, it defaults to 0 and is still
        // formatted and shown.
        long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");

        // Missing paths become "", so the bare host URL is requested for that image.
        GlobalUtil.imageLoadRoundPic(viewHolder.headView, "https://static.example" + headPicture);
        GlobalUtil.imageLoadNoDefault(viewHolder.levelView, "https://static.example" + levelIcon);
        viewHolder.nameView.setText(userName);
        viewHolder.signView.setText("添加时间：" + DateUtil.longToString(createTime, "yyyy-MM-dd"));

        viewHolder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs on each click, so clearing the listener later makes the
                // button do nothing instead of failing.
                if (listener != null) {
                    listener.onClick(userId, p);
                }
            }
        });

        // Only the photo frame opens the home page; the row as a whole gets no click handler here.
        viewHolder.photoLayout.setOnClickListener((v) -> openUserHome(userId, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(parent, R.layout.item_black_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView headView;
        public ImageView levelView;
        public FrameLayout photoLayout;
        public TextView nameView;
        public TextView signView;
        public TextView followView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            this.itemView = root;
            headView = itemView.findViewById(R.id.iv_head_pic);
            levelView = itemView.findViewById(R.id.iv_level);
            photoLayout = itemView.findViewById(R.id.fl_photo);
            nameView = itemView.findViewById(R.id.tv_user_name);
            ImageView vipView = itemView.findViewById(R.id.iv_user_vip);

            signView = itemView.findViewById(R.id.tv_user_sign);

            followView = itemView.findViewById(R.id.tv_follow);
        }
    }
}
