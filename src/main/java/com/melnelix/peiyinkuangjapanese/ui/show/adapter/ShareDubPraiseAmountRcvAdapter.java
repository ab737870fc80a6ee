/*
 * RecyclerView adapter listing the users who liked a shared dubbing work, one map per row.
 * onBindBaseViewHolder reads the avatar path, level icon path, user name, validity flag and
 * creation time from each map. It turns missing values into "" or 0, loads the images and fills
 * the texts. The row's status label is green or red depending on whether validRecommend equals
 * "0".
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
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
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // The base holder constructor inflates item_dub_share_praise into the parent, and
        // onInitializeView then caches the child views.
        return new ViewHolder(parent, R.layout.item_dub_share_praise);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Every missing key becomes an empty string, so the string joins and setText calls below
        // never receive null.
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String validRecommend = map.get("validRecommend") == null ? "" : map.get("validRecommend").toString();
        // A missing createTime becomes 0 and is still passed to the formatter. A present value
        // must be stored as a long for this cast to succeed.
        long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");

        // The map holds relative image paths that are appended to a fixed host prefix; an empty
        // path leaves only the prefix. The level icon uses the imageLoadNoDefault variant instead
        // of imageLoad.
        GlobalUtil.imageLoad(viewHolder.iv_head_pic, "https://media.example" + headPicture);
        GlobalUtil.imageLoadNoDefault(viewHolder.iv_level, "https://media.example" + levelIcon);
        viewHolder.tv_user_name.setText(userName);
        viewHolder.tv_time.setText(DateUtil.longToString(createTime, "yyyy/MM/dd HH:mm"));
        // Only the exact string "0" counts as a valid like (green). Any other value, including the
        // "" from a missing key, is shown as invalid in red.
        if ("0".equals(validRecommend)) {
            viewHolder.tv_state.setText("有效点赞");
            viewHolder.tv_state.setTextColor(GeneralUtils.getColors(R.color.green_00b975));
        } else {
            viewHolder.tv_state.setText("无效点赞");
            viewHolder.tv_state.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_head_pic;
        public ImageView iv_level;
        public TextView tv_user_name, tv_time, tv_state;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_state = rootView.findViewById(R.id.tv_state);

        }
    }
}
