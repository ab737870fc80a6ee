/*
 * Shows the user's block list, bound from maps of user data. Each row loads an avatar and a level
 * icon from relative paths joined to a fixed media host, and shows the user name and the date the
 * user was added. The action button passes the row's userId and position to a listener the host
 * screen sets. Tapping the photo area opens that user's home page, given the current user's id
 * from SettingUtil.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class InteractiveBlackListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives taps on a row's action button. It may be null, in which case those taps do nothing.
     */
    private OnItemClickListener2 clickListener2;

    public InteractiveBlackListAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_black_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        
        Map<String, Object> map = mData.get(position);
        // Missing fields become empty strings, and a missing createTime becomes 0, so binding does
        // not fail on partial records.
        String headPic = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");



        // Image paths are relative and get the media host prepended. An empty path leaves just the
        // host as the URL.
        GlobalUtil.imageLoadRoundPic(viewHolder.iv_head_pic, "https://media.example" + headPic);
        GlobalUtil.imageLoadNoDefault(viewHolder.iv_level, "https://media.example" + levelIcon);
        viewHolder.tv_user_name.setText(userName);
        // Shows when the user was added, formatted as yyyy-MM-dd.
        viewHolder.tv_user_sign.setText("添加时间：" + DateUtil.longToString(createTime, "yyyy-MM-dd"));

        viewHolder.tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener2 != null) {
                    // Passes both the user id and the bound position, so the host can act on the
                    // user and update this row.
                    clickListener2.onClick(userId, position);
                }
            }
        });

        // Opens the blocked user's home page, passing both that user's id and the current user's
        // id.
        viewHolder.fl_photo.setOnClickListener(v -> OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId()));
    }

    /**
     * Set before or after binding. The click handler reads the field when the click fires.
     */
    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public CircleImageView iv_head_pic;
        public ImageView iv_level;
        public FrameLayout fl_photo;

        public ImageView iv_user_vip;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public TextView tv_follow;

        public ViewHolder(ViewGroup itemView, int id) {
            super(itemView, id);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;

            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = this.rootView.findViewById(R.id.iv_level);
            fl_photo =  this.rootView.findViewById(R.id.fl_photo);

            tv_user_name = this.rootView.findViewById(R.id.tv_user_name);
            iv_user_vip = this.rootView.findViewById(R.id.iv_user_vip);
            tv_user_sign = this.rootView.findViewById(R.id.tv_user_sign);
            tv_follow = this.rootView.findViewById(R.id.tv_follow);
        }

    }



}
