/*
 * Binds a talent ranking list, one map per user, into rows with a round avatar, a level badge, the
 * name, a signature, a count and a follow button. Both images are loaded by putting a fixed media
 * host in front of the stored paths before handing them to GlobalUtil. Follow-button taps reach
 * the CollectChangeListener given to setClickListener, identified by the holder's adapter
 * position. Taps on the rest of the row open the user's home page, or show a toast when the row
 * has no user id.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

public class MaterialTalentRankAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Set through setClickListener. While it is null, follow-button taps do nothing.
     */
    private CollectChangeListener clickListener;

    public MaterialTalentRankAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> item = mData.get(position);
        String headImg = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String nickName = item.get("userName") == null ? "" : item.get("userName").toString();
        String levelImg = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
        // Unlike the state in the master ranking, a missing follow value becomes an empty string.
        // That matches neither branch below, so the button keeps whatever text and background it
        // already had.
        String follow = item.get("follow") == null ? "" : String.valueOf(item.get("follow"));
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();
        String sign = item.get("signature") == null ? "暂未设置签名" : item.get("signature").toString();
        int collect = item.get("count") == null ? 0 : (int) item.get("count");
        ViewHolder viewHolder = (ViewHolder) holder;
        // The stored picture paths carry no host, so the fixed media host is put in front of them.
        // A missing path yields just the host.
        GlobalUtil.imageLoadRoundPic( viewHolder.avatarView, "https://media.example" + headImg);
        GlobalUtil.imageLoad(  viewHolder.levelView, "https://media.example" + levelImg);

        viewHolder.nameView.setText(nickName);
        viewHolder.signatureView.setText(sign);
        viewHolder.countView.setText(TextUtil.intFormatFloat2(collect));

        if ("0".equals(follow)) {

            viewHolder.workView.setText("已关注");

            viewHolder.workView.setBackgroundResource(R.drawable.bg_radius5_gray_d1d2d8);
        } else if ("1".equals(follow)) {

            viewHolder.workView.setText("+关注");

            viewHolder.workView.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);

        }

        // Delegates to onItemClick, which reads the position when the tap happens rather than when
        // the row was bound.
        viewHolder.workView.setOnClickListener(view -> {

            onItemClick(viewHolder, view);

        });

        viewHolder.rootView.setOnClickListener(view -> {

            openUserHomePage(userId , view);

        });

    }

    /**
     * An empty userId, which is what a row without the key gets, identifies no one. In that case a
     * failure toast is shown instead of starting the home-page activity.
     */
    private void openUserHomePage(String userId , View view){

        if (!TextUtils.isEmpty(userId)) {

            getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(),  userId , SettingUtil.getUserId()));


        }else {

            ToastUtil.showToast("拉取该用户信息失败~");

        }

    }

    /**
     * getAdapterPosition is read at tap time, so the listener gets the row's current position.
     * RecyclerView returns NO_POSITION (-1) when the holder has no position, and that value is
     * passed on as is.
     */
    private void onItemClick(ViewHolder viewHolder, View view) {

        if(clickListener != null)
            clickListener.onClick(viewHolder.getAdapterPosition());

    }

    public void setClickListener(CollectChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_talent_all_list);
    }

    public static class ViewHolder extends BaseViewHolder {


        public CircleImageView avatarView;

        public ImageView levelView;

        public TextView nameView;

        public TextView workView;

        public View rootView;

        public TextView signatureView;

        public TextView countView;

        public ViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        /**
         * avatarView is looked up from itemView and the rest from rootView, which is the same view
         * assigned on the line above.
         */
        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.avatarView = itemView.findViewById(R.id.iv_user_pic);
            this.levelView = rootView.findViewById(R.id.iv_user_level);
            this.nameView = rootView.findViewById(R.id.tv_user_name);
            this.workView = rootView.findViewById(R.id.tv_user_work);
            this.signatureView = rootView.findViewById(R.id.tv_user_signature);
            this.countView = rootView.findViewById(R.id.tv_count);
        }
    }


}
