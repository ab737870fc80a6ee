/*
 * Binds a list of user maps into rows of a talent ranking list. Each row shows an avatar, a level
 * icon, a name, a signature, a formatted count and a follow button whose label and background
 * depend on the follow flag. Missing map values fall back to empty text, a default signature or a
 * count of zero. Follow taps go out through the listener set with setClickListener, keyed by the
 * holder's current adapter position. A tap on the whole row opens the other user's home page,
 * passing that user's id and the logged-in user's id.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

//素材库达人排行榜适配器
public class MaterialTalentRankAdapter extends RcvBaseAdapter<Map<String,Object>> {

    /**
     * Receives follow-button taps; it stays null until setClickListener is called, and while null
     * those taps do nothing.
     */
    private OnItemClickListener clickListener;

    public MaterialTalentRankAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> mapInfo = mData.get(position);
        String userPicUrl = mapInfo.get("headPicture") == null ? "" : mapInfo.get("headPicture").toString();
        String userName = mapInfo.get("userName") == null ? "" : mapInfo.get("userName").toString();
        String userLevelUrl = mapInfo.get("levelIcon") == null ? "" : mapInfo.get("levelIcon").toString();
        // The follow flag is read as text: "0" means already followed and "1" means not followed.
        // Any other value, including a missing key, hides the button.
        String follow = mapInfo.get("follow") == null ? "" : String.valueOf(mapInfo.get("follow"));
        String id = mapInfo.get("userId") == null ? "" : mapInfo.get("userId").toString();
        // A missing signature shows a default placeholder text rather than an empty line.
        String userSignature = mapInfo.get("signature") == null ? "暂未设置签名" : mapInfo.get("signature").toString();

        // The count is cast straight to Integer, so the map must hold an Integer there when the
        // key is present; a missing key counts as zero.
        int videoCount = mapInfo.get("count") == null ? 0 : (Integer) mapInfo.get("count");

        ViewHolder vh = (ViewHolder) holder;
        // Both image paths are relative and are joined to the same fixed host prefix; an empty
        // path leaves just the prefix.
        GlobalUtil.imageLoadRoundPic(vh.iv_user_pic, "https://media.example" + userPicUrl);
        GlobalUtil.imageLoad(vh.iv_user_level, "https://media.example" + userLevelUrl);
        vh.tv_user_name.setText(userName);
        vh.tv_user_signature.setText(userSignature);
        // The count is formatted by TextUtil.intFormatFloat2 rather than shown as the raw integer.
        vh.tv_count.setText(TextUtil.intFormatFloat2(videoCount));

        // Visibility is reset on every bind because a recycled holder may still be INVISIBLE from
        // an earlier row whose flag was neither "0" nor "1".
        vh.tv_user_work.setVisibility(View.VISIBLE);
        if (follow.equals("0")) {
            vh.tv_user_work.setText("已关注");
            vh.tv_user_work.setBackgroundResource(R.drawable.bg_radius5_gray_d1d2d8);
        } else if (follow.equals("1")) {
            vh.tv_user_work.setText("+关注");
            vh.tv_user_work.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
        } else {
            vh.tv_user_work.setVisibility(View.INVISIBLE);
        }
        // getAdapterPosition is read at tap time rather than capturing position, so the index
        // passed out matches the holder's current place in the list.
        vh.tv_user_work.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onClick(vh.getAdapterPosition());
        });

        vh.rootView.setOnClickListener(v -> {
            // Without a user id no home page can be opened, so a toast saying the user's info
            // could not be loaded is shown instead.
            if (!TextUtils.isEmpty(id)) {
                getContext().startActivity(OtherPeopleHomePageActivity.
                        getJumpIntent(getContext(), id, SettingUtil.getUserId()));
            } else {
                ToastUtil.showToast("拉取该用户信息失败~");
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_talent_all_list);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches the row's views in onInitializeView so each bind only sets values on them.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView iv_user_pic;   //用户头像
        public ImageView
                iv_user_level;    //用户等级图片
        public TextView
                tv_user_name,           //用户名称
                tv_user_work,           //关注按钮
                tv_user_signature,       //个性签名
                tv_count;       //排行数值

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_user_pic = (CircleImageView) rootView.findViewById(R.id.iv_user_pic);
            iv_user_level = (ImageView) rootView.findViewById(R.id.iv_user_level);
            tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
            tv_user_work = (TextView) rootView.findViewById(R.id.tv_user_work);
            tv_user_signature = (TextView) rootView.findViewById(R.id.tv_user_signature);
            tv_count = (TextView) rootView.findViewById(R.id.tv_count);
        }
    }
}
