/*
 * Lists the users who liked a shared dub, one row each with avatar, level icon, name, time and
 * whether the like counted. Only one row layout exists, so onBindBaseViewHolder casts every holder
 * to ViewHolder and fills it from the map at that position.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class ShareDubPraiseAmountRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public ShareDubPraiseAmountRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        Map<String, Object> hashMap = mData.get(position);
        String headPicture = hashMap.get("headPicture") == null ? "" : hashMap.get("headPicture").toString();
        String levelIcon = hashMap.get("levelIcon") == null ? "" : hashMap.get("levelIcon").toString();
        String name = hashMap.get("userName") == null ? "" : hashMap.get("userName").toString();
        String state = hashMap.get("validRecommend") == null ? "" : hashMap.get("validRecommend").toString();
        // createTime must be stored as a Long for the cast; a missing value becomes 0 and is
        // formatted like any other time.
        long time = hashMap.get("createTime") == null ? 0 : (long) hashMap.get("createTime");

        GlobalUtil.imageLoad(holder1.headImage, "https://cdn.example" + headPicture);
        // The level icon uses the loader variant without a default image, while the head picture
        // uses the normal one.
        GlobalUtil.imageLoadNoDefault(holder1.levelIcon, "https://cdn.example" + levelIcon);
        holder1.nameText.setText(name);
        holder1.timeText.setText(DateUtil.longToString(time, "yyyy/MM/dd HH:mm"));
        // Only the string "0" in validRecommend marks a valid like in green; any other value, or
        // none, shows it as invalid in red.
        if ("0".equals(state)) {
            holder1.stateText.setText("有效点赞");
            holder1.stateText.setTextColor(GeneralUtils.getColors(R.color.green_00b975));
        } else {
            holder1.stateText.setText("无效点赞");
            holder1.stateText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_dub_share_praise);
    }

    /**
     * Holds one liker row's views, looked up once in onInitializeView.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView headImage;
        public ImageView levelIcon;
        public TextView nameText;
        public TextView timeText;
        public TextView stateText;


        public ViewHolder(@NonNull ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }


        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            //画面
            headImage = itemView.findViewById(R.id.iv_head_pic);
            levelIcon = this.itemView.findViewById(R.id.iv_level);
            nameText = this.itemView.findViewById(R.id.tv_user_name);
            timeText = this.itemView.findViewById(R.id.tv_time);
            stateText = this.itemView.findViewById(R.id.tv_state);

        }
    }
}
