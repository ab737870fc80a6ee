/*
 * Binds a list of user records, each a string-keyed map, into fixed-size cards showing an avatar
 * with level icon and surround frame, a name, a signature and a follow button.
 * onBindBaseViewHolder reads every field with a null fallback, styles the button from the "follow"
 * value, and wires two clicks. The button passes the holder's current adapter position to the
 * listener given to setOnItemClickListener, and a tap on the rest of the card opens another user's
 * home page. ViewHolder looks up its views once and sizes the whole card from the screen width.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.OnItemClickListener;

public class DubMasterWorksRVAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional: notifyItemClick does nothing while it is null, so setOnItemClickListener may be
     * called before or after rows are bound.
     */
    private OnItemClickListener listener;

    public DubMasterWorksRVAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_master_works_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);
        String headImg = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        // Only a missing signature gets the fixed placeholder text; a present but empty signature
        // is shown as empty.
        String desc = map.get("signature") == null ? "暂未设置签名" : map.get("signature").toString();
        String nickName = map.get("userName") == null ? "" : map.get("userName").toString();
        String num = map.get("follow") == null ? "" : String.valueOf(map.get("follow"));
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.headView.loadAllImagesNoScheme(headImg, levelIcon, faceSurround);
        viewHolder.userNameView.setText(nickName);
        viewHolder.descView.setText(desc);
        // "0" shows the gray followed state and "1" the pink follow prompt. Any other value,
        // including the empty fallback for a missing key, changes neither text nor background, so
        // the button keeps whatever this reused holder or the layout last gave it.
        if ("0".equals(num)) {
            viewHolder.workView.setText("已关注");
            viewHolder.workView.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
        } else if ("1".equals(num)) {
            viewHolder.workView.setText("+关注");
            viewHolder.workView.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }
        // Both listeners are replaced on every bind because holders are reused. The follow button
        // reads the position at click time through getAdapterPosition, while userId is captured
        // from this bind.
        viewHolder.workView.setOnClickListener(view -> notifyItemClick(viewHolder, view));
        viewHolder.itemView.setOnClickListener(view -> openHomePage(userId, view));
    }

    /**
     * A missing or empty userId shows a failure toast instead of opening the page; otherwise the
     * current user's id from SettingUtil is passed along with the target id.
     */
    private void openHomePage(String userId, View view) {
        if (!TextUtils.isEmpty(userId))
            getContext().startActivity(OtherPeopleHomePageActivity.G0(getContext(), userId, SettingUtil.getUserId()));
        else ToastUtil.showToast("拉取该用户信息失败~");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void notifyItemClick(ViewHolder holder, View view) {
        if (listener != null) listener.onClick(holder.getAdapterPosition());
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public PortraitPendantImageView headView;
        public TextView userNameView;
        public TextView workView;
        public TextView descView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            headView = itemView.findViewById(R.id.ppv_head);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            workView = itemView.findViewById(R.id.tv_user_work);
            descView = itemView.findViewById(R.id.tv_user_desc);
            int screenWidth = ScreenUtils.getScreenWidth();
            // Three cards fit per row with four 14dp gaps: on a 1080px screen at density 3, 14dp
            // is 42px and (1080 - 168) / 3 = 304px wide.
            int width = (screenWidth - DensityUtil.dip2px(this.itemView.getContext(), 14) * 4) / 3;
            // The height is 42% of the screen width but never less than 158dp: on that screen the
            // two values are 453px and 474px, so 474px is used.
            int height = Math.max((int) (screenWidth * 0.42f), DensityUtil.dip2px(this.itemView.getContext(), 158));
            LayoutUtils.setLayoutParams(this.itemView, width, height);
        }
    }
}
